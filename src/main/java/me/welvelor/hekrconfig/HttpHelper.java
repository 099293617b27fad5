/*
 * Wraps the SDK's IHttpClient to send GET requests and JSON POST requests, with an object or an
 * array body. Each request gets JSON Accept and Content-Type headers and a Bearer token from the
 * current Hekr user. Each method pairs the request with a response adapter that turns the raw body
 * into a String for an HttpDataResp. The headers are then attached and the request is queued with
 * iHttpClient.add. One shared instance is created lazily.
 */
package me.welvelor.hekrconfig;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.http.GetRequest;
import me.welvelor.sdk.http.HttpRequest;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.http.PostRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpHelper {


    private IHttpClient iHttpClient;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HttpHelper instance;

    private HttpHelper(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;

    }

    /**
     * Only the client passed on the first call is kept; later arguments are ignored.
     */
    public static HttpHelper getInstance(IHttpClient iHttpClient) {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null)
                    instance = new HttpHelper(iHttpClient);
            }
        }
        return instance;
    }


    /**
     * get
     *
     * @param url          url
     * @param httpDataResp callback
     */
    public void getRequest(String url, final HttpDataResp httpDataResp) {

        HttpRequest request = new GetRequest(url, new HttpResponse() {
            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                // new String(body) decodes with the platform default charset, which is UTF-8 on
                // Android.
                String data = new String(body);
                httpDataResp.success(code, data);
            }

            @Override
            public void onError(int code, Map<String, String> headers, byte[] body) {
                // Error bodies are decoded the same way and passed to fail with the status code.
                String data = new String(body);
                httpDataResp.fail(code, data);
            }
        });

        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        // The token is read on every request, so a changed token applies to the next one; concat
        // returns a CharSequence, hence toString.
        headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
        request.setHeaders(headers);
        iHttpClient.add(request);
    }

    /**
     * post
     *
     * @param url          url
     * @param jsonParams   jsonParams
     * @param httpDataResp callback
     */
    public void postRequest(String url, JSONObject jsonParams, final HttpDataResp httpDataResp) {
        // Sends the JSONObject as the request body.
        HttpRequest request = new PostRequest(url, jsonParams, new HttpResponse() {
            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                String data = new String(body);
                httpDataResp.success(code, data);
            }

            @Override
            public void onError(int code, Map<String, String> headers, byte[] body) {
                String data = new String(body);
                httpDataResp.fail(code, data);
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
        request.setHeaders(headers);
        iHttpClient.add(request);
    }


    /**
     * post
     *
     * @param url          url
     * @param jsonArray    jsonArray
     * @param httpDataResp callback
     */
    public void postRequest(String url, JSONArray jsonArray, final HttpDataResp httpDataResp) {
        // Same as the JSONObject version, but the body is a JSONArray.
        HttpRequest request = new PostRequest(url, jsonArray, new HttpResponse() {
            @Override
            public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                String data = new String(body);
                httpDataResp.success(code, data);
            }

            @Override
            public void onError(int code, Map<String, String> headers, byte[] body) {
                String data = new String(body);
                httpDataResp.fail(code, data);
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
        request.setHeaders(headers);
        iHttpClient.add(request);
    }


    /**
     * 回调
     */
    public interface HttpDataResp {
        /**
         * Gets the HTTP status code and the decoded response body.
         */
        void success(int code, String dataJson);

        /**
         * Gets the error status code and the decoded error body.
         */
        void fail(int code, String dataJson);
    }

}
