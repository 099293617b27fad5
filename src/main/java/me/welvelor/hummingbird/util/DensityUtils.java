package me.welvelor.hummingbird.util;

import android.content.Context;

/**
 * Converts sizes between dp and pixels on the phone's screen.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 gives 27.5, shown as 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
