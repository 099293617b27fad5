package me.welvelor.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigCallback;

/**
 * A Wi-Fi device's set-up run, reporting each device's steps to the callback.
 */
public interface INewConfig {
    /**
     * params holds ssid, password and pinCode, as for a Wi-Fi IConfig.
     */
    void startConfig(Context context, Map params, HekrConfigCallback callback);

    /** The same through the device's own access point. */
    void startSoftAPConfig(Context context, Map params, HekrConfigCallback callback);

    /**
     * The devices met so far, each at its step.
     */
    List<ConfigDevice> getConfigDevices();

    void stopConfig();

    /** Reports the result to the callback, then stops within the given time. */
    void stopConfigSafely(long timeoutMillis);
}
