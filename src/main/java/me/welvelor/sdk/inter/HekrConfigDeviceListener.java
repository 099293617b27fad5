package me.welvelor.sdk.inter;

import org.json.JSONObject;

/**
 * Results of a device set-up by {@link me.welvelor.sdk.IConfig}: each device found (with its
 * bindResultCode), then success or failure of the run.
 */
public interface HekrConfigDeviceListener {
    /**
     * The cloud's JSON for the device, carrying bindResultCode (0: bound).
     */
    void getNewDevice(JSONObject device);

    void getDeviceSuccess();

    void getDeviceFail(int errorCode, String errorMsg);
}
