package me.welvelor.hekrweb.utils;

import android.content.Context;
import android.os.Build;

public class WebUtil {

    private static final String TAG = WebUtil.class.getSimpleName();

    public static boolean isChromiumKernel(Context context) {
        // True only above API 22, i.e. from API 23 on; context is not used.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
