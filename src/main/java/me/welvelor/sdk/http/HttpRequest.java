/*
 * Holds what a client needs to send one request: the method, the URL, the body bytes, the response
 * to notify, and headers that start as an empty map.
 */
package me.welvelor.sdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that an {@link IHttpClient} sends.
 */
public abstract class HttpRequest {
    private final String method;
    private final String url;
    private final byte[] body;
    private final HttpResponse response;
    private Map<String, String> headers = new HashMap<>();

    protected HttpRequest(String method, String url, byte[] body, HttpResponse response) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.response = response;
    }

    /**
     * Replaces the whole map rather than merging into it; HekrHttpClient sizes its header array
     * from this map, so it must not be null.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpResponse getResponse() {
        return response;
    }
}
