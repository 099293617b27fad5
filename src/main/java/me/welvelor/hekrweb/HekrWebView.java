/*
 * Android WebView subclass that wires two JavaScript bridges into the page and applies fixed
 * settings on creation. Every constructor runs init, which builds both bridges with a default
 * reply handler, configures settings, exposes the bridges to script under two global names and
 * installs default chrome and view clients. Handler methods forward to the first or second bridge,
 * and package-private setters let the owning client replace the default clients or add further
 * script interfaces.
 */
package me.welvelor.hekrweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HekrWebView extends WebView implements IWebView {
    private static final String JAVASCRIPT_INTERFACE_BRIDGE_NAME = "_WebViewJavascriptBridge";
    private static final String JAVASCRIPT_INTERFACE_DIRECT_NAME = "_Matrix";
    private HekrWebBridge1 mBridge1;
    private HekrWebBridge2 mBridge2;
    /**
     * Set only by the constructor that takes a client; the other two constructors leave it null,
     * so getHekrWebClient returns null for them.
     */
    ChromiumWebClient mChromiumClient;

    public HekrWebView(Context context) {
        super(context);
        init();
    }

    public HekrWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HekrWebView(Context context, ChromiumWebClient chromiumWebClient) {
        super(context);
        mChromiumClient = chromiumWebClient;
        init();
    }

    @SuppressLint("AddJavascriptInterface")
    private void init() {
        // Both bridges must exist before addJavascriptInterface below, which exposes these exact
        // instances to page script.
        mBridge1 = new HekrWebBridge1(getContext(), this, new DefaultBridgeHandler());
        mBridge2 = new HekrWebBridge2(getContext(), this, new DefaultBridgeHandler());
        setDefaultConfiguration();
        addJavascriptInterface(mBridge1, JAVASCRIPT_INTERFACE_BRIDGE_NAME);
        addJavascriptInterface(mBridge2, JAVASCRIPT_INTERFACE_DIRECT_NAME);
        setWebChromeClient(new CWebChromeClient());
        setWebViewClient(new CWebViewClient());
    }

    @Override
    public ChromiumWebClient getHekrWebClient() {
        return mChromiumClient;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setDefaultConfiguration() {
        WebSettings ws = getSettings();
        // Pages are always fetched fresh, and text zoom is fixed at 100 percent so the system font
        // size does not scale page text.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setTextZoom(100);
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        // setWebContentsDebuggingEnabled exists only from API 19; it is static and applies to
        // every WebView in the app, switched on here only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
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
     * Passes the id and data to the second bridge's two-argument callHandler, with no reply
     * callback.
     */
    public void callHandler2(String responseId, Object responseData) {
        mBridge2.callHandler(responseId, responseData);
    }

    void setUserWebViewClient(CWebViewClient webViewClient) {
        setWebViewClient(webViewClient);
    }

    void setUserWebChromeClient(CWebChromeClient webChromeClient) {
        setWebChromeClient(webChromeClient);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    void addExtraJavascriptInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false without calling super, so key events are not handled by the WebView
        // itself.
        return false;
    }

    private class DefaultBridgeHandler implements BridgeHandler {
        @Override
        public void handle(Object data, BridgeCallback callback) {
            if (callback != null) {
                // Fallback handed to both bridges: answers any call that carries a callback with a
                // fixed string and ignores the data.
                callback.callback("Java said: default back data");
            }
        }
    }

}
