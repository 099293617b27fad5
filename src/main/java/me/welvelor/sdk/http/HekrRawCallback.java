package me.welvelor.sdk.http;

/**
 * The raw answer of a cloud call: the HTTP status and body; a call that never reached the cloud
 * reports status 0 with an empty body.
 */
public interface HekrRawCallback {
    /**
     * Both get the body unparsed; decoding it is left to the caller.
     */
    void onSuccess(int httpCode, byte[] bytes);

    void onError(int httpCode, byte[] bytes);
}
