/*
 * Sets up app push through the Getui SDK and, depending on the ROM name that RomUtil reports, the
 * Huawei or Xiaomi vendor SDK as well. initialize registers the SDKs at startup. After login,
 * pushTagToServer turns push on and registers each available client id or token with the server
 * through HekrUserAction, while bindXiaoMiAndGeiTuiAlias binds the user id as the Getui alias.
 * Results are kept in static flags, which isPushTag and getBindPushAliasResult combine per ROM.
 * cancelAllPushAbout undoes this on logout: it clears sticky events and notifications, unbinds the
 * alias, resets the flags and turns push off.
 */
package me.welvelor.hummingbird.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.GetPushStateApi;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.xiaomi.mipush.sdk.MiPushClient;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.bean.Global;
import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.broadcast.GeTuiIntentService;
import me.welvelor.hummingbird.broadcast.GeTuiPushService;
import me.welvelor.hummingbird.broadcast.HuaWeiPushReceiver;
import me.welvelor.hummingbird.broadcast.MiPushReceiver;
import me.welvelor.hummingbird.event.DeviceAlertEvent;
import me.welvelor.hummingbird.event.IntentEvent;
import me.welvelor.sdk.Hekr;

import org.greenrobot.eventbus.EventBus;

/**
 * @descpriction 推送代理（提供绑定别名（alias-uid）和绑定TAG）
 * @function 华为、小米手机---->个推+厂商推送；其他手机----->个推
 */
public class PushAgent {
    /**
     * Several methods take a parameter also named TAG that hides this field, so logging inside
     * them writes PushAgent.TAG explicitly.
     */
    private static final String TAG = "PushAgent";
    /**
     * Overall server tag-binding state: it is rewritten after each bind outcome, and
     * exitSetPushTAG resets it.
     */
    private static boolean pushTag;
    /**
     * Per-channel bind results, written by isSuccess and read back by it when it combines them for
     * the current ROM.
     */
    private static boolean geTuiPushTag;
    private static boolean huaWeiPushTag;
    private static boolean miPushTag;
    /**
     * Alias results. geTuiPushAlias is set from Getui's return value here, while miPushAlias is
     * set to true only through setMiPushAlias.
     */
    private static boolean geTuiPushAlias;
    private static boolean miPushAlias;

