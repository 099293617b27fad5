package me.welvelor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this app installation (its "appTid" towards the cloud and device pages): made once at
 * random and kept.
 */
public class AppIdUtil {

    /**
     * Synchronized so that two first calls cannot each make and keep a different id.
     */
    public static synchronized String getAppId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hekr_app", Context.MODE_PRIVATE);
        String id = prefs.getString("app_id", null);
        if (id == null) {
            // 32 hex characters: a UUID without its four hyphens.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_id", id).apply();
        }
        return id;
    }
}
