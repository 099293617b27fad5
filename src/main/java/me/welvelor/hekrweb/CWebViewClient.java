package me.welvelor.hekrweb;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welvelor.hekrweb.utils.BridgeUtil;

/**
 * The system web view's client for device pages. Like XResourceClient for Crosswalk, it injects
 * the page side of the bridges: webviewjavascriptbridge2 (_Matrix) as a page starts loading and
 * webviewjavascriptbridge (_WebViewJavascriptBridge) once it has loaded.
 */
class CWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Injected on every page start, so each navigation gets its own copy.
        inject(view, R.raw.webviewjavascriptbridge2);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        inject(view, R.raw.webviewjavascriptbridge);
        super.onPageFinished(view, url);
    }

    private static void inject(WebView view, int script) {
        // The script is read again from the raw resource on each injection.
        String text = BridgeUtil.convertStreamToString(view.getContext().getResources().openRawResource(script));
        // evaluateJavascript exists from KitKat; older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.evaluateJavascript(text, null);
        } else {
            view.loadUrl("javascript:" + text);
        }
    }
}
