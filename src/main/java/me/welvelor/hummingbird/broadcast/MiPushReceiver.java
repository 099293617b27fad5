/*
 * Receives callbacks from the Xiaomi push SDK and connects them to the app. A notification click
 * opens ScrollingActivity and forwards the message extras to MHPushMessage. Results for the
 * register, set-account and unset-account commands update the registration id and the alias flag
 * in PushAgent. The two static helpers clear, pause or resume notifications through MiPushClient.
 * The pass-through and arrival callbacks only log. Other code reads the registration id from
 * Global.mRegId and the SpCache entry "mRegId", which are written only when a register result in
 * onCommandResult succeeds.
 */
package me.welvelor.hummingbird.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.util.MHPushMessage;
import me.welvelor.hummingbird.util.PushAgent;

import org.json.JSONObject;

@NBSInstrumented
public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushReceiver";
    /**
     * Set from the first command argument on success and held only in this instance; it is used to
     * build log text.
     */
    private String mRegId;
    private String mAccount;

    /**
     * 接收服务器透传消息的方法
     *
     * @param context 上下文
     * @param message 推送消息内容
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
    }

    /**
     * 点击通知的方法，打开主页并转交通知附加内容
     *
     * @param context 上下文
     * @param message 通知消息内容
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i(TAG, "onNotificationMessageClicked is called. " + message.toString());
        // The receiver's context is not an activity, and starting an activity from such a context
        // needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context,ScrollingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // This intent has no target component; it only carries the extras handed to
        // MHPushMessage.onMessageClick.
        Intent mhIntent = new Intent();
        String msg;
        if (message.getExtra()!=null){
            // The extras map becomes one JSON string, so extras {type=1} travel as {"type":"1"}
            // under the key "miMessageClick", tagged with channel type 1.
            JSONObject jb = new JSONObject(message.getExtra());
            msg = jb.toString();
            mhIntent.putExtra("miMessageClick", msg);
            mhIntent.putExtra("channelType", 1);
            MHPushMessage.onMessageClick(context,mhIntent);
        }else{
            me.welvelor.hekrsdk.util.Log.e(TAG,"onNotificationMessageClicked message.getExtra() == null");
        }
    }

    /**
     * 接收服务器推送的通知消息的方法
     *
     * @param context 上下文
     * @param message 消息内容
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called." + message.toString());
    }

    /**
     * 接收客户端向服务器发送命令后的响应结果的方法
     *
     * @param context 上下文
     * @param message 回复内容
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument is what each branch below stores; it is null when the command
        // has no arguments.
        String miPushToken = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            // Result code 0 means success; any other code only logs a failure.
            if (message.getResultCode() == 0L) {
                mRegId = miPushToken;
                if (!TextUtils.isEmpty(mRegId)) {
                    Global.mRegId = mRegId;
                    // init runs before putString on each successful register, so the write does
                    // not depend on SpCache having been set up elsewhere.
                    SpCache.init(context);
                    SpCache.putString("mRegId", mRegId);
                    me.welvelor.hekrsdk.util.Log.i(TAG, "xiaomi push Put mRegId to global variables and SP:" + mRegId);
                } else {
                    me.welvelor.hekrsdk.util.Log.i(TAG, "xiaomi push Put mRegId to global variables and SP: miPushToken is null");
                }
            } else {
                me.welvelor.hekrsdk.util.Log.i(TAG, "mRegId register fail");
            }
        } else if ("set-account".equals(command)) {
            //绑定账号
            String content;
            if (message.getResultCode() == 0L) {
                mAccount = miPushToken;
                content = TextUtils.concat("xiaomi bind userAccount success:", mAccount).toString();
                // Tells PushAgent whether the alias is bound: true on success, false on failure.
                PushAgent.setMiPushAlias(true);
            } else {
                PushAgent.setMiPushAlias(false);
                content = TextUtils.concat("xiaomi bind userAccount fail:", mAccount).toString();
            }
            // Logs under the tag "PushAgent" so that bind results appear next to PushAgent's own
            // entries.
            me.welvelor.hekrsdk.util.Log.i("PushAgent", content);
        } else if ("unset-account".equals(command)) {
            //解绑账号
            String content;
            if (message.getResultCode() == 0L) {
                mAccount = miPushToken;
                // Only a successful unbind clears the alias flag; a failed unbind leaves the flag
                // unchanged.
                PushAgent.setMiPushAlias(false);
                content = TextUtils.concat("xiaomi unbind userAccount success:", mAccount).toString();
            } else {
                // On failure mAccount keeps its earlier value, so the log shows the last stored
                // account, or null.
                content = TextUtils.concat("xiaomi unbind userAccount fail:", mAccount).toString();
            }
            me.welvelor.hekrsdk.util.Log.i("PushAgent", content);
        } else {
            message.getReason();
        }
    }

    /**
     * 接收客户端向服务器发送注册命令后的响应结果
     *
     * @param context 上下文
     * @param message 包含了本次操作返回的结果
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String miPushToken = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Only the field is updated here; the global and SpCache copies are written in
                // onCommandResult.
                mRegId = miPushToken;
            }
        }
    }

    /**
     * Removes the notifications this app has shown through the Xiaomi SDK.
     */
    public static void clearAllNotify(Context context) {
        MiPushClient.clearNotification(context);
    }


    /**
     * true resumes push delivery and false pauses it; the null argument passes no category.
     */
    public static void miNotifyControl(Context context, boolean isStart) {

        if (isStart) {
            MiPushClient.resumePush(context, null);
        } else {

            MiPushClient.pausePush(context, null);

        }

    }

}
