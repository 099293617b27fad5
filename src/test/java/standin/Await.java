package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds: answers from the stand-ins arrive on other
 * threads and reach the app through the main looper.
 */
public final class Await {
    private Await() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        // This is a ten-second deadline. A condition that already holds returns before any idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets other threads post their answers before the next idle.
            Thread.sleep(10);
        }
    }
}
