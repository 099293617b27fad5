/*
 * Receives push broadcasts from three push channels, reads each payload as a JSON string and
 * dispatches it by its "pushType" field to handlers that post notifications, toasts and EventBus
 * events. onReceive first calls initData, which rebuilds the notification manager, a fresh
 * DeviceBean and one shared notification builder (Notification.Builder on Android O and later,
 * NotificationCompat.Builder before). Every handler then overwrites that builder's text,
 * auto-cancel and content intent before it notifies. The channel number travels through every
 * handler: 0 shows system notifications, 1 and 2 mostly hand filled Intents to subscribers through
 * EventBus, and 3 (channel 0 when MHPushMessage.isMHPhone() is true) posts events or toasts
 * without notifications. The extras written by the three get-intent helpers at the end are what
 * the opened screen or the IntentEvent subscriber reads.
 */
package me.welvelor.hummingbird.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.litesuits.common.assist.Base64;
import com.litesuits.common.assist.Toastor;

import java.io.UnsupportedEncodingException;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.ViewWindow;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.ScrollingActivity;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.event.IntentEvent;
import me.welvelor.hummingbird.event.PushEvent;
import me.welvelor.hummingbird.event.RefreshEvent;
import me.welvelor.hummingbird.util.CommonHelper;
import me.welvelor.hummingbird.util.MHPushMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方推送 消息接收类
 */
public class HekrPushReceiver extends BroadcastReceiver {

