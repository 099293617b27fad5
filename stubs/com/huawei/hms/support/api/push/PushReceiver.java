/*
 * Stand-in for Huawei HMS's PushReceiver (com.huawei.hms.support.api.push), a push service that no
 * registry serves: the base of the app's receiver. It turns the stand-in HMSAgent's broadcasts
 * into the callbacks below; the defaults do nothing.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getBundleExtra("extras");
        if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction())) {
            onToken(context, intent.getStringExtra("token"), extras);
        } else if (intent.hasExtra("event")) {
            onEvent(context, Event.valueOf(intent.getStringExtra("event")), extras);
        } else if (intent.hasExtra("pushState")) {
            onPushState(context, intent.getBooleanExtra("pushState", false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    /**
     * Never called here; the HMS receiver hands pass-through push messages to it.
     */
    public boolean onPushMsg(Context context, byte[] data, Bundle extras) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
