/*
 * Stand-in for Huawei's HMS Agent (com.huawei.android.hms.agent), a push service that no registry
 * serves. It sends nothing anywhere: after init it answers as the push server would, by
 * broadcasts to the app's PushReceiver (declared in the manifest for the actions
 * "com.huawei.android.push.intent.REGISTRATION" and "com.huawei.android.push.intent.RECEIVE"):
 * getToken delivers a token (a fixed id derived from the package name), the push state query its
 * state. A notification reaches the receiver only when a test or the start driver calls
 * Push.deliverNotification.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;

import java.nio.charset.Charset;
import java.util.UUID;

public final class HMSAgent {
    /** Result code for a call made before init. */
    private static final int NO_INIT = -1000;
    private static Context context;

    public static boolean init(Application application) {
        context = application.getApplicationContext();
        return true;
    }

    /**
     * Reports 0 (connected) after init, NO_INIT before, on the main looper.
     */
    public static void connect(Activity activity, final ConnectHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(context == null ? NO_INIT : 0);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void send(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    public static final class Push {
        private static boolean notifyEnabled = true;

        /**
         * Test and start-driver hook (not part of the real SDK): the user opens a notification from
         * the push server carrying extras; the app's receiver gets it as
         * Event.NOTIFICATION_OPENED. Returns false, delivering nothing, before init or while
         * notifications are disabled.
         */
        public static boolean deliverNotification(Bundle extras) {
            if (context == null || !notifyEnabled) {
                return false;
            }
            send(new Intent("com.huawei.android.push.intent.RECEIVE")
                    .putExtra("event", "NOTIFICATION_OPENED").putExtra("extras", extras));
            return true;
        }

        /**
         * Reports the result to the handler and, after init, sends the token to the app's
         * receiver.
         */
        public static void getToken(final GetTokenHandler handler) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        handler.onResult(NO_INIT, null);
                        return;
                    }
                    handler.onResult(0, new TokenResult());
                    String token = UUID.nameUUIDFromBytes(("hms:" + context.getPackageName())
                            .getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
                    send(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("token", token));
                }
            });
        }

        /**
         * Sends the push state (whether notifications are received) to the app's receiver, after
         * init.
         */
        public static void getPushState() {
            if (context != null) {
                send(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("pushState", notifyEnabled));
            }
        }

        public static void enableReceiveNotifyMsg(boolean enable) {
            notifyEnabled = enable;
        }
    }
}
