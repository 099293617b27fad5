package me.welvelor.hummingbird.util;

import android.animation.ValueAnimator;

import java.lang.reflect.Field;

/**
 * Animators whose duration is a real time (a timeout shown as progress).
 */
public class ValueAnimatorUtil {

    /**
     * Sets the animator duration scale back to 1, so the developer setting (0.5x, 10x or off) does
     * not shorten, stretch or skip such animators; the scale is a hidden field, reached by
     * reflection. Where it cannot be reached, the scale stays as it is.
     */
    public static void resetDurationScale() {
        try {
            // The field is static, so the null target is used and the change affects every
            // ValueAnimator in the process.
            Field scale = ValueAnimator.class.getDeclaredField("sDurationScale");
            scale.setAccessible(true);
            scale.setFloat(null, 1f);
        } catch (Exception e) {
            // A failure is only logged, and durations keep following the developer setting.
            e.printStackTrace();
        }
    }
}
