/*
 * Sends every cloud request through one static AsyncHttpClient. Each verb method first builds the
 * header array with headers(). Bodies pass through entity(), which turns a null body into an empty
 * one. The returned RequestHandle goes to tag(), so the request can later be cancelled by tag.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * The app's one HTTP client and its calls to the cloud: each carries the access token (if given)
 * as a bearer Authorization header and the tag that cancels it; JSON bodies are sent as
 * application/json.
 */
public class BaseHttpUtil {
    private static final String JSON = "application/json";
    /**
     * Shared by all calls. Any setting changed through getClient(), such as a timeout, applies to
     * every request sent afterwards.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return client;
    }

    public static void getDataToken(Context context, String tag, String token, String url, Header[] headers, ResponseHandlerInterface handler) {
        tag(client.get(context, url, headers(token, headers), null, handler), tag);
    }

    public static void postDataToken(Context context, String tag, String token, String url, Header[] headers, String json, ResponseHandlerInterface handler) {
        tag(client.post(context, url, headers(token, headers), entity(json), JSON, handler), tag);
    }

    public static void putDataToken(Context context, String tag, String token, String url, Header[] headers, String json, ResponseHandlerInterface handler) {
        tag(client.put(context, url, headers(token, headers), entity(json), JSON, handler), tag);
    }

    public static void patchDataToken(Context context, String tag, String token, String url, Header[] headers, String json, ResponseHandlerInterface handler) {
        tag(client.patch(context, url, headers(token, headers), entity(json), JSON, handler), tag);
    }

    public static void deleteDataToken(Context context, String tag, String token, String url, Header[] headers, ResponseHandlerInterface handler) {
        // DELETE sends no body; only the headers are built.
        tag(client.delete(context, url, headers(token, headers), handler), tag);
    }

    /**
     * A multipart POST of the params (files among them).
     */
    public static void postFileToken(Context context, String tag, String token, String url, RequestParams params, ResponseHandlerInterface handler) {
        // No content type is passed here, so the params decide the body's encoding. No caller
        // headers are added, only Authorization and Accept.
        tag(client.post(context, url, headers(token, null), params, null, handler), tag);
    }

    private static Header[] headers(String token, Header[] headers) {
        List<Header> all = new ArrayList<>();
        if (headers != null) {
            // Caller headers go first, in their given order. For headers [X] and token "t" the
            // result is [X, Authorization: Bearer t, Accept: application/json].
            all.addAll(Arrays.asList(headers));
        }
        // A null or empty token adds no Authorization header, so the request goes out without
        // credentials.
        if (!TextUtils.isEmpty(token)) {
            all.add(new BasicHeader("Authorization", "Bearer " + token));
        }
        // Always appended, even when the caller already passed an Accept header, so such a request
        // carries two.
        all.add(new BasicHeader("Accept", JSON));
        return all.toArray(new Header[all.size()]);
    }

    private static StringEntity entity(String json) {
        // A null json becomes an empty UTF-8 body rather than an exception, so POST, PUT and PATCH
        // always send an entity.
        return new StringEntity(json == null ? "" : json, Charset.forName("UTF-8"));
    }

    private static void tag(RequestHandle handle, String tag) {
        // With a null tag the handle is left untagged and cannot be cancelled by tag.
        if (tag != null) {
            handle.setTag(tag);
        }
    }
}
