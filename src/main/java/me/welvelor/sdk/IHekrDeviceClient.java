package me.welvelor.sdk;

import org.json.JSONObject;

import me.welvelor.sdk.inter.HekrMsgCallback;

/**
 * A device reached on the LAN.
 */
public interface IHekrDeviceClient {
    /** Whether the device answered the LAN control lately. */
    boolean isOnline();

    /** Sends a message (e.g. appSend) to the device; its answer reaches the callback. */
    void sendMessage(JSONObject message, HekrMsgCallback callback);
}
