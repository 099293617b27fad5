package me.welvelor.sdk.config;

import org.json.JSONObject;

/**
 * A sub-device met while it joins a gateway, keyed by the gateway's tid followed by its own.
 */
public class ConfigSubDevice extends ConfigDevice {

    public ConfigSubDevice(String key) {
        super(key);
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Marks the step (0 to 4) as reached, without error.
     */
    public void next(int step) {
        // Unlike reached, this may move the step backward; step 4 gives DEVICE_BIND_SUCCESS.
        currentStatus = ConfigStatus.values()[step + 1];
        errorStatus = ConfigStatus.NONE;
        errorCode = 0;
    }
}
