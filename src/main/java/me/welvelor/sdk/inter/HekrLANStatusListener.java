package me.welvelor.sdk.inter;

/**
 * Hears about LAN control: when it is switched on or off (with Wi-Fi), and when a device on the
 * LAN comes or goes.
 */
public interface HekrLANStatusListener {
    void onStatusChanged(boolean enabled);

    /**
     * A device came onto or left the LAN; only its tid is given.
     */
    void onDeviceStatusChanged(String devTid);

    void onDeviceStatusError(String devTid, int status, String error);
}
