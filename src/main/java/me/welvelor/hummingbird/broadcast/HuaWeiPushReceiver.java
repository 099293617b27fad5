/*
 * Receives Huawei HMS push callbacks. onToken keeps a non-empty token in Global.huaWeiToken and in
 * SpCache under huaWeiToken. onEvent cancels the notification behind an open or button-click
 * event, then forwards the event's extras as a channelType 2 Intent to
 * MHPushMessage.onMessageClick. Static helpers cancel notifications and switch HMS notification
 * messages on or off.
 */
package me.welvelor.hummingbird.broadcast;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.push.PushReceiver;

import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.util.MHPushMessage;

public class HuaWeiPushReceiver extends PushReceiver {
    private static final String TAG = "PushEventReceiver";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (!TextUtils.isEmpty(token)) {
            Global.huaWeiToken = token;
            SpCache.init(context);
            SpCache.putString("huaWeiToken", token);
            Log.i(TAG, "Huawei Put token to global variables and SP:" + token);
        } else {
            Log.i(TAG, "Huawei Put token to global variables and SP: huaweiPushToken is null");
        }
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (extras != null && (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event))) {
            // A pushNotifyId of 0 means no id, so nothing is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancel(notifyId);
                }
            }
        }
        // Forwarding happens for any event that has extras, not only taps. channelType 2 is the
        // value HekrPushReceiver.onReceive reads as its pushMsg bundle branch.
        if (null != extras) {
            Intent intent = new Intent();
            intent.putExtras(extras);
            intent.putExtra("channelType", 2);//通道类型，0 个推；2 华为
            MHPushMessage.onMessageClick(context, intent);
        } else {
            Log.e(TAG, "onEvent extras == null");
        }
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] data, Bundle extras) {
        // Pass-through data messages are not handled here and false is returned.
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.d(TAG, "huawei push status " + pushState);
        super.onPushState(context, pushState);
    }

    /**
     * cancel notify
     */
    public static void clearAllNotify(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void clearIdNotify(Context context, int id) {
        // An id of 0 is treated as no notification and skipped.
        if (0 != id) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(id);
            }
        }
    }

    /**
     * 开关华为通知栏消息
     */
    public static void huaWeiNotifyControl(Context context, boolean isOpen) {
        HMSAgent.Push.enableReceiveNotifyMsg(isOpen);
    }


}
