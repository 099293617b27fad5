/*
 * Stand-in for Crosswalk's XWalkWebResourceResponse (org.xwalk.core), a web engine that no
 * registry serves: a resource the app answers in place of the network, handed to the WebView.
 */
package org.xwalk.core;

import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public class XWalkWebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;
    private final int statusCode;
    private final String reasonPhrase;
    private final Map<String, String> headers;

    XWalkWebResourceResponse(String mimeType, String encoding, InputStream data, int statusCode,
            String reasonPhrase, Map<String, String> headers) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.headers = headers;
    }

    /**
     * Without a status code the WebView answers 200 OK.
     */
    WebResourceResponse toWebResourceResponse() {
        if (statusCode == 0) {
            return new WebResourceResponse(mimeType, encoding, data);
        }
        return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, headers, data);
    }
}
