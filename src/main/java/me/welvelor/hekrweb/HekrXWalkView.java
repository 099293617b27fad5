/*
 * Crosswalk counterpart of the Chromium web view, with the same two bridges under the same script
 * names, the same fixed reply handler, and resource and UI clients that receive this view.
 * Settings are split between per-view XWalkSettings and XWalkPreferences, which are process-wide,
 * so creating any instance resets those global values.
 */
package me.welvelor.hekrweb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.view.KeyEvent;

import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

public class HekrXWalkView extends XWalkView implements IWebView {
    private static final String JAVASCRIPT_INTERFACE_BRIDGE_NAME = "_WebViewJavascriptBridge";
    private static final String JAVASCRIPT_INTERFACE_DIRECT_NAME = "_Matrix";
    private HekrWebBridge1 mBridge1;
    private HekrWebBridge2 mBridge2;
    /**
     * Null unless the constructor that takes a client was used.
     */
    XWalkWebClient mXWalkWebClient;

    public HekrXWalkView(Context context) {
        super(context);
        init();
    }

    public HekrXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HekrXWalkView(Context context, XWalkWebClient xWalkWebClient) {
        super(context);
        mXWalkWebClient = xWalkWebClient;
        init();
    }

    private void init() {
        mBridge1 = new HekrWebBridge1(getContext(), this, new DefaultBridgeHandler());
        mBridge2 = new HekrWebBridge2(getContext(), this, new DefaultBridgeHandler());
        setDefaultConfiguration();
        addJavascriptInterface(mBridge1, JAVASCRIPT_INTERFACE_BRIDGE_NAME);
        addJavascriptInterface(mBridge2, JAVASCRIPT_INTERFACE_DIRECT_NAME);
        setResourceClient(new XResourceClient(this));
        setUIClient(new XUIClient(this));
    }

    @Override
    public XWalkWebClient getHekrWebClient() {
        return mXWalkWebClient;
    }

    private void setDefaultConfiguration() {
        XWalkSettings ws = getSettings();
        ws.setCacheMode(XWalkSettings.LOAD_NO_CACHE);
        // These preferences apply to every XWalkView in the process; unlike the WebView version no
        // API level check is needed, and remote debugging follows the app's debuggable flag.
        XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_ENABLED, true);
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
                (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Pages loaded from file URLs may not read content from other origins.
        XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    public void registerHandler1(String handlerName, BridgeHandler bridgeHandler) {
        mBridge1.registerHandler(handlerName, bridgeHandler);
    }

    public void unregisterHandler1() {
        mBridge1.removeAllHandlers();
    }

    public void callHandler1(String handlerName, Object data, BridgeCallback bridgeCallback) {
        mBridge1.callHandler(handlerName, data, bridgeCallback);
    }

    public void registerHandler2(String handlerName, BridgeHandler bridgeHandler) {
        mBridge2.registerHandler(handlerName, bridgeHandler);
    }

    public void unregisterHandler2() {
        mBridge2.removeAllHandlers();
    }

    /**
     * Forwards to the second bridge without a reply callback.
     */
    public void callHandler2(String responseId, Object responseData) {
        mBridge2.callHandler(responseId, responseData);
    }

    /**
     * Replaces the XResourceClient installed in init.
     */
    void setUserResourceClient(XResourceClient resourceClient) {
        setResourceClient(resourceClient);
    }

    void addExtraJavascriptInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    private class DefaultBridgeHandler implements BridgeHandler {

        @Override
        public void handle(Object data, BridgeCallback callback) {
            if (callback != null) {
                // Replies with a fixed string whenever a callback is supplied; the incoming data
                // is never read.
                callback.callback("Java said: default back data");
            }
        }
    }

}
