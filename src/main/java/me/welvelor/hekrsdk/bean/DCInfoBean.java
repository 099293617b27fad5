package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The data centre a device is connected to.
 */
public class DCInfoBean implements Serializable {
    /**
     * Null until it is set. The bean never checks its value.
     */
    private String connectHost;

    public String getConnectHost() {
        return connectHost;
    }

    public void setConnectHost(String connectHost) {
        this.connectHost = connectHost;
    }
}
