package me.welvelor.hummingbird.util;

import android.content.Context;

/**
 * Placeholder with what the register screen calls; the main-screen branch owns this class.
 */
public class DensityUtils {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