    private static final String TAG = "HekrPushReceiver";
    private NotificationManager mNotificationManager;
    /**
     * Reused for alert events on channels 0 and 3, where only its devTid is set; the full device
     * object reaches the notification intent only through the lookup callback.
     */
    private DeviceBean deviceBean;
    private HekrUserAction hekrUserAction;
    /**
     * Only one of mBuilder and mNotification is created per broadcast, chosen by SDK level in
     * initNotify, and every notify path repeats the same SDK check to pick the one that exists.
     */
    private NotificationCompat.Builder mBuilder;
    private Notification.Builder mNotification;
    private Toastor toastor;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // State is rebuilt on each broadcast, so builders and the DeviceBean do not carry text
            // or intents from an earlier push into this one.
            initData(context);
            //通道类型，0 个推；1 小米；2 华为
            switch (intent.getIntExtra("channelType", -1)) {
                case 0:     //gt
                    String getTuiTransmissionData = intent.getStringExtra("data");
                    Log.i(TAG, "GeiTui Transmission message:" + getTuiTransmissionData);
                    debugView(context.getString(R.string.push_getui_message) + getTuiTransmissionData);
                    // Channel 0 is passed on as channel 3 when MHPushMessage.isMHPhone() is true;
                    // every handler then skips its system notification and at most posts EventBus
                    // events or toasts.
                    if (!MHPushMessage.isMHPhone()) {
                        messageDeal(context, getTuiTransmissionData, 0);
                    } else {
                        messageDeal(context, getTuiTransmissionData, 3);
                    }
                    break;
                case 1:     //xiaomi
                    String xiaomiMessage = intent.getStringExtra("miMessageClick");
                    Log.i(TAG, "xiaomi Notification message:" + xiaomiMessage);
                    debugView(context.getString(R.string.push_xiaomi_message) + xiaomiMessage);
                    messageDeal(context, xiaomiMessage, 1);
                    break;
                case 2:     //huawei
                    Bundle bundle = intent.getExtras();
                    // Starts empty so that a missing extras bundle still hands a string to
                    // CommonHelper.HuaWeiMsg.
                    String pushMsg = "";
                    if (bundle != null) {
                        pushMsg = bundle.getString("pushMsg");
                    }
                    Log.i(TAG, "huawei Notification message：" + pushMsg);
                    debugView(context.getString(R.string.push_huawei_message) + pushMsg);
                    // The result of HuaWeiMsg is turned back into text with toString, so
                    // messageDeal parses every channel from the same JSON string form.
                    messageDeal(context, CommonHelper.HuaWeiMsg(pushMsg).toString(), 2);
                    break;
                // A missing channelType extra reads as -1 and lands here, so the broadcast is
                // ignored.
                default:
                    break;
            }
        }
    }

    /**
     * Must run before any handler, because every handler dereferences the manager, toastor,
     * builder and DeviceBean set here.
     */
    public void initData(Context context) {
        hekrUserAction = HekrUserAction.getInstance(context);
        toastor = new Toastor(context.getApplicationContext());
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        deviceBean = new DeviceBean();
        initNotify(context);
    }

    /**
     * Both branches set the same defaults: app name as title, small and large icons, current time
     * and a content intent to the main screen. Handlers that never call setContentTitle keep the
     * app name as their title.
     */
    private void initNotify(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//if Android O or a more high version
            // The channel id "1" must match the id given to Notification.Builder below; on Android
            // O and later a notification posted to a channel that was not created is not shown.
            NotificationChannel mChannel = new NotificationChannel("1", "NorthwindChannel", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            mNotification = new Notification.Builder(context, "1");
            mNotification.setContentIntent(getDefaultIntent(context, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.tips)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.appicon))
                    .setWhen(System.currentTimeMillis())
                    .setNumber(3);
        }else{//else
            // Priority and the sound and vibrate defaults are set only on this pre-O builder,
            // since on O and later those come from the channel's importance.
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentIntent(getDefaultIntent(context, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.tips)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.appicon))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }
    }

    /**
     * pendingIntent defaultIntent
     *
     * @param flags PendingIntent flags (a notification's auto-cancel is set on its builder)
     * @return PendingIntent
     */
    private PendingIntent getDefaultIntent(Context context, int flags) {
        // Default content intent for both builders: the main screen. The reverse-authorization
        // result keeps it; the other notify paths replace it with their own PendingIntent.
        return PendingIntent.getActivity(context, 1, new Intent(context, ScrollingActivity.class), flags);
    }

    /**
     * Debug info
     *
     * @param message string message
     */
    private void debugView(String message) {
        // Runs with the raw payload before any parsing, so payloads that later fail JSON parsing
        // still appear in the debug view.
        ViewWindow.showView(message, R.color.colorAccent);
    }

    /**
     * message deal
     *
     * @param context context
     * @param message message
     */
    private void messageDeal(Context context, String message, int channelType) {
        // Any JSONException, from parsing or from a getString or getInt on a missing or wrongly
        // typed field, ends in the catch below and drops the whole message after logging it.
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Messages without a pushType, or arriving while HekrUserAction holds an empty JWT
            // token, are dropped without a log entry.
            if (!jsonObject.has("pushType") || TextUtils.isEmpty(hekrUserAction.getJWT_TOKEN())) {
                return;
            }
            String pushType = jsonObject.getString("pushType");
            switch (pushType) {
                case "DEVICE_ALERT":    //设备告警
                    // devTid, title and message must all be present and non-empty; otherwise the
                    // alert is only logged and nothing is shown.
                    if (jsonObject.has("devTid") && !TextUtils.isEmpty(jsonObject.getString("devTid"))
                            && jsonObject.has("message") && jsonObject.has("title")
                            && !TextUtils.isEmpty(jsonObject.getString("title")) && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                        String devTid = jsonObject.getString("devTid");
                        String body = jsonObject.getString("message");
                        String title = jsonObject.getString("title");
                        // errno is optional and defaults to 0; a value that cannot be read as an
                        // int throws JSONException and drops the alert.
                        int contentId = 0;
                        if (jsonObject.has("errno")) {
                            contentId = jsonObject.getInt("errno");
                        }
                        String pushJsonMessage;
                        try {
                            // The whole payload is re-serialized, and its UTF-8 bytes are
                            // Base64-encoded so it can travel as one string extra. If UTF-8 is
                            // reported unsupported, an empty string is passed instead and the
                            // alert still goes through.
                            pushJsonMessage = Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"), android.util.Base64.DEFAULT);
                            intoControlPage(title, context, devTid, body, contentId, pushJsonMessage, channelType);
                        } catch (UnsupportedEncodingException e) {
                            pushJsonMessage = "";
                            intoControlPage(title, context, devTid, body, contentId, pushJsonMessage, channelType);
                            Log.i(TAG, "Push message body encryption error:" + e.toString());
                            e.printStackTrace();
                        }

                    } else {
                        Log.e(TAG, "DEVICE_ALERT message not has devTid or title or message key");
                    }
                    break;
                case "DEVICE_FORCEBIND":        //设备解绑
                    if (jsonObject.has("devTid") && !TextUtils.isEmpty(jsonObject.getString("devTid"))
                            && jsonObject.has("bindResultMsg") && jsonObject.has("CategoryName") && jsonObject.has("deviceName")) {
                        // The four fields are forwarded as read; when any key is missing or devTid
                        // is empty, the else branch still runs the unbind handling with empty
                        // strings so the refresh events fire.
                        showForceBind(context, jsonObject.getString("devTid"), jsonObject.getString("bindResultMsg"), jsonObject.get("CategoryName").toString(),
                                jsonObject.getString("deviceName"), channelType);
                    } else {
                        showForceBind(context, "", "", "", "", channelType);
                    }
                    break;
                case "REVERSE_AUTHORIZATION":               //反授权 个人推送
                    showAuthNotify(context, channelType);
                    break;
                case "REVERSE_AUTHORIZATION_RESULT":       //反授权结果 个人推送
                    // result must be one of ACCEPT, REJECT or EXCEPTION; any other value fails all
                    // three checks below and nothing is shown or toasted.
                    if (jsonObject.has("result")) {
                        String authErrorMsg = "";
                        if (jsonObject.has("message")) {
                            authErrorMsg = jsonObject.getString("message");
                        }
                        if (TextUtils.equals(jsonObject.getString("result"), "ACCEPT")) { //接受授权
                            showResultAuthNotify(context, 1, channelType, "");
                            // ACCEPT is the only result that also posts RefreshEvent(1), and it
                            // goes out after the notification and toast.
                            EventBus.getDefault().post(new RefreshEvent(1));
                        }
                        if (TextUtils.equals(jsonObject.getString("result"), "REJECT")) { //拒绝授权
                            showResultAuthNotify(context, 2, channelType, authErrorMsg);
                        }
                        if (TextUtils.equals(jsonObject.getString("result"), "EXCEPTION")) { //授权记录异常
                            showResultAuthNotify(context, 3, channelType, authErrorMsg);
                        }
                    } else {
                        Log.e(TAG, "REVERSE_AUTHORIZATION_RESULT message not has result key");
                    }
                    break;
                case "INFORMATION":      //消息推送 跳转消息记录
                    // Only channel 0 shows INFORMATION; channels 1, 2 and 3 drop it without
                    // logging. An empty or missing message falls back to the push_information
                    // string.
                    if (channelType == 0) { //gt
                        if (!jsonObject.has("message") || TextUtils.isEmpty(jsonObject.getString("message"))) {
                            showInformationActivityNotify(context.getString(R.string.push_information), context);
                        } else {
                            showInformationActivityNotify(jsonObject.getString("message"), context);
                        }
                    }
                    break;
                case "CONSOLE_PUSH":     //推送消息 跳转消息记录
                    if (jsonObject.has("message") && jsonObject.has("title") && !TextUtils.isEmpty(jsonObject.getString("title")) && !TextUtils.isEmpty(jsonObject.getString("message"))) {
                        String pushMessage = jsonObject.getString("message");
                        String pushTitle = jsonObject.getString("title");
                        showMessageRecordActivityNotify(context, pushTitle, pushMessage, channelType);
                    } else {
                        // A missing or empty title or message still produces the record
                        // notification, with the literal "northwind" as both title and text.
                        showMessageRecordActivityNotify(context, "northwind", "northwind", channelType);
                        Log.e(TAG, "push message not has title and message " + message);
                    }
                    Log.d(TAG, "CONSOLE_PUSH " + message);
                    break;
                default:
                    // Unknown pushType values are logged with the full payload and otherwise
                    // ignored.
                    Log.e(TAG, "No such push type:" + message);
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "Push message body does not meet the requirements:" + message);
            e.printStackTrace();
        }
    }

    /**
     * 跳转消息记录
     */
    private void showMessageRecordActivityNotify(Context context, String pushTitle, String pushMessage, int channelType) {
        // Channel 0 gets a notification that opens the main screen with messageRecordPush set.
        // Channels 1 and 2 get a sticky IntentEvent instead, so a subscriber that registers later
        // still receives it. Channel 3 gets nothing.
        if (channelType == 0) { //gt
            Intent intent = new Intent(context, ScrollingActivity.class);
            intent.putExtra("messageRecordPush", true);
            int requestId = 0;
            customNotify(pushTitle, pushMessage, PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        } else if (channelType == 1 || channelType == 2) {  //小米 && 华为
            EventBus.getDefault().postSticky(new IntentEvent(2, messageRecordGetIntent(new Intent())));
        }
    }

    /**
     * 自定义通知栏
     *
     * @param pushTitle             推送标题
     * @param pushMessage           推送message
     * @param pendingIntentActivity 点击通知栏跳转页面
     */
    private void customNotify(String pushTitle, String pushMessage, PendingIntent pendingIntentActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//if Android O or a more high version
            // Math.random() lies in [0,1), so the product truncates to 0 through
            // Integer.MAX_VALUE-2 and the +1 gives ids from 1 to Integer.MAX_VALUE-1, never 0. A
            // fresh id keeps each push as its own notification instead of replacing the previous
            // one.
            int notifyId = 1 + (int) (Math.random() * (Integer.MAX_VALUE - 1));
            mNotification.setAutoCancel(true);
            // Title and text are overwritten on the shared builder here; the auth, unbind and
            // information paths set only the text and keep the app name title.
            mNotification.setContentTitle(pushTitle);
            mNotification.setContentText(pushMessage);
            mNotification.setContentIntent(pendingIntentActivity);
            mNotificationManager.notify(notifyId, mNotification.build());
        } else {//else
            int notifyId = 1 + (int) (Math.random() * (Integer.MAX_VALUE - 1));
            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(pushTitle);
            mBuilder.setContentText(pushMessage);
            mBuilder.setContentIntent(pendingIntentActivity);
            mNotificationManager.notify(notifyId, mBuilder.build());
        }
    }

    private void showAuthNotify(Context context, int channelType) {           //RE_AUTHORIZE(反向授权模式)
        // The id is drawn for every channel, but only channel 0 posts a notification under it;
        // channels 1, 2 and 3 send it in PushEvent without posting anything here.
        int notifyId = randomNotifyId();
        //gt && xm && hw
        if (channelType == 0) {  //gt
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//if Android O or a more high version
                mNotification.setAutoCancel(true)//可让通知点击一次后消失
                        .setContentText(context.getResources().getString(R.string.receiver_push_auth_have_a_message_tip));
                Intent intent = new Intent(context, ScrollingActivity.class);
                int requestId = 0;
                // Request code 0 with FLAG_UPDATE_CURRENT makes every auth notification share one
                // PendingIntent; since this intent carries no extras, sharing does not change
                // where any of them leads.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.setContentIntent(pendingIntent);
                mNotificationManager.notify(notifyId, mNotification.build());
            } else {//else
                mBuilder.setAutoCancel(true)//可让通知点击一次后消失
                        .setContentText(context.getResources().getString(R.string.receiver_push_auth_have_a_message_tip));
                Intent intent = new Intent(context, ScrollingActivity.class);
                int requestId = 0;
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                mNotificationManager.notify(notifyId, mBuilder.build());
            }
            // Posted after notify, so on channel 0 the id in PushEvent already belongs to a posted
            // notification.
            EventBus.getDefault().post(new PushEvent(true, notifyId));
        } else if (channelType == 3) {  //gt (MH phone)
            EventBus.getDefault().post(new PushEvent(true, notifyId));
        } else if (channelType == 1 || channelType == 2) {  //xm && hw
            EventBus.getDefault().post(new PushEvent(true, notifyId));
        }
    }

    private void intoControlPage(String title, Context context, String devTid, String body, int contentId, String pushJsonMessage, int channelType) {
        // The id is allocated before the device lookup and sent in DeviceAlertEvent, so the event
        // and the notification posted later in the callback share one id.
        int notifyId = randomNotifyId();
        //gt
        if (channelType == 0) { //gt
            deviceBean.setDevTid(devTid);
            // The event goes out at once with a DeviceBean holding only devTid. The notification
            // itself waits for the CommonHelper lookup callback, so if that callback does not run,
            // only the event is seen.
            EventBus.getDefault().post(new DeviceAlertEvent(1, notifyId, deviceBean, title, body, true, contentId, pushJsonMessage));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//if Android O or a more high version
                //点击一次后消失
                mNotification.setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(body);
                //传递参数给ScrollingActivity页面
                Intent intent = new Intent(context, ScrollingActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing
                // ScrollingActivity, so tapping the alert returns to that screen with the alert
                // extras.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //获取当前tid的完整设备信息后再显示通知
                CommonHelper.getDeviceUseTid(context, TAG, hekrUserAction, devTid, new CommonHelper.CallBack() {
                    @Override
                    public void callBackDevice(DeviceBean deviceBean) {
                        // A random request code keeps each alert's PendingIntent distinct; with
                        // FLAG_UPDATE_CURRENT a shared code would let a newer alert replace the
                        // extras that older alert notifications open with.
                        int requestId = randomRequestId();
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, showDetailPageGetIntent(intent, body, contentId, deviceBean, notifyId, pushJsonMessage), PendingIntent.FLAG_UPDATE_CURRENT);
                        mNotification.setContentIntent(pendingIntent);
                        mNotificationManager.notify(notifyId, mNotification.build());
                    }
                });
            } else {//else
                //点击一次后消失
                mBuilder.setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(body);
                //传递参数给ScrollingActivity页面
                Intent intent = new Intent(context, ScrollingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //获取当前tid的完整设备信息后再显示通知
                CommonHelper.getDeviceUseTid(context, TAG, hekrUserAction, devTid, new CommonHelper.CallBack() {
                    @Override
                    public void callBackDevice(DeviceBean deviceBean) {
                        int requestId = randomRequestId();
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, showDetailPageGetIntent(intent, body, contentId, deviceBean, notifyId, pushJsonMessage), PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pendingIntent);
                        mNotificationManager.notify(notifyId, mBuilder.build());
                    }
                });
            }
        } else if (channelType == 3) {  //gt (MH phone)

            deviceBean.setDevTid(devTid);
            EventBus.getDefault().post(new DeviceAlertEvent(1, notifyId, deviceBean, title, body, true, contentId, pushJsonMessage));
        } else if (channelType == 1 || channelType == 2) {  //xm && hw
            //获取当前tid的完整设备信息后再跳转
            CommonHelper.getDeviceUseTid(context, TAG, hekrUserAction, devTid, new CommonHelper.CallBack() {
                @Override
                public void callBackDevice(DeviceBean deviceBean) {
                    // Channels 1 and 2 show no notification. The filled Intent has no target
                    // component and is handed to the IntentEvent subscriber only after the device
                    // lookup returns.
                    EventBus.getDefault().post(new IntentEvent(0, showDetailPageGetIntent(new Intent(), body, contentId, deviceBean, notifyId, pushJsonMessage)));
                }
            });
        }
    }

    private void showForceBind(Context context, String devTid, String forceBindInformation, String categoryName, String deviceName, int channelType) {           //强制解绑设备
        // Used only on channel 0, where it becomes the unbind notification's id.
        int notifyId = randomNotifyId();
        //gt && xm && hw
        if (channelType == 0) { //gt

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//if Android O or a more high version
                mNotification.setAutoCancel(true)//可让通知点击一次后消失
                        .setContentText(context.getString(R.string.force_device_notify_message));
                //传递参数给ScrollingActivity页面
                Intent intent = new Intent(context, ScrollingActivity.class);
                int requestId = 0;
                // Request code 0 is fixed, so with FLAG_UPDATE_CURRENT a newer unbind notification
                // updates the extras that earlier unbind notifications still showing will open
                // with.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, showForceBindGetIntent(intent, devTid, forceBindInformation, categoryName, deviceName), PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.setContentIntent(pendingIntent);
                mNotificationManager.notify(notifyId, mNotification.build());
            } else {//else
                mBuilder.setAutoCancel(true)//可让通知点击一次后消失
                        .setContentText(context.getString(R.string.force_device_notify_message));
                //传递参数给ScrollingActivity页面
                Intent intent = new Intent(context, ScrollingActivity.class);
                int requestId = 0;
                PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, showForceBindGetIntent(intent, devTid, forceBindInformation, categoryName, deviceName), PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                mNotificationManager.notify(notifyId, mBuilder.build());
            }
            // Besides the notification, channel 0 also posts the same unbind data as
            // IntentEvent(1) and a sticky RefreshEvent(1). Channel 3 posts these two events
            // without a notification, and channels 1 and 2 post only the refresh.
            EventBus.getDefault().post(new IntentEvent(1, showForceBindGetIntent(new Intent(), devTid, forceBindInformation, categoryName, deviceName)));
            EventBus.getDefault().postSticky(new RefreshEvent(1));
        } else if (channelType == 3) {  //gt (MH phone)
            //传递参数给ScrollingActivity页面
            EventBus.getDefault().post(new IntentEvent(1, showForceBindGetIntent(new Intent(), devTid, forceBindInformation, categoryName, deviceName)));
            EventBus.getDefault().postSticky(new RefreshEvent(1));
        } else if (channelType == 1 || channelType == 2) {  //xm && hw
            EventBus.getDefault().postSticky(new RefreshEvent(1));
        }
    }

    /**
     * Reached only from INFORMATION on channel 0; the title stays the app name set in initNotify.
     */
    private void showInformationActivityNotify(String informationBody, Context context) {         //消息通知 给gt
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//if Android O or a more high version
            mNotification.setAutoCancel(true)//可让通知点击一次后消失
                    .setContentText(informationBody);
            int notifyId = 1 + (int) (Math.random() * (Integer.MAX_VALUE - 1));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ScrollingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            mNotification.setContentIntent(pendingIntent);
            mNotificationManager.notify(notifyId, mNotification.build());
        } else {//else
            mBuilder.setAutoCancel(true)//可让通知点击一次后消失
                    .setContentText(informationBody);
            int notifyId = 1 + (int) (Math.random() * (Integer.MAX_VALUE - 1));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ScrollingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mNotificationManager.notify(notifyId, mBuilder.build());
        }
    }

    /**
     * handleStatus 1 means accepted, 2 rejected and 3 exception. For 3 the server text in
     * serverMessage is shown as is; other values set no text. Every channel gets the toast, but only
     * channel 0 posts the notification.
     */
    private void showResultAuthNotify(Context context, int handleStatus, int channelType, String serverMessage) {   //反授权给gt
        // sb mirrors the content text set below, and its emptiness later decides whether a toast
        // is shown.
        StringBuilder sb = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//if Android O or a more high version
            mNotification.setAutoCancel(true);//可让通知点击一次后消失
            switch (handleStatus) {
                case 1:
                    mNotification.setContentText(context.getResources().getString(R.string.receiver_push_auth_tip));
                    sb.append(context.getResources().getString(R.string.receiver_push_auth_tip));
                    break;
                case 2:
                    mNotification.setContentText(context.getResources().getString(R.string.receiver_push_auth_disagree_tip));
                    sb.append(context.getResources().getString(R.string.receiver_push_auth_disagree_tip));
                    // A trailing newline is added for the rejection text only. The server message
                    // passed as serverMessage is not shown in that case.
                    sb.append("\n");
                    break;
                case 3:
                    mNotification.setContentText(serverMessage);
                    sb.append(serverMessage);
                    break;
            }
        } else {//else
            mBuilder.setAutoCancel(true);//可让通知点击一次后消失
            switch (handleStatus) {
                case 1:
                    mBuilder.setContentText(context.getResources().getString(R.string.receiver_push_auth_tip));
                    sb.append(context.getResources().getString(R.string.receiver_push_auth_tip));
                    break;
                case 2:
                    mBuilder.setContentText(context.getResources().getString(R.string.receiver_push_auth_disagree_tip));
                    sb.append(context.getResources().getString(R.string.receiver_push_auth_disagree_tip));
                    sb.append("\n");
                    break;
                case 3:
                    mBuilder.setContentText(serverMessage);
                    sb.append(serverMessage);
                    break;
            }
        }
        // Drawn after the text is set; only channel 0 posts a notification under it.
        int notifyId = randomNotifyId();
        //gt && xm && hw
        if (channelType == 0) { //gt
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.notify(notifyId, mNotification.build());
            } else {//else
                mNotificationManager.notify(notifyId, mBuilder.build());
            }
            // An empty sb skips the toast. For example, EXCEPTION without a message key leaves
            // authErrorMsg as "", so channel 0 posts a notification with no text and shows no
            // toast.
            if (!TextUtils.isEmpty(sb)) {
                toastor.showSingleLongToast(String.valueOf(sb));
            }
        } else if (channelType == 3) {  //gt (MH phone)
            if (!TextUtils.isEmpty(sb)) {
                toastor.showSingleLongToast(String.valueOf(sb));
            }
        } else if (channelType == 1 || channelType == 2) {  //xm && hw
            if (!TextUtils.isEmpty(sb)) {
                toastor.showSingleLongToast(String.valueOf(sb));
            }
        }
    }

    /**
     * 随机生成 通知栏 id
     */
    private int randomNotifyId() {
        // Same formula as in customNotify: ids range from 1 to Integer.MAX_VALUE-1 and are never
        // 0.
        return 1 + (int) (Math.random() * (Integer.MAX_VALUE - 1));
    }

    /**
     * 随机生成 requestId
     */
    private int randomRequestId() {
        // Sum of two truncated draws, 0 to 599999 plus 0 to 7999, which gives request codes from 0
        // to 607998.
        return (int) (Math.random() * (600000)) + (int) (Math.random() * (8000));
    }

    @NonNull
    private Intent showDetailPageGetIntent(Intent intent, String message, int contentId, DeviceBean deviceBean, int notifyId, String pushJsonMessage) {
        // The device is stored as a Serializable under EXTRA_DEVICE. The passed Intent is changed
        // in place and returned, so callers pass either one that targets ScrollingActivity or a
        // bare one for EventBus.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DEVICE", deviceBean);
        intent.putExtras(bundle);
        intent.putExtra("message", message);
        intent.putExtra("pushFlag", true);
        intent.putExtra("notifyId", notifyId);
        // Holds contentId, which is 0 when the payload had no errno.
        intent.putExtra("errno", contentId);
        intent.putExtra("pushJsonMessage", pushJsonMessage);
        return intent;
    }

    @NonNull
    private Intent showForceBindGetIntent(Intent intent, String devTid, String forceBindInformation, String categoryName, String deviceName) {
        //传递参数给ScrollingActivity页面
        intent.putExtra("forceFlag", true);
        // The device tid travels under the key forceInformation, so readers must use that key
        // rather than devTid.
        intent.putExtra("forceInformation", devTid);
        intent.putExtra("bindResultMsg", forceBindInformation);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("deviceName", deviceName);
        return intent;
    }

    @NonNull
    private Intent messageRecordGetIntent(Intent intent) {
        // Only marks the intent; channels 1 and 2 wrap it in IntentEvent(2) without a target
        // component.
        intent.putExtra("messageRecordPush", true);
        return intent;
    }
}