    /**
     * @description 初始化推送
     */
    public static void initialize(Application application) {
        // If ConfigurationUtil does not report Getui credentials as configured, Getui setup is
        // skipped and only an error is logged.
        if (ConfigurationUtil.configGeTuiPush(application)) {
            /**
             * @desc 初始化个推
             */
            //注册SDK服务
            PushManager.getInstance().initialize(application.getApplicationContext(), GeTuiPushService.class);
            // 注册个推自定义接收消息的服务
            PushManager.getInstance().registerPushIntentService(application.getApplicationContext(), GeTuiIntentService.class);
            Log.i(TAG, "Init GeiTui push");
        } else {
            Log.e(TAG, "Init GeiTui push but build.properties app_id and app_key app_secret is empty");
        }
        //=========================厂商推送=========================
        if (RomUtil.getName() != null && !TextUtils.isEmpty(RomUtil.getName())) {//获取rom是否为空
            if (MHPushMessage.isMHPhone()) {//只在华为和小米手机上集成厂商推送
                //根据ROM判断集成进去哪个推送
                switch (RomUtil.getName()) {
                    case "EMUI"://华为
                        if (ConfigurationUtil.configHuaweiPush(application)) {
                            // The HMSAgent.init return value is only logged, not checked.
                            Log.i(TAG, "Init Huawei push " + HMSAgent.init(application));
                        } else {
                            Log.e(TAG, "Init Huawei push but build.properties app_id is empty");
                        }
                        break;
                    case "MIUI"://小米
                        if (ConfigurationUtil.configXiaomiPush(application)) {
                            // Registers with the app id and key read from ConfigurationUtil;
                            // nothing here waits for or stores the registration id.
                            MiPushClient.registerPush(application, ConfigurationUtil.getXiaomiPushAppId(application), ConfigurationUtil.getXiaomiPushAppKey(application));
                            Log.i(TAG, "Init XIAOMI push");
                        } else {
                            Log.e(TAG, "Init XIAOMI push but build.properties app_id and app_key is empty");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * True only after the most recent bind outcome found every channel that isSuccess requires for
     * this ROM bound.
     */
    public static boolean isPushTag() {
        return pushTag;
    }

    /**
     * 获取华为设备 deviceToken
     */
    public static void getToken(Activity mActivity) {
        // Does anything only on EMUI. The connect result and the token result are only logged, and
        // the token is not stored by this method.
        if (RomUtil.isEmui()) {
            HMSAgent.connect(mActivity ,new ConnectHandler(){
                @Override
                public void onConnect(int rst){
                    Log.d(TAG, "HMS connect end:" + rst);
                }
            });
            HMSAgent.Push.getToken(new GetTokenHandler(){
                @Override
                public void onResult(int rst, TokenResult tokenResult){
                    if (tokenResult != null) {
                        Log.d(TAG, "HMS get token: end:" + rst + tokenResult.toString());
                    }else{
                        Log.d(TAG, "HMS get token: end:" + rst + " tokenResult is null");
                    }
                }
            });
        }
    }

    public static void getHuaWeiPushStatus(){
        // Uses a fresh GetPushStateApi per call; any state result is handled inside that class,
        // not returned here.
        GetPushStateApi getPushStateApi = new GetPushStateApi();
        getPushStateApi.getPushState();
    }

    /**
     * The order matters: unBindAlias reads the uid from Hekr.getHekrUser(), so it must run while
     * the logged-in user is still present. Push is turned off last, after the flags are reset.
     */
    public static void cancelAllPushAbout(Context context) {
        // Removing the sticky DeviceAlertEvent and IntentEvent keeps a later subscriber from
        // receiving events posted during the previous session.
        EventBus.getDefault().removeStickyEvent(DeviceAlertEvent.class);
        EventBus.getDefault().removeStickyEvent(IntentEvent.class);

        clearAllNotify(context);
        unBindAlias(TAG,context);

        exitSetPushTAG();
        exitSetPushAlias();

        closePush(context);
    }

    /**
     * 清除指定下标的通知
     * @param index
     */
    public void clearNotify(Context context, int index) {
        // Cancels this app's notification whose id equals index; a null NotificationManager makes
        // the call do nothing.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(index);
        }
    }

    /**
     * 清除所有的通知
     * 包括个推、华为、小米
     */
    public static void clearAllNotify(Context context) {
        // Calls all three receivers whatever the ROM is.
        MiPushReceiver.clearAllNotify(context);
        GeTuiIntentService.clearAllNotify(context);
        HuaWeiPushReceiver.clearAllNotify(context);
    }

    public static boolean unBindAlias(Context context,String uid, boolean isSelf){
        // Returns Getui's own success flag; isSelf is passed through unchanged.
        return PushManager.getInstance().unBindAlias(context, uid, isSelf);
    }

    public static void openPush(Context context) {
        // Getui is always switched on. Each vendor toggle runs only on its matching ROM, and the
        // two checks are independent.
        PushManager.getInstance().turnOnPush(context);
        if (RomUtil.isEmui()) {
            HuaWeiPushReceiver.huaWeiNotifyControl(context, true);
        }
        if (RomUtil.isMiui()) {
            MiPushReceiver.miNotifyControl(context, true);
        }
    }

    public static void closePush(Context context) {
        // Mirrors openPush with every toggle set to off.
        PushManager.getInstance().turnOffPush(context);
        if (RomUtil.isEmui()) {
            HuaWeiPushReceiver.huaWeiNotifyControl(context, false);
        }
        if (RomUtil.isMiui()) {
            MiPushReceiver.miNotifyControl(context, false);
        }
    }

    /**
     * 登录传绑定(alias-uid标签)接口
     */
    public static void pushTagToServer(final Context context, final String TAG) {
        // When HekrUserAction.getInstance yields null, push is not turned on and nothing is bound.
        HekrUserAction hekrUserAction = HekrUserAction.getInstance(context);
        if (hekrUserAction != null) {
            openPush(context);//允许推送
            //共用--------------------------绑定alias-uid
            String geTuiClientId = SpCache.getString("clientid", "");
            bind(context,TAG,(TextUtils.isEmpty(geTuiClientId) ? Global.clientId : geTuiClientId),GEITUI_TYPE,hekrUserAction);

            //expand-----------------------小米及华为单推
            //----小米
            if (RomUtil.isMiui()) {
                // The same cache-then-Global fallback is applied to the Xiaomi registration id.
                String miClientId = SpCache.getString("mRegId", "");
                bind(context,TAG,(TextUtils.isEmpty(miClientId) ? Global.mRegId : miClientId),XIAOMI_TYPE,hekrUserAction);
            }
            //----华为
            if (RomUtil.isEmui()) {
                // The same fallback is applied to the Huawei token.
                String huaWeiToken = SpCache.getString("huaWeiToken", "");
                bind(context,TAG,(TextUtils.isEmpty(huaWeiToken) ? Global.huaWeiToken : huaWeiToken), HUAWEI_TYPE,hekrUserAction);
            }
        } else {
            Log.i(TAG, "Invoking the binding TAG interface hekrUserAction is null");
        }
    }

    /**
     * 华为解除服务器推送标签（alias-uid）
     */
    public static void unBindHuaweiPushTagToServer(final Context context, final String TAG, final HekrUser.UnPushTagBindListener unPushTagBindListener) {
        HekrUserAction hekrUserAction = HekrUserAction.getInstance(context);
        // Fails with code -1, without contacting the server, on non-EMUI devices or when neither
        // the cache nor Global holds a Huawei token.
        if (RomUtil.isEmui() == false) {//非华为手机
            unPushTagBindListener.unPushTagBindFail(-1);
            return;
        }
        String huaWeiToken = SpCache.getString("huaWeiToken", "");
        if (TextUtils.isEmpty(huaWeiToken)) {
            huaWeiToken = Global.huaWeiToken;
        }
        if (TextUtils.isEmpty(huaWeiToken)) {
            Log.i(TAG, "Huawei unbind(alias-uid) fail:huaWeiToken is null");
            unPushTagBindListener.unPushTagBindFail(-1);
            return;
        }
        // The server outcome is logged with the current user id and then relayed to the caller's
        // listener, with the failure code unchanged.
        hekrUserAction.unPushTagBind(context, TAG, huaWeiToken, new HekrUser.UnPushTagBindListener() {
            @Override
            public void unPushTagBindSuccess() {
                Log.i(TAG, TextUtils.concat("Huawei unbind(alias-uid) success:", Hekr.getHekrUser().getUserId()).toString());
                unPushTagBindListener.unPushTagBindSuccess();
            }

            @Override
            public void unPushTagBindFail(int code) {
                Log.e(TAG, TextUtils.concat("Huawei unbind(alias-uid) fail:", Hekr.getHekrUser().getUserId()).toString());
                unPushTagBindListener.unPushTagBindFail(code);
            }
        });
    }

    /**
     * Records result in the flag that matches type, then returns the combined state for this ROM.
     * Example on EMUI: Getui success gives false, then Huawei success gives true, and a later
     * Huawei failure makes the result false again. An unknown type changes no flag but still
     * returns the combination.
     */
    private static boolean isSuccess(int type, boolean result) {
        switch (type) {
            case GEITUI_TYPE:
                geTuiPushTag = result;
                break;
            case XIAOMI_TYPE:
                miPushTag = result;
                break;
            case HUAWEI_TYPE:
                huaWeiPushTag = result;
                break;
            default:
                break;
        }
        // Non-vendor phones need only Getui. On a vendor phone, EMUI also needs Huawei, and any
        // other vendor ROM is treated as Xiaomi.
        if (MHPushMessage.isMHPhone() == false) {//既不是华为也不是小米
            return geTuiPushTag;
        } else {
            if (RomUtil.isEmui()) {//华为
                return geTuiPushTag && huaWeiPushTag;
            } else {//小米
                return geTuiPushTag && miPushTag;
            }
        }
    }

    /**
     * Registers one channel's id with the server. An empty id counts as an immediate failure, and
     * pushTag is overwritten by every outcome, so it reflects the latest one.
     */
    private static void bind(Context context ,String TAG ,String clientId ,final int type ,HekrUserAction hekrUserAction){
        if (TextUtils.isEmpty(clientId) == false) {//推送号不为空
            hekrUserAction.pushTagBind(context, TAG, clientId, type, new HekrUser.PushTagBindListener() {
                @Override
                public void pushTagBindSuccess() {
                    String typeName = "";
                    switch (type) {
                        case GEITUI_TYPE:
                            typeName = "GEITUI";
                            break;
                        case XIAOMI_TYPE:
                            typeName = "XIAOMI";
                            break;
                        case HUAWEI_TYPE:
                            typeName = "HUAWEI";
                            break;
                        default:
                            break;
                    }
                    Log.d(PushAgent.TAG, typeName + " pushTagToServer success");
                    // Success sets pushTag to true only when the combined check for this ROM
                    // passes.
                    pushTag = isSuccess(type, true);
                }

                @Override
                public void pushTagBindFail(int code) {
                    String typeName = "";
                    switch (type) {
                        case GEITUI_TYPE:
                            typeName = "GEITUI";
                            break;
                        case XIAOMI_TYPE:
                            typeName = "XIAOMI";
                            break;
                        case HUAWEI_TYPE:
                            typeName = "HUAWEI";
                            break;
                        default:
                            break;
                    }
                    Log.e(PushAgent.TAG, typeName + " pushTagToServer fail " + code);
                    // On failure the channel flag is cleared, and pushTag is forced false whatever
                    // the other channels say.
                    isSuccess(type, false);
                    pushTag = false;
                }
            });
        } else {
            // An empty id takes the same path as a server failure but never calls the server.
            String typeName = "";
            switch (type) {
                case GEITUI_TYPE:
                    typeName = "GEITUI";
                    break;
                case XIAOMI_TYPE:
                    typeName = "XIAOMI";
                    break;
                case HUAWEI_TYPE:
                    typeName = "HUAWEI";
                    break;
                default:
                    break;
            }
            Log.e(PushAgent.TAG, typeName + " pushTagToServer fail clientId is null");
            isSuccess(type, false);
            pushTag = false;
        }
    }

    /**
     * 登录绑定小米和个推alias-uid标签
     *
     * @param context
     */
    public static void bindXiaoMiAndGeiTuiAlias(Context context, String TAG) {
        String message;
        // Getui's bindAlias result is stored directly. Xiaomi only gets setUserAccount here, and
        // its alias flag changes here only when the uid is empty.
        String uid = Hekr.getHekrUser().getUserId();
        if (TextUtils.isEmpty(uid) == false){
            boolean bindResult = PushManager.getInstance().bindAlias(context, uid);
            if (bindResult) {
                // TextUtils.concat returns a CharSequence, so toString is needed to get the log
                // String.
                message = TextUtils.concat(TAG + " Getui bind(alias-uid)success:", uid).toString();
            } else {
                message = TextUtils.concat(TAG + " Getui bind(alias-uid)fail:", uid).toString();
            }
            geTuiPushAlias = bindResult;
            if (RomUtil.isMiui()) {//小米同时设置用户账号
                MiPushClient.setUserAccount(context, uid, null);
            }
        } else {
            message = TAG + " Bind alias fail:uid is null";
            geTuiPushAlias = false;
            if (RomUtil.isMiui()) {
                miPushAlias = false;
            }
        }
        Log.i(PushAgent.TAG, message);
    }

    /**
     * 设置小米别名是否成功
     *
     * @param mMiPushAlias
     */
    public static void setMiPushAlias(boolean mMiPushAlias) {
        // Records the Xiaomi alias outcome that getBindPushAliasResult combines with the Getui
        // one.
        miPushAlias = mMiPushAlias;
    }

    /**
     * 获取绑定别名结果
     *
     * @return
     */
    public static boolean getBindPushAliasResult() {
        if (RomUtil.isMiui()) {//小米 判断小米和个推（-----注------目前不判断华为）
            // Example on MIUI: Getui bound but setMiPushAlias(true) not yet called returns false.
            return miPushAlias && geTuiPushAlias;
        } else {//其他手机只判断个推
            return geTuiPushAlias;
        }
    }

    /**
     * @description 解绑别名
     */
    public static void unBindAlias(String TAG, Context mContext) {
        String message;
        String uid = Hekr.getHekrUser().getUserId();//获取用户信息uid
        if (TextUtils.isEmpty(uid) == false) {
            if (RomUtil.isMiui()) {//小米同时取消用户账号
                // The Xiaomi account is unset before the Getui alias, and its outcome is not
                // checked.
                MiPushClient.unsetUserAccount(mContext, uid, null);
            }
            if (unBindAlias(mContext, uid, true) == true) {//个推解绑成功
                message = TextUtils.concat("Getui unbind alias(alias-uid) success:", uid).toString();
                // geTuiPushAlias is cleared only when Getui reports success; after a failed unbind
                // it stays as it was until exitSetPushAlias runs.
                geTuiPushAlias = false;
            } else {
                message = TextUtils.concat("Getui unbind alias(alias-uid) fail:", uid).toString();
            }
        } else {//uid为空
            message = "unbind alias fail:uid is null";
        }
        Log.i(PushAgent.TAG, message);
    }

    /**
     * 退出登录时初始化复原设置推送的标签（alias-uid）
     */
    public static void exitSetPushTAG() {
        // pushTag is cleared unconditionally, so isPushTag reports false at once. Each vendor flag
        // is reset only on its matching ROM.
        pushTag = false;
        geTuiPushTag = false;
        if (RomUtil.isEmui()) {
            huaWeiPushTag = false;
        }
        if (RomUtil.isMiui()) {
            miPushTag = false;
        }
    }

    /**
     * 设置小米和个推绑定别名结果
     */
    public static void exitSetPushAlias() {
        if (RomUtil.isMiui()) {
            miPushAlias = false;
        }
        geTuiPushAlias = false;
    }

    public static int setTag(Context context, String tag) {
        // Wraps the single tag in a one-element Tag array, as Getui's setTag expects, and returns
        // Getui's int result unchanged.
        String[] tags = {tag};
        Tag[] t = new Tag[tags.length];
        for (int i = 0; i < tags.length; i++) {
            Tag t1 = new Tag();
            t1.setName(tags[i]);
            t[i] = t1;
        }
        Log.i(TAG, "tags:" + tags[0]);
        return PushManager.getInstance().setTag(context, t, "100861");//设置标签
    }

    /**
     * Channel codes passed as the type argument of pushTagBind and used by isSuccess and the log
     * labels to pick a channel.
     */
    private static final int GEITUI_TYPE = 0;
    private static final int XIAOMI_TYPE = 1;
    private static final int HUAWEI_TYPE = 2;
}
