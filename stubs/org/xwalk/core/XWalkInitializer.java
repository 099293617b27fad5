/*
 * Stand-in for Crosswalk's XWalkInitializer (org.xwalk.core), a web engine that no registry
 * serves. The stand-in runs on Android's built-in WebView, which needs no loading, so
 * initialisation always succeeds: started at once, completed on the main looper.
 */
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {
    private final XWalkInitListener listener;

    public XWalkInitializer(XWalkInitListener listener, Context context) {
        this.listener = listener;
    }

    public boolean initAsync() {
        listener.onXWalkInitStarted();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onXWalkInitCompleted();
            }
        });
        return true;
    }

    public interface XWalkInitListener {

        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }
}
