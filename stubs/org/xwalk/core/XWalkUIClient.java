/*
 * Stand-in for Crosswalk's XWalkUIClient (org.xwalk.core), a web engine that no registry serves:
 * the page's UI callbacks of an XWalkView, fed from its WebView's WebChromeClient. The defaults
 * leave alerts and console output to the WebView.
 */
package org.xwalk.core;

public class XWalkUIClient {

    public enum ConsoleMessageType {
        DEBUG, ERROR, LOG, INFO, WARNING
    }

    public XWalkUIClient(XWalkView view) {
    }

    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public void onJavascriptCloseWindow(XWalkView view) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
            ConsoleMessageType messageType) {
        return false;
    }
}
