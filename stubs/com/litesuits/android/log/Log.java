/*
 * Stand-in for LiteSuits' Log (com.litesuits.android.log), which no registry serves: forwards to
 * android.util.Log.
 */
package com.litesuits.android.log;

public class Log {

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
}
