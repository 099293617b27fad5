/*
 * Sends each HttpRequest through one shared AsyncHttpClient. It copies the request's headers into
 * Header objects and adapts the library's success and failure callbacks to the request's
 * HttpResponse, with the headers turned into a map. GET goes through client.get with no
 * parameters; any other method is sent as a POST whose body is labelled application/json.
 */
package me.welvelor.sdk.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * The SDK's {@link IHttpClient}, over android-async-http.
 */
public class HekrHttpClient implements IHttpClient {
    private final Context context;
    /**
     * One AsyncHttpClient is reused for every request, so all requests share its settings.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public HekrHttpClient(Context context) {
        this.context = context;
    }

    @Override
    public void add(final HttpRequest request) {
        Header[] headers = new Header[request.getHeaders().size()];
        int i = 0;
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            headers[i++] = new BasicHeader(header.getKey(), header.getValue());
        }
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // A null body becomes an empty array, so the response never sees null. Failures
                // are handled the same way, and a request that never connected arrives with status
                // 0.
                request.getResponse().onSuccess(statusCode, toMap(headers), body == null ? new byte[0] : body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                request.getResponse().onError(statusCode, toMap(headers), body == null ? new byte[0] : body);
            }
        };
        if ("GET".equals(request.getMethod())) {
            client.get(context, request.getUrl(), headers, null, handler);
        } else {
            client.post(context, request.getUrl(), headers, new ByteArrayEntity(request.getBody()), "application/json", handler);
        }
    }

    /**
     * A later header with the same name overwrites an earlier one in the map, and a null header
     * array gives an empty map.
     */
    private static Map<String, String> toMap(Header[] headers) {
        Map<String, String> map = new HashMap<>();
        if (headers != null) {
            for (Header header : headers) {
                map.put(header.getName(), header.getValue());
            }
        }
        return map;
    }
}
