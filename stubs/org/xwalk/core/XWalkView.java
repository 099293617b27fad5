/*
 * Stand-in for Crosswalk's XWalkView (org.xwalk.core), a web engine that no registry serves: a
 * layout holding one Android WebView that does the work. The WebView's client callbacks are
 * passed on to the XWalkResourceClient and XWalkUIClient set here.
 */
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {
    private final WebView webView;
    private final XWalkSettings settings;
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkUIClient uiClient = new XWalkUIClient(this);

    public XWalkView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Crosswalk's defaults: local storage and file access on.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        settings = new XWalkSettings(webView.getSettings());
        webView.setWebViewClient(new ResourceClientAdapter());
        webView.setWebChromeClient(new UIClientAdapter());
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * Loads the URL with the current XWalkPreferences applied.
     */
    public void loadUrl(String url) {
        XWalkPreferences.applyTo(webView);
        webView.loadUrl(url);
    }

    /**
     * Reloads the page; the mode (normal or ignoring the cache) is left to the WebView's cache
     * setting.
     */
    public void reload(int mode) {
        XWalkPreferences.applyTo(webView);
        webView.reload();
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void onDestroy() {
        webView.destroy();
    }

    private class ResourceClientAdapter extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            resourceClient.onLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            resourceClient.onLoadFinished(XWalkView.this, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
            XWalkWebResourceResponse response = resourceClient.shouldInterceptLoadRequest(XWalkView.this,
                    request::getUrl);
            return response == null ? null : response.toWebResourceResponse();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            resourceClient.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean proceed) {
                    if (Boolean.TRUE.equals(proceed)) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            }, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Only cancel reaches the client here, so no credentials can be supplied; Crosswalk's
            // XWalkHttpAuthHandler also has proceed with a username and password.
            resourceClient.onReceivedHttpAuthRequest(XWalkView.this, handler::cancel, host, realm);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, android.webkit.ClientCertRequest request) {
            // Only cancel is passed on, whereas Crosswalk's ClientCertRequest can also proceed
            // with a key and certificates, or ignore the request.
            resourceClient.onReceivedClientCertRequest(XWalkView.this, request::cancel);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            resourceClient.doUpdateVisitedHistory(XWalkView.this, url, isReload);
        }
    }

    private class UIClientAdapter extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            resourceClient.onProgressChanged(XWalkView.this, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The result passed on can only cancel the alert, unlike Crosswalk's
            // XWalkJavascriptResult, which can also confirm it; a client that returns true must
            // call that cancel or the WebView keeps waiting.
            return uiClient.onJsAlert(XWalkView.this, url, message, result::cancel);
        }

        @Override
        public void onCloseWindow(WebView window) {
            uiClient.onJavascriptCloseWindow(XWalkView.this);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            XWalkUIClient.ConsoleMessageType type = message.messageLevel() == ConsoleMessage.MessageLevel.TIP
                    ? XWalkUIClient.ConsoleMessageType.INFO
                    : XWalkUIClient.ConsoleMessageType.valueOf(message.messageLevel().name());
            return uiClient.onConsoleMessage(XWalkView.this, message.message(), message.lineNumber(),
                    message.sourceId(), type);
        }
    }
}
