package me.welvelor.sdk.inter;

import java.util.List;

import me.welvelor.sdk.config.ConfigDevice;

/**
 * Progress of a set-up run by {@link me.welvelor.sdk.INewConfig}: start, each device added or updated, the
 * result, stop; onError when the run could not start.
 */
public interface HekrConfigCallback {
    void onStart();

    void onStop();

    void onResult(List<ConfigDevice> devices);

    /**
     * onAdd for a device first met, onUpdate when its step or error changes.
     */
    void onAdd(ConfigDevice device);

    void onUpdate(ConfigDevice device);

    void onError();
}
