/*
 * Stand-in for Crosswalk's XWalkSettings (org.xwalk.core), a web engine that no registry serves:
 * the settings of one XWalkView, kept in its WebView's WebSettings.
 */
package org.xwalk.core;

import android.webkit.WebSettings;

public class XWalkSettings {
    public static final int LOAD_DEFAULT = WebSettings.LOAD_DEFAULT;
    public static final int LOAD_NO_CACHE = WebSettings.LOAD_NO_CACHE;
    private final WebSettings webSettings;

    XWalkSettings(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    public void setCacheMode(int mode) {
        webSettings.setCacheMode(mode);
    }
}
