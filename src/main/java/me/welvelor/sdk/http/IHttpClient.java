package me.welvelor.sdk.http;

/**
 * HekrHttpClient implements it; IHekrConfig.setHttp takes any implementation.
 */
public interface IHttpClient {
    /**
     * Sends the request in the background; its answer reaches the request's response on the main
     * thread.
     */
    void add(HttpRequest request);
}
