/*
 * Crosswalk UI client that logs and dismisses JavaScript alerts, logs window-close requests before
 * the default handling, and drops console messages.
 */
package me.welvelor.hekrweb;

import android.util.Log;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

class XUIClient extends XWalkUIClient {
    private static final String TAG = XUIClient.class.getSimpleName();

    XUIClient(XWalkView view) {
        super(view);
    }

    /**
     * Cancels the result and returns true, so the alert counts as handled here rather than by the
     * default dialog.
     */
    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult messageResult) {
        Log.d(TAG, "Url: " + url + ", message: " + message);
        messageResult.cancel();
        return true;
    }

    public void onJavascriptCloseWindow(XWalkView view) {
        Log.d(TAG, "Javascript close window");
        super.onJavascriptCloseWindow(view);
    }

    /**
     * Returning true marks each console message as handled, so none reach the default handling.
     */
    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, XWalkUIClient.ConsoleMessageType messageLevel) {
        return true;
    }
}
