/*
 * Stand-in for GeTui's GTIntentService (com.igexin.sdk), a push service that no registry serves:
 * the base of the app's service that receives what the push server sends. The stand-in
 * PushManager creates the app's subclass itself and calls these methods on it.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    /**
     * Gives an instance made by PushManager its context.
     */
    final void attach(Context base) {
        attachBaseContext(base);
    }

    /**
     * Nothing comes by intent: PushManager calls the methods below directly.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
