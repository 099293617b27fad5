package me.welvelor.sdk.monitor;

/**
 * The kind of network the phone is connected to; NONE when it is not connected.
 */
public enum NetType {
    WIFI,
    /**
     * Any connected network other than Wi-Fi counts as this, Ethernet included.
     */
    MOBILE,
    NONE
}
