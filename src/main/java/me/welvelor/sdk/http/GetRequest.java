/*
 * A GET request with a fixed method and a null body.
 */
package me.welvelor.sdk.http;

public class GetRequest extends HttpRequest {
    public GetRequest(String url, HttpResponse response) {
        super("GET", url, null, response);
    }
}
