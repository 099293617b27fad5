package me.welvelor.sdk;

import android.content.Context;

import java.util.Map;

import me.welvelor.sdk.inter.HekrConfigDeviceListener;

/**
 * A device set-up run (the first form): its parameters depend on the kind (ssid, password and
 * pinCode for a Wi-Fi device; devTid and bindKey for a gateway; devTid, ctrlKey and subMid for a
 * sub-device).
 */
public interface IConfig {
    /**
     * Starts the run with params of its kind; each device found, then the run's success or
     * failure, reach the listener.
     */
    void startConfig(Context context, Map params, HekrConfigDeviceListener listener);

    void stopConfig();

    /** Stops looking for new devices, the rest of the run goes on. */
    void stopFindDevice();
}
