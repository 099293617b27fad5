package me.welvelor.sdk.config;

import org.json.JSONObject;

/**
 * A gateway being bound: it is online already, so its set-up is the cloud's two steps, asking the
 * bind status (step 3) and binding (step 4).
 */
public class ConfigGatewayDevice extends ConfigDevice {

    public ConfigGatewayDevice(String devTid) {
        super(devTid);
    }

    /** Bound: the cloud's answer about the device. */
    public void bindComplete(JSONObject json) {
        this.json = json;
        set(ConfigStatus.DEVICE_BIND_SUCCESS, ConfigStatus.NONE, 0);
    }

    /** Not bound (e.g. another user owns it): the cloud's answer and its bindResultCode. */
    public void bindError(JSONObject json, int bindResultCode) {
        this.json = json;
        set(ConfigStatus.DEVICE_LOGIN_CLOUD, ConfigStatus.DEVICE_BIND_SUCCESS, bindResultCode);
    }

    /**
     * A cloud call failed: at the bind status (curStatus 0) or at binding (1), with the HTTP status
     * or a negative code for an unreadable answer.
     */
    public void error(int curStatus, int errorCode) {
        // curStatus 0 fails DEVICE_LOGIN_CLOUD and leaves DEVICE_CONNECT_CLOUD reached; any other
        // value fails DEVICE_BIND_SUCCESS and leaves DEVICE_LOGIN_CLOUD.
        ConfigStatus failed = curStatus == 0 ? ConfigStatus.DEVICE_LOGIN_CLOUD : ConfigStatus.DEVICE_BIND_SUCCESS;
        set(ConfigStatus.values()[failed.ordinal() - 1], failed, errorCode);
    }

    /**
     * Step, failed step and code always change together.
     */
    private void set(ConfigStatus current, ConfigStatus failed, int code) {
        currentStatus = current;
        errorStatus = failed;
        errorCode = code;
    }
}
