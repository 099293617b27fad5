package me.welvelor.sdk.inter;

/**
 * The outcome of a message to a device or the cloud, or a message received through a filter; called
 * on the main thread.
 */
public interface HekrMsgCallback {
    /** The answer (or received message) as JSON text. */
    void onReceived(String message);

    /**
     * The answer's code and the whole answer when it was not 200, or code 0 and a text when the
     * message could not be sent.
     */
    void onError(int code, String message);

    /** No answer came in time. */
    void onTimeout();
}
