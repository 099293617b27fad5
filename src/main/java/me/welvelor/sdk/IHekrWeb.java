package me.welvelor.sdk;

import android.content.Context;

import java.util.List;

import me.welvelor.sdk.entity.HekrWebBean;

/**
 * The device page library: page clients on the Crosswalk or the system web view, a builder, and
 * caching of pages ahead.
 */
public interface IHekrWeb {
    /**
     * A page client on the Crosswalk web view; the next one uses the system web view.
     */
    IHekrWebClient createWebClient();

    IHekrWebClient createChromiumClient();

    IHekrWebBuilder getWebBuilder();

    /** Downloads the pages of these devices in the background. */
    void cachePageBackground(Context context, List<HekrWebBean> webBeans);
}
