package me.welvelor.sdk.dispatcher;

/**
 * Chooses the received messages (JSON text) that a listener gets.
 */
public interface IMessageFilter {
    /**
     * Runs on the main thread for each message no answer callback took.
     */
    boolean doFilter(String message);
}
