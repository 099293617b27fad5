/*
 * Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk), a push service that no
 * registry serves: the base of the app's receiver. It turns the stand-in MiPushClient's
 * broadcasts into the callbacks below; the defaults do nothing.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND);
        if (command != null) {
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (message == null) {
            return;
        }
        if (intent.getBooleanExtra(MiPushClient.EXTRA_CLICKED, false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onNotificationMessageArrived(context, message);
        }
    }

    /**
     * Never called in this stub, since MiPushClient delivers only notification messages; the SDK
     * calls it for pass-through messages.
     */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
