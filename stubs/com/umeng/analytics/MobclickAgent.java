/*
 * Stand-in for Umeng's MobclickAgent (com.umeng.analytics): page-time analytics. The served Umeng
 * analytics jar sends usage data to Umeng's servers as the app starts (and lacks the
 * com.umeng.commonsdk set-up the app calls), so the app runs against this stand-in, which records
 * and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
