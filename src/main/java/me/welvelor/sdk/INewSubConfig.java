package me.welvelor.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.config.ConfigSubDevice;
import me.welvelor.sdk.inter.HekrConfigSubCallback;

/**
 * A sub-device's set-up run, reporting each device's steps to the callback.
 */
public interface INewSubConfig {
    /**
     * params holds devTid, ctrlKey and subMid, as for a sub-device IConfig.
     */
    void startConfig(Context context, Map params, HekrConfigSubCallback callback);

    /**
     * Each is keyed by the gateway's tid followed by its own.
     */
    List<ConfigSubDevice> getConfigSubDevices();

    void stopConfig();

    /** Reports the result to the callback, then stops within the given time. */
    void stopConfigSafely(long timeoutMillis);
}
