package me.welvelor.sdk;

/**
 * Kinds of device a page is opened for: a plain device, a gateway, a gateway's sub-device.
 */
public enum DeviceType {
    /**
     * Renaming a constant changes what name() gives and what valueOf() accepts.
     */
    DEVICE_COMMON,
    DEVICE_GATE,
    DEVICE_SUB
}
