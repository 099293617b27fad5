package me.welvelor.sdk.entity;

/**
 * A device in a group that a device page controls: the cloud node it is connected to.
 */
public class DeviceInfoInGroupBean {
    /**
     * Devices of one group may sit on different nodes, so each carries its own.
     */
    private String connectHost;

    public String getConnectHost() {
        return connectHost;
    }

    public void setConnectHost(String connectHost) {
        this.connectHost = connectHost;
    }
}
