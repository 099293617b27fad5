/*
 * Stand-in for Crosswalk's XWalkPreferences (org.xwalk.core), a web engine that no registry serves:
 * process-wide switches, applied to an XWalkView's WebView each time it loads.
 */
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String JAVASCRIPT_ENABLED = "enable-javascript";
    public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
    private static final Map<String, Boolean> VALUES = new HashMap<>();

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    /**
     * JavaScript is on unless switched off; the other switches are off unless switched on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static synchronized void applyTo(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(!Boolean.FALSE.equals(VALUES.get(JAVASCRIPT_ENABLED)));
        webView.getSettings().setAllowUniversalAccessFromFileURLs(Boolean.TRUE.equals(VALUES.get(ALLOW_UNIVERSAL_ACCESS_FROM_FILE)));
        WebView.setWebContentsDebuggingEnabled(Boolean.TRUE.equals(VALUES.get(REMOTE_DEBUGGING)));
    }
}
