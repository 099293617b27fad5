package me.welvelor.hekrweb;

import android.webkit.WebChromeClient;

/**
 * The system web view's chrome client for device pages; the page clients extend it to report the
 * loading progress.
 */
class CWebChromeClient extends WebChromeClient {
}
