/*
 * Reads a JSON configuration from a raw resource once per process and keeps the app id and the
 * social and push settings in static fields for the getters. init only runs when OsUtil reports
 * the process as started by the app itself, and only until isHekrInited is set. Each getter
 * returns null until init has parsed its section, and stays null if that section is absent.
 * org.json walks the document and fastjson binds each section to ConfigBean.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import me.welvelor.hekrsdk.bean.ConfigBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HekrApp {
    private final static String TAG = "HekrApp";
    public static String pid = "";
    public static boolean isHekrInited = false;

    private static ConfigBean weiBoBean;
    private static ConfigBean qqBean;
    private static ConfigBean weiXinBean;
    private static ConfigBean facebookBean;
    private static ConfigBean googleBean;
    private static ConfigBean pushBean;
    private static ConfigBean twitterBean;

    public static void init(Context context, int resourceId) {
        if (OsUtil.isProcessStartedBySelf(context) && !isHekrInited) {
            String configStr = HekrCommonUtil.convertStreamToString(context, resourceId);
            try {
                // This NullPointerException is not a JSONException, so it escapes to the caller
                // and isHekrInited stays false, letting a later init retry.
                if (TextUtils.isEmpty(configStr)) {
                    throw new NullPointerException("config.json is in wrong format");
                }
                JSONObject jsonObject = new JSONObject(configStr);
                if (jsonObject.has("Hekr")) {
                    // A missing AppId throws JSONException, which is caught. Social and push are
                    // then skipped, but init still counts as done. The pid is cached before the
                    // emptiness check, so an empty AppId is stored and then the
                    // NullPointerException escapes.
                    pid = jsonObject.getJSONObject("Hekr").getString("AppId");
                    SpCache.putString(SpConstant.SP_HEKR_PID, pid);
                    Log.d(TAG, "App initialized: " + pid);
                    if (TextUtils.isEmpty(pid)) {
                        throw new NullPointerException();
                    }
                }

                if(jsonObject.has("Social")){
                    JSONObject object = jsonObject.getJSONObject("Social");
                    // Converted to a fastjson object so each platform entry can be taken as a
                    // string and bound to ConfigBean on its own.
                    com.alibaba.fastjson.JSONObject social = JSON.parseObject(object.toString());
                    weiBoBean = JSON.parseObject(social.getString("Weibo"), ConfigBean.class);
                    qqBean = JSON.parseObject(social.getString("QQ"), ConfigBean.class);
                    weiXinBean = JSON.parseObject(social.getString("Weixin"), ConfigBean.class);
                    facebookBean = JSON.parseObject(social.getString("Facebook"), ConfigBean.class);
                    googleBean = JSON.parseObject(social.getString("Google"), ConfigBean.class);
                    twitterBean = JSON.parseObject(social.getString("Twitter"), ConfigBean.class);
                }

                if(jsonObject.has("push")){
                    JSONObject object = jsonObject.getJSONObject("push");
                    pushBean = JSON.parseObject(object.toString(), ConfigBean.class);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set after the catch, so even a malformed configuration marks init as done and later
            // calls do nothing.
            isHekrInited = true;
        }
    }

    public static ConfigBean getWeiBoBean(){
        return weiBoBean;
    }

    public static ConfigBean getQqBean(){
        return qqBean;
    }

    public static ConfigBean getWeiXinBean(){
        return weiXinBean;
    }

    public static ConfigBean getFacebookBean(){
        return facebookBean;
    }

    public static ConfigBean getGoogleBean(){
        return googleBean;
    }

    public static ConfigBean getTwitterBean(){
        return twitterBean;
    }

    public static ConfigBean getPushBean(){
        return pushBean;
    }
}
