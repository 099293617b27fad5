package me.welvelor.sdk.monitor;

/**
 * Hears from {@link NetworkMonitor} when the phone gets or loses a network connection.
 */
public interface NetObservable {
    /**
     * Can come twice in a row, once per connectivity change that finds a connection.
     */
    void onNetOn();

    void onNetOff();
}
