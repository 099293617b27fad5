package me.welvelor.sdk.config;

import org.json.JSONObject;

/**
 * A device met during a set-up: the step it reached, the step that failed (NONE for none) with the
 * error code, the cloud's or device's last message about it, its LAN address and the set-up
 * information it reported.
 */
public class ConfigDevice {
    private final String devTid;
    /**
     * reached only moves this forward; listed may set it back to DEVICE_LOGIN_CLOUD.
     */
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

    /**
     * The device, at its LAN address, reports the step it reached (0 to 3: ConfigStatus ordinal - 1)
     * with its set-up information. True if that moved it on (a report of an earlier step does not).
     */
    public boolean reached(int step, String ip, JSONObject configInfo) {
        this.ip = ip;
        this.configInfo = configInfo;
        // An older or repeated report keeps the step, though ip and configInfo above are still
        // replaced. E.g. step 2 at DEVICE_CONNECT_CLOUD (ordinal 3): 3 <= 3, false.
        if (step + 1 <= currentStatus.ordinal()) {
            return false;
        }
        // step 0 gives values()[1], DEVICE_GET_CONFIG; step 3 gives values()[4],
        // DEVICE_LOGIN_CLOUD.
        currentStatus = ConfigStatus.values()[step + 1];
        return true;
    }

    /**
     * The cloud lists the device under the run's pin code: bound to the user (bindResultCode 0), or
     * not (the bind step failed with that code). True if that changed its state.
     */
    public boolean listed(JSONObject json) {
        // A missing code reads as -1 and so counts as a failed bind.
        int code = json.optInt("bindResultCode", -1);
        ConfigStatus current = code == 0 ? ConfigStatus.DEVICE_BIND_SUCCESS : ConfigStatus.DEVICE_LOGIN_CLOUD;
        ConfigStatus failed = code == 0 ? ConfigStatus.NONE : ConfigStatus.DEVICE_BIND_SUCCESS;
        // Worked out before the fields change; the same listing sent again returns false.
        boolean changed = current != currentStatus || failed != errorStatus || code != errorCode;
        this.json = json;
        currentStatus = current;
        errorStatus = failed;
        errorCode = code;
        return changed;
    }
}
