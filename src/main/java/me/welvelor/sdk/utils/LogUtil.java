package me.welvelor.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class LogUtil {

    /**
     * No filtering here: every call reaches the Android log at its level.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
