package me.welvelor.sdk.utils;

/**
 * Message ids (msgId) for messages to the cloud and to devices: 1 to 65535, then round again.
 */
public class MessageCounter {
    private static int count = 0;

    public static synchronized int increaseCount() {
        // Never 0: 65534 gives 65535, then 65535 % 65535 + 1 = 1.
        count = count % 65535 + 1;
        return count;
    }
}
