/*
 * Stand-in for LiteSuits common's PackageUtil (com.litesuits.common.utils), which no registry
 * serves: reads the app's own package info from the PackageManager.
 */
package com.litesuits.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * The app's package info, or null when the package manager does not know it.
     */
    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's version code, or -1 when its package info cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getAppPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }
}
