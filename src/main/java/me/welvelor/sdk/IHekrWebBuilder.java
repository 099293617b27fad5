package me.welvelor.sdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.web.HekrWebInterface;

/**
 * Builds a device page client: the screen, a container for a new web view or a web view, the
 * page's bean, an optional push message, caching, a listener and extra messages.
 */
public interface IHekrWebBuilder {
    /**
     * Each setter returns this builder, so calls chain up to one of the builds.
     */
    IHekrWebBuilder setWebInterface(HekrWebInterface webInterface);

    IHekrWebBuilder setViewGroup(ViewGroup container);

    IHekrWebBuilder setWebView(View view);

    IHekrWebBuilder setHekrWebBean(HekrWebBean hekrWebBean);

    IHekrWebBuilder setPushJsonMessage(String pushJsonMessage);

    IHekrWebBuilder setCache(Boolean enable);

    IHekrWebBuilder setHekrWebActionListener(HekrWebActionListener listener);

    IHekrWebBuilder putExtraMessages(Map<String, Object> extraMessages);

    /**
     * Builds the client on a Crosswalk web view; buildWithChromium uses the system web view
     * instead.
     */
    IHekrWebClient buildWithXWalk();

    IHekrWebClient buildWithChromium();
}
