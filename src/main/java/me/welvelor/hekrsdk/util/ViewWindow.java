/*
 * Shows a floating list of recent debug messages over all screens. showView posts each message to
 * the main thread. There the overlay layout is built and added to the window manager on first use,
 * and the oldest lines are dropped once there are more than debug_number. Nothing appears unless
 * debug is true and setContext has supplied a context. removeView takes the overlay down and
 * clears layout, so the next message builds a new one.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The debug overlay: while debug is on and {@link me.welvelor.hekrsdk.service.HekrViewDebugService}
 * runs, the last debug_number messages shown through showView float over every screen.
 */
public class ViewWindow {
    public static boolean debug;
    /**
     * Most lines kept on screen; with 6, the seventh message removes the first.
     */
    public static int debug_number = 6;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static LinearLayout layout;

    /**
     * Set by the debug service while it runs (null when it stops).
     */
    public static void setContext(Context context) {
        // Keeps the application context rather than the caller's, so the overlay does not hold the
        // service itself.
        ViewWindow.context = context == null ? null : context.getApplicationContext();
    }

    public static void showView(final String message, final int colorRes) {
        // Posting to the main looper lets any thread call showView, since the views are touched
        // only on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!debug || context == null) {
                    return;
                }
                if (layout == null) {
                    layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // Not focusable and not touchable, so touches and keys pass to the screens
                    // underneath.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
                    params.gravity = Gravity.TOP;
                    windowManager().addView(layout, params);
                }
                TextView text = new TextView(context);
                text.setText(message);
                text.setTextColor(ContextCompat.getColor(context, colorRes));
                layout.addView(text);
                // Trims from index 0, the oldest line, until at most debug_number lines remain.
                while (layout.getChildCount() > debug_number) {
                    layout.removeViewAt(0);
                }
            }
        });
    }

    public static void removeView() {
        if (layout != null) {
            windowManager().removeView(layout);
            layout = null;
        }
    }

    @SuppressWarnings("deprecation")
    private static int overlayType() {
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    private static WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
