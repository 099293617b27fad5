package me.welvelor.sdk;

import android.content.Context;

import java.util.List;
import java.util.Map;

import me.welvelor.sdk.config.ConfigGatewayDevice;
import me.welvelor.sdk.inter.HekrConfigGatewayCallback;

/**
 * A gateway's set-up run, reporting each device's steps to the callback.
 */
public interface INewGatewayConfig {
    /**
     * params holds devTid and bindKey, as for a gateway IConfig.
     */
    void startConfig(Context context, Map params, HekrConfigGatewayCallback callback);

    /**
     * The gateways met so far, each at its step.
     */
    List<ConfigGatewayDevice> getConfigDevices();

    void stopConfig();

    /** Reports the result to the callback, then stops within the given time. */
    void stopConfigSafely(long timeoutMillis);
}
