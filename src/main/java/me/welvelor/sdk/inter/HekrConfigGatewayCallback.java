package me.welvelor.sdk.inter;

import java.util.List;

import me.welvelor.sdk.config.ConfigGatewayDevice;

/**
 * Progress of a set-up run by {@link me.welvelor.sdk.INewGatewayConfig}: start, each device added or updated, the
 * result, stop; onError when the run could not start.
 */
public interface HekrConfigGatewayCallback {
    void onStart();

    void onStop();

    /**
     * Every gateway met, each with its reached and failed step and code.
     */
    void onResult(List<ConfigGatewayDevice> devices);

    void onAdd(ConfigGatewayDevice device);

    void onUpdate(ConfigGatewayDevice device);

    void onError();
}
