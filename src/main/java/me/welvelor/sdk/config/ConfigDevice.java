package me.welvelor.sdk.config;

import org.json.JSONObject;

/**
 * A device met during a set-up: the step it reached, the step that failed (NONE for none) with the
 * error code, the cloud's or device's last message about it, its LAN address and the set-up
 * information it reported.
 */
public class ConfigDevice {
    private final String devTid;
    protected ConfigStatus currentStatus = ConfigStatus.NONE;
    protected ConfigStatus errorStatus = ConfigStatus.NONE;
    protected int errorCode;
    protected JSONObject json;
    protected String ip;
    protected JSONObject configInfo;

    public ConfigDevice(String devTid) {
        this.devTid = devTid;
    }

    public String getDevTid() {
        return devTid;
    }

    public ConfigStatus getCurrentStatus() {
        return currentStatus;
    }

    public ConfigStatus getErrorStatus() {
        return errorStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getIp() {
        return ip;
    }

    public JSONObject getConfigInfo() {
        return configInfo;
    }
}
