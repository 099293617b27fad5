package me.welvelor.sdk.entity;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.DeviceType;

/**
 * What a device page is opened with: the page's address and package, the device (tid, sub-device
 * tid, ctrlKey, product key, its info and protocol as JSON text), the cloud node and domain, extra
 * URL parameters, and for a gateway its sub-devices' infos and protocols, for a group its devices.
 */
public class HekrWebBean {
    /**
     * The device's kind; extras belong to a gateway and devicesInGroup to a group.
     */
    private DeviceType type;
    private String h5Url;
    private String h5Zip;
    private String devTid;
    private String subDevTid;
    private String ctrlKey;
    private String ppk;
    private String deviceInfo;
    private String protocol;
    /**
     * The cloud node, in the form IHekrClient takes as its host.
     */
    private String host;
    private String domain;
    /**
     * Extra URL parameters for the page, name to value.
     */
    private Map<String, String> params;
    /** "subDevices" and "subProtocols": sub-device tid to its info or protocol. */
    private Map<String, Map<String, String>> extras;
    private List<DeviceInfoInGroupBean> devicesInGroup;

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5Zip() {
        return h5Zip;
    }

    public void setH5Zip(String h5Zip) {
        this.h5Zip = h5Zip;
    }

    public String getDevTid() {
        return devTid;
    }

    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }

    public String getSubDevTid() {
        return subDevTid;
    }

    public void setSubDevTid(String subDevTid) {
        this.subDevTid = subDevTid;
    }

    public String getCtrlKey() {
        return ctrlKey;
    }

    public void setCtrlKey(String ctrlKey) {
        this.ctrlKey = ctrlKey;
    }

    public String getPpk() {
        return ppk;
    }

    public void setPpk(String ppk) {
        this.ppk = ppk;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * The getters return the stored collections themselves, so changes made through them show in
     * the bean.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, Map<String, String>> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Map<String, String>> extras) {
        this.extras = extras;
    }

    public List<DeviceInfoInGroupBean> getDevicesInGroup() {
        return devicesInGroup;
    }

    public void setDevicesInGroup(List<DeviceInfoInGroupBean> devicesInGroup) {
        this.devicesInGroup = devicesInGroup;
    }

    @Override
    public String toString() {
        // Only the kind, address, tids and node are printed; ctrlKey, ppk and the JSON texts are
        // left out.
        return "HekrWebBean{type=" + type + ", h5Url=" + h5Url + ", devTid=" + devTid + ", subDevTid=" + subDevTid
                + ", host=" + host + "}";
    }
}
