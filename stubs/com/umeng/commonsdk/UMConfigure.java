/*
 * Stand-in for Umeng's UMConfigure (com.umeng.commonsdk): analytics set-up. The served Umeng
 * package is an older analytics jar without this class, and it sends usage data to Umeng's
 * servers as the app starts, so the app runs against this stand-in, which sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Nothing to set up: the stand-in collects and sends nothing.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
