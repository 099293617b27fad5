/*
 * Injects two JavaScript bridge scripts, read from raw resources, into each page the Crosswalk
 * view loads: the second script when a load starts and the first when it finishes. Each script is
 * read once per client, kept in a field and reused on later loads. It runs through
 * evaluateJavascript on KitKat and later, or as a javascript: URL on older releases. Load errors
 * are only logged, and most other callbacks pass straight to the superclass.
 */
package me.welvelor.hekrweb;

import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import java.io.InputStream;
import java.util.Map;

import me.welvelor.hekrweb.utils.BridgeUtil;
import me.welvelor.sdk.utils.LogUtil;

import org.xwalk.core.ClientCertRequest;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

class XResourceClient extends XWalkResourceClient {
    private static final String TAG = XResourceClient.class.getSimpleName();
    /**
     * Text of the bridge that is injected when a load finishes. It stays null until the first
     * finished load, and is read again on the next finish if the resource came back empty.
     */
    private String script1;
    /**
     * Text of the second bridge, injected when a load starts and filled lazily in the same way.
     */
    private String script2;

    XResourceClient(XWalkView view) {
        super(view);
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return super.shouldInterceptLoadRequest(view, request);
    }

    /**
     * Runs the second bridge before the superclass is told of the start, so it reaches the page
     * ahead of the first bridge, which only follows in onLoadFinished.
     */
    public void onLoadStarted(XWalkView view, String url) {
        loadWebViewJavascriptBridgeJs2(view);
        super.onLoadStarted(view, url);
    }


    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        LogUtil.d(TAG, "OnReceivedSslError, error: " + error.toString());
    }

    /**
     * Runs the first bridge on every finished load, reloads included, reusing the text kept from
     * the first read.
     */
    public void onLoadFinished(XWalkView view, String url) {
        loadWebViewJavascriptBridgeJs(view);
        super.onLoadFinished(view, url);
    }

    public void onDocumentLoadedInFrame(XWalkView view, long id) {
        super.onDocumentLoadedInFrame(view, id);
    }

    public void onProgressChanged(XWalkView view, int progessInPercent) {
        super.onProgressChanged(view, progessInPercent);
    }

    /**
     * Only logs the code and description; the failing URL is not logged and the superclass is not
     * called.
     */
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        LogUtil.d(TAG, "OnReceivedLoadError, errorCode: " + errorCode + ", description: " + description);
    }

    public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest handler) {
        super.onReceivedClientCertRequest(view, handler);
    }

    public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request, XWalkWebResourceResponse response) {
        super.onReceivedResponseHeaders(view, request, response);
    }

    public void doUpdateVisitedHistory(XWalkView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        return super.createXWalkWebResourceResponse(mimeType, encoding, data);
    }

    public XWalkWebResourceResponse createXWalkWebResourceResponse(String mimeType, String encoding, InputStream data, int statusCode, String reasonPhrase, Map<String, String> responseHeaders) {
        return super.createXWalkWebResourceResponse(mimeType, encoding, data, statusCode, reasonPhrase, responseHeaders);
    }

    /**
     * TextUtils.isEmpty covers both null and empty text, so an empty resource is read again on
     * every call and nothing is injected.
     */
    private void loadWebViewJavascriptBridgeJs(final XWalkView view) {
        if (TextUtils.isEmpty(this.script1)) {
            this.script1 = BridgeUtil.convertStreamToString(view.getContext().getResources().openRawResource(R.raw.webviewjavascriptbridge));
        }
        if (!TextUtils.isEmpty(this.script1)) {
            // From KitKat the script goes through evaluateJavascript, whose callback only logs
            // completion; below it the script is loaded as a javascript: URL, which reports
            // nothing back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(this.script1, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LogUtil.d(XResourceClient.TAG, "On js1 embedding enabled");
                    }
                });
            } else {
                view.loadUrl("javascript:" + this.script1);
            }
        }
    }


    /**
     * Same steps as the first loader, but with the second raw resource and its own field, so the
     * two scripts are read and kept independently.
     */
    private void loadWebViewJavascriptBridgeJs2(final XWalkView view) {
        if (TextUtils.isEmpty(this.script2)) {
            this.script2 = BridgeUtil.convertStreamToString(view.getContext().getResources().openRawResource(R.raw.webviewjavascriptbridge2));
        }
        if (!TextUtils.isEmpty(this.script2)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(this.script2, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LogUtil.d(XResourceClient.TAG, "On js2 embedding enabled");
                    }
                });
            } else {
                view.loadUrl("javascript:" + this.script2);
            }
        }
    }
}
