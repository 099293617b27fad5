package me.welvelor.sdk.config;

/**
 * The steps of a device set-up, in order; NONE before the first (and, as an error step, for no
 * error). Callers number the steps ordinal() - 1: 0 to 4.
 */
public enum ConfigStatus {
    /**
     * Callers index values() by step + 1 and compare ordinals, so reordering shifts every step
     * number.
     */
    NONE,
    /** 0: the device got the network's name and password. */
    DEVICE_GET_CONFIG,
    /** 1: the device joined the router. */
    DEVICE_CONNECT_ROUTER,
    /** 2: the device reached the cloud. */
    DEVICE_CONNECT_CLOUD,
    /** 3: the device logged in to the cloud (a sub-device: joined its gateway). */
    DEVICE_LOGIN_CLOUD,
    /** 4: the device is bound to the user. */
    DEVICE_BIND_SUCCESS
}
