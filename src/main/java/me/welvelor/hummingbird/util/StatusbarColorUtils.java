package me.welvelor.hummingbird.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

/**
 * The status bar's colour on the app's screens.
 */
public class StatusbarColorUtils {

    /**
     * On the main screen: translucent lets the skin's background show under the status bar;
     * otherwise the bar takes the skin's colour.
     */
    public static void setMainStatus(Activity activity, boolean translucent) {
        // setStatusBarColor exists from API 21; below it the bar keeps the system's colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            if (translucent) {
                // The content draws under the bar; STABLE keeps the insets from changing when
                // system bars show or hide.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // getTextColor is used as a colour resource id.
                window.setStatusBarColor(ContextCompat.getColor(activity, SkinHelper.getTextColor()));
            }
        }
    }
}
