package me.welvelor.sdk.inter;

/**
 * Hears when the long connection to a cloud node is logged in and when it is lost.
 */
public interface HekrClientListener {
    /**
     * Heard for the node it was added with through addHekrClientListener.
     */
    void onConnected();

    void onDisconnected();
}
