package me.welvelor.sdk.inter;

import java.util.List;

import me.welvelor.sdk.config.ConfigSubDevice;

/**
 * Progress of a set-up run by {@link me.welvelor.sdk.INewSubConfig}: start, each device added or updated, the
 * result, stop; onError when the run could not start.
 */
public interface HekrConfigSubCallback {
    void onStart();

    void onStop();

    void onResult(List<ConfigSubDevice> devices);

    void onAdd(ConfigSubDevice device);

    void onUpdate(ConfigSubDevice device);

    void onError();

    /** The gateway answered the command that opens its join window. */
    void onAppSendSuccess(String message);

    /**
     * The gateway turned the command down, with the error code and message.
     */
    void onAppSendFail(int errorCode, String errorMsg);

    /**
     * The command got no answer in time.
     */
    void onAppSendTimeout();
}
