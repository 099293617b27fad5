package me.welvelor.hummingbird.util;

import android.animation.ValueAnimator;

import java.lang.reflect.Field;

/**
 * Animators whose duration is a real time (placeholder until the main screen's branch brings the
 * real one).
 */
public class ValueAnimatorUtil {

    /** Sets the animator duration scale (a hidden field) back to 1, where it can be reached. */
    public static void resetDurationScale() {
        try {
            Field scale = ValueAnimator.class.getDeclaredField("sDurationScale");
            scale.setAccessible(true);
            scale.setFloat(null, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
