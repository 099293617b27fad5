package me.welvelor.sdk.inter;

import org.json.JSONObject;

/**
 * What a device page asks of the app (scan, photo, native pages, screenshot) and how its loading
 * goes.
 */
public interface HekrWebActionListener {
    /**
     * Loading of the device page at this URL has begun.
     */
    void onPageStarted(String url);

    void onPageFinished(String url);

    void onPageError(int errorCode, String errorMsg);

    void onProgressChanged(int progress);

    /** True when the app handles the URL itself. */
    boolean shouldOverrideUrlLoading(String url);

    /** The page's background colour, "#rrggbb" or "#rrggbbaa". */
    void onGetBackgroundColor(String color);

    /** Opens the scanner; its result comes back through notifyActivityResult with this code. */
    void openScan(int requestCode);

    /** Takes a photo; it comes back through notifyPhoto with this key. */
    void takePhoto(String key);

    /**
     * The page asks for a native screen, given by this URL.
     */
    void onJumpNative(String url);

    /**
     * Opens the native screen named by action, with the params the page sent.
     */
    void openPage(String action, JSONObject params);

    void screenShot();

    /**
     * Every device page that was opened has now been closed.
     */
    void onAllPageClosed();
}
