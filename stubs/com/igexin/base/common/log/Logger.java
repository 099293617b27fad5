/*
 * Stand-in for GeTui's Logger (com.igexin.base.common.log), part of a push SDK that no registry
 * serves: forwards to android.util.Log.
 */
package com.igexin.base.common.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "GeTui";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }
}
