/*
 * Stores and reads string values in one private SharedPreferences file of the application. init
 * must run before any get or put, since prefs stays null until it does.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings and values, kept in SharedPreferences; init runs before use.
 */
public class SpCache {
    private static final String PREFS = "HEKR_SP";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply writes in the background and reports no failure to the caller.
        prefs.edit().putString(key, value).apply();
    }
}
