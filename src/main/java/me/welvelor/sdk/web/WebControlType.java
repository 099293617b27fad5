package me.welvelor.sdk.web;

/**
 * How a device page reaches its device: through the cloud, on the LAN, or one with the other as
 * fallback.
 */
public enum WebControlType {
    TYPE_CLOUD,
    TYPE_LAN,
    /**
     * The cloud, falling back to the LAN; the next one is the reverse.
     */
    TYPE_CLOUD_OTHERWISE_LAN,
    TYPE_LAN_OTHERWISE_CLOUD,
    /** The LAN when the device is online there, else the cloud. */
    TYPE_LAN_IF_ONLINE_OTHERWISE_CLOUD
}
