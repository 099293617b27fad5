/*
 * Stand-in for Crosswalk's XWalkResourceClient (org.xwalk.core), a web engine that no registry
 * serves: the page-loading callbacks of an XWalkView, fed from its WebView's WebViewClient. The
 * defaults let every load go ahead and refuse SSL errors, auth and certificate requests.
 */
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

import java.io.InputStream;
import java.util.Map;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    /**
     * Android's WebView has no such event, so the stand-in never calls it.
     */
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    /**
     * Null lets the WebView load the resource itself.
     */
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return null;
    }

    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest handler) {
        handler.cancel();
    }

    /**
     * Android's WebView has no such event for every response, so the stand-in never calls it.
     */
    public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request,
            XWalkWebResourceResponse response) {
    }

    public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
    }

    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        return new XWalkWebResourceResponse(mimeType, encoding, data, 0, null, null);
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data,
            int statusCode, String reasonPhrase, Map<String, String> responseHeaders) {
        return new XWalkWebResourceResponse(mimeType, encoding, data, statusCode, reasonPhrase, responseHeaders);
    }
}
