package me.welvelor.sdk.http;

import java.util.Map;

/**
 * Answer of an {@link HttpRequest}: 2xx statuses reach onSuccess, the others, and failures to
 * connect (status 0, empty body), onError.
 */
public interface HttpResponse {
    /**
     * HekrHttpClient never passes a null body or header map.
     */
    void onSuccess(int code, Map<String, String> headers, byte[] body);

    void onError(int code, Map<String, String> headers, byte[] body);
}
