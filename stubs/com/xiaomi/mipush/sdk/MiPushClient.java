/*
 * Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), a push service that no
 * registry serves. It sends nothing anywhere: it answers each command as the push server would,
 * by a broadcast to the app's PushMessageReceiver (declared in the manifest for the action
 * "com.xiaomi.mipush.RECEIVE_MESSAGE"): registerPush gets a registration id (a fixed id derived
 * from the package name), setUserAccount and unsetUserAccount get their results. A message
 * reaches the receiver only when a test or the start driver calls deliverMessage.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "command";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_CLICKED = "clicked";
    private static boolean registered;
    private static boolean paused;

    /**
     * Test and start-driver hook (not part of the real SDK): delivers a notification message from
     * the push server to the app's receiver, as arrived or, with clicked, as tapped by the user.
     * Returns false, delivering nothing, before registerPush or while push is paused.
     */
    public static boolean deliverMessage(Context context, MiPushMessage message, boolean clicked) {
        if (!registered || paused) {
            return false;
        }
        send(context, new Intent(ACTION).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_CLICKED, clicked));
        return true;
    }

    /**
     * appId and appKey are ignored and registration always succeeds, unlike the SDK, which
     * registers the app with the push server.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        registered = true;
        String regId = UUID.nameUUIDFromBytes(("mipush:" + context.getPackageName())
                .getBytes(Charset.forName("UTF-8"))).toString();
        answer(context, "register", regId);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        answer(context, "set-account", userAccount);
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        answer(context, "unset-account", userAccount);
    }

    /**
     * The stand-in posts no notifications, so there are none to clear.
     */
    public static void clearNotification(Context context) {
    }

    public static void pausePush(Context context, String category) {
        paused = true;
    }

    public static void resumePush(Context context, String category) {
        paused = false;
    }

    private static void answer(Context context, String command, String argument) {
        MiPushCommandMessage message = new MiPushCommandMessage(command, Collections.singletonList(argument), 0L, null);
        send(context, new Intent(ACTION).putExtra(EXTRA_COMMAND, message));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
