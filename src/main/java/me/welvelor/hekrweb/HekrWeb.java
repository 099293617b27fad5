/*
 * Implements the SDK web interface as a factory: each call returns a new XWalkWebClient,
 * ChromiumWebClient or HekrWebBuilder, and background caching hands the given beans to a PageDisk.
 */
package me.welvelor.hekrweb;

import android.content.Context;

import java.util.List;

import me.welvelor.sdk.IHekrWeb;
import me.welvelor.sdk.IHekrWebBuilder;
import me.welvelor.sdk.IHekrWebClient;
import me.welvelor.sdk.entity.HekrWebBean;

public class HekrWeb implements IHekrWeb {


    @Override
    public IHekrWebClient createWebClient() {
        return new XWalkWebClient();
    }

    @Override
    public IHekrWebClient createChromiumClient() {
        return new ChromiumWebClient();
    }

    @Override
    public IHekrWebBuilder getWebBuilder() {
        return new HekrWebBuilder();
    }

    @Override
    public void cachePageBackground(Context context, List<HekrWebBean> webBeans) {
        // A new PageDisk is built on every call; none is kept between calls.
        PageDisk pageDisk = new PageDisk(context);
        pageDisk.cache(webBeans);
    }
}
