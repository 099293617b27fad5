package me.welvelor.sdk.http;

import java.nio.charset.Charset;

/**
 * A POST whose body is JSON (an org.json object or array).
 */
public class PostRequest extends HttpRequest {
    public PostRequest(String url, Object json, HttpResponse response) {
        // Encoded as UTF-8 from toString; a null json throws here.
        super("POST", url, json.toString().getBytes(Charset.forName("UTF-8")), response);
    }
}
