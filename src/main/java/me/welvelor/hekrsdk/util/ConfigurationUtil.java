package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import me.welvelor.hekrsdk.R;

/**
 * The app's settings from its raw config (res/raw/config.json): under "App" the theme (0: the
 * user picks a skin; n: skin n-1 fixed), the interactive page, whether this is the maker's own
 * app and the Tingyun key; under "Social" and "push" each service's keys. A service whose keys are
 * empty is off.
 */
public class ConfigurationUtil {
    private static JSONObject config;

    /**
     * The parsed config, read once; a test may change it to switch a service on.
     */
    public static synchronized JSONObject getConfig(Context context) {
        // Read and parsed only on first use. Later calls return the same object, so any change to
        // it is seen by every getter.
        if (config == null) {
            String text = HekrCommonUtil.convertStreamToString(context, R.raw.config);
            // An empty or unreadable file gives an empty object, so every getter falls back to its
            // default and every service reads as off.
            config = TextUtils.isEmpty(text) ? new JSONObject() : JSON.parseObject(text);
        }
        return config;
    }

    public static int getTheme(Context context) {
        // Returns 0 when the key is absent, which the class comment reads as the user picking the
        // skin.
        return part(context, "App").getIntValue("Theme");
    }

    public static boolean useInteractive(Context context) {
        return part(context, "App").getBooleanValue("Interactive");
    }

    public static boolean isHekrApp(Context context) {
        return part(context, "App").getBooleanValue("HekrApp");
    }

    public static String getTingyunKey(Context context) {
        // Returns null when the key is absent.
        return part(context, "App").getString("TingyunKey");
    }

    public static boolean configWeixin(Context context) {
        return has(social(context, "Weixin"), "appId", "appSecret");
    }

    public static String getWeixinAppId(Context context) {
        return social(context, "Weixin").getString("appId");
    }

    public static boolean configGeTuiPush(Context context) {
        return has(push(context, "GeTui"), "appId", "appKey", "appSecret");
    }

    public static boolean configXiaomiPush(Context context) {
        return has(push(context, "Xiaomi"), "appId", "appKey");
    }

    public static String getXiaomiPushAppId(Context context) {
        return push(context, "Xiaomi").getString("appId");
    }

    public static String getXiaomiPushAppKey(Context context) {
        return push(context, "Xiaomi").getString("appKey");
    }

    public static boolean configHuaweiPush(Context context) {
        return has(push(context, "Huawei"), "appId");
    }

    private static JSONObject social(Context context, String name) {
        return child(part(context, "Social"), name);
    }

    private static JSONObject push(Context context, String name) {
        // Lower-case "push", unlike "App" and "Social"; the keys are case-sensitive.
        return child(part(context, "push"), name);
    }

    private static JSONObject part(Context context, String name) {
        return child(getConfig(context), name);
    }

    private static JSONObject child(JSONObject parent, String name) {
        // A missing section becomes an empty object, so chained lookups never hit null.
        JSONObject child = parent.getJSONObject(name);
        return child == null ? new JSONObject() : child;
    }

    private static boolean has(JSONObject keys, String... names) {
        for (String name : names) {
            // Both null and "" count as missing. One missing key turns the whole service off, e.g.
            // a push entry with appId but no appKey.
            if (TextUtils.isEmpty(keys.getString(name))) {
                return false;
            }
        }
        return true;
    }
}
