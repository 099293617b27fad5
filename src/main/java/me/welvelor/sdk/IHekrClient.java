package me.welvelor.sdk;

import org.json.JSONObject;

import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.inter.HekrClientListener;
import me.welvelor.sdk.inter.HekrMsgCallback;

/**
 * The long connection to the cloud (one per cloud node, the host; null or empty means the default
 * node): messages to devices through the cloud and their answers, and the messages the cloud
 * pushes (device reports).
 */
public interface IHekrClient {
    /**
     * Sends a message through the given node; the answer ("action" + "Resp", same msgId) reaches the
     * callback. A message without msgId gets one.
     */
    void sendMessage(JSONObject message, HekrMsgCallback callback, String host);

    /** Sends a message about a device through the default node. */
    void sendMessage(String devTid, JSONObject message, HekrMsgCallback callback);

    /** Passes every pushed message that the filter accepts to the callback, until deceiveMessage. */
    void receiveMessage(IMessageFilter filter, HekrMsgCallback callback);

    /**
     * Ends what receiveMessage started for this filter.
     */
    void deceiveMessage(IMessageFilter filter);

    /**
     * Listens for login and loss of the connection to the given node (null or empty: the default).
     */
    void addHekrClientListener(HekrClientListener listener, String host);

    /**
     * Takes off a listener added for that same node.
     */
    void removeHekrClientListener(HekrClientListener listener, String host);

    /** Whether the connection to the node is up and logged in. */
    boolean isOnline(String host);
}
