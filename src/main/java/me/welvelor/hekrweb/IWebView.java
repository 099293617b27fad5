/*
 * Lets callers treat both web view types alike: context, URL loading, client.
 */
package me.welvelor.hekrweb;

import android.content.Context;

import me.welvelor.sdk.IHekrWebClient;

public interface IWebView {

    Context getContext();

    void loadUrl(String url);

    IHekrWebClient getHekrWebClient();

}
