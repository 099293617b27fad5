/*
 * Receives GeTui push SDK callbacks and passes them into the app. A pass-through message is
 * acknowledged, decoded to a string and handed on with channel type 0. On Android O and later it
 * goes out as a synchronous local broadcast; on older versions it goes straight to
 * MHPushMessage.onMessageClick. A new client id is stored in Global and in SpCache, then a push
 * tag is set and its result code is logged through showSetTagResult. Static helpers cancel one
 * notification or all of them.
 */
package me.welvelor.hummingbird.broadcast;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.util.MHPushMessage;
import me.welvelor.hummingbird.util.PushAgent;

public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "GTIntentService";

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        // Feedback is sent with code 90001 before the payload is checked, so even a null or empty
        // payload is acknowledged.
        PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            // No charset is given, so the bytes are decoded with the platform default charset.
            String data = new String(payload);
            Log.d(TAG, "GeTuiIntentService payload is " + data);
            if (!TextUtils.isEmpty(data)) {
                Intent intent = new Intent();
                intent.putExtra("data", data);
                intent.putExtra("channelType", 0);
                // On API 26 and later the intent carries the push action and goes through
                // sendBroadcastSync, which runs matching local receivers before returning. Older
                // versions skip the broadcast and call the click handler directly, with no action
                // set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction("me.welvelor.push.action");
                    LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
                } else {
                    MHPushMessage.onMessageClick(context, intent);
                }
            } else {
                Log.e(TAG, "onReceiveMessageData data == null");
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {

        if (!TextUtils.isEmpty(clientid)) {
            // The id goes into the global field first so in-process readers see it at once.
            // SpCache.init is called with this context before the write, which persists the id
            // under the key clientid.
            Global.clientId = clientid;
            SpCache.init(context);
            SpCache.putString("clientid", clientid);
            Log.i(TAG, "Geitui put the clientId to the global variable and SP:" + clientid);
            // 重置推送标签
            int ret = PushAgent.setTag(context, "00000000000");
            showSetTagResult(ret);
        } else {
            Log.i(TAG, "Geitui put the clientId to the global variable and SP: clientid is null");
        }
    }

    public static void clearNotify(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case nothing is cancelled.
        if (notificationManager == null) {
            return;
        }
        // 取消推送消息
        notificationManager.cancel(notifyId);

    }

    public static void clearAllNotify(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancelAll();
    }

    /**
     * Maps a tag-setting result code to log text. 0 is success and the listed 2000x codes name
     * failure reasons. Any other code, for example 20007, falls to the default and logs ERROR.
     */
    public void showSetTagResult(int code) {
        String uiString = "ERROR";
        switch (code) {
            case 0:
                uiString = "Set tag success";
                break;
            case 20001:
                uiString = "Set tag fail, the max account of tag should not over 200";
                break;
            case 20002:
                uiString = "Set tag fail, the frequency is too fast, the interval should longer than 1s";
                break;
            case 20003:
                uiString = "Set tag fail, the tag is repeated";
                break;
            case 20004:
                uiString = "Set tag fail, service is not initialized";
                break;
            case 20005:
                uiString = "Set tag fail, unknown error";
                break;
            case 20006:
                uiString = "Set tag fail, tag is null";
                break;
            case 20008:
                uiString = "Have not login success";
                break;
            case 20009:
                uiString = "The application is in the blacklist, Please contract with the after-service for support!";
                break;
            case 20010:
                uiString = "Saved tags exceed limit";
                break;
            default:
                break;
        }

        Log.i(TAG, "geitui " + uiString);
    }

    /**
     * These SDK callbacks have empty bodies, so the service pid, online state and command results
     * are ignored.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message) {

    }
}
