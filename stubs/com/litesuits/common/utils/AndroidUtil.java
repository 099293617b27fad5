/*
 * Stand-in for LiteSuits common's AndroidUtil (com.litesuits.common.utils), which no registry
 * serves: prints (logs) and returns a text describing the device, built from android.os.Build.
 */
package com.litesuits.common.utils;

import android.os.Build;
import android.util.Log;

public class AndroidUtil {

    public static String printSystemInfo() {
        String info = "_______ SYSTEM_INFO _______"
                + "\nMODEL               :" + Build.MODEL
                + "\nMANUFACTURER        :" + Build.MANUFACTURER
                + "\nBRAND               :" + Build.BRAND
                + "\nDEVICE              :" + Build.DEVICE
                + "\nPRODUCT             :" + Build.PRODUCT
                + "\nDISPLAY             :" + Build.DISPLAY
                + "\nVERSION.RELEASE     :" + Build.VERSION.RELEASE
                + "\nVERSION.SDK_INT     :" + Build.VERSION.SDK_INT;
        Log.i("AndroidUtil", info);
        return info;
    }
}
