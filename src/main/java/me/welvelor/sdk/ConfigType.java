package me.welvelor.sdk;

/**
 * Kinds of device set-up: a Wi-Fi device, a gateway, a gateway's sub-device.
 */
public enum ConfigType {
    /**
     * Renaming a constant changes what name() gives and what valueOf() accepts.
     */
    COMMON_DEV,
    GATEWAY_DEV,
    GATEWAY_SUB_DEV
}
