package me.welvelor.sdk.utils;

import android.os.Build;

/**
 * The phone's model and system version.
 */
public class OsUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        // The release name, e.g. "13", not the API level.
        return Build.VERSION.RELEASE;
    }
}
