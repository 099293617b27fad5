/*
 * Declares the device page client; the three init overloads take a container and the three
 * initWithWeb overloads take a view, each shorter one taking the same arguments without useCache,
 * then without pushMessage. The reload overloads change the bean, the push message, or both.
 */
package me.welvelor.sdk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.web.HekrWebInterface;
import me.welvelor.sdk.web.WebControlType;

/**
 * A device page: set up in a container (a new web view) or on a given web view, loaded, reloaded,
 * told of the app's results (scan, fingerprint, back key, photo), and reset or destroyed.
 */
public interface IHekrWebClient {
    /**
     * View is the common type of the Crosswalk and the system web view, so either can be passed
     * here and returned by getWebView.
     */
    void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean);

    void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean, String pushMessage);

    void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean, String pushMessage, boolean useCache);

    void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean);

    void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean, String pushMessage);

    void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean, String pushMessage, boolean useCache);

    void setWebActionListener(HekrWebActionListener listener);

    void load();

    void reload(String pushMessage);

    void reload(HekrWebBean webBean);

    void reload(HekrWebBean webBean, String pushMessage);

    void refresh();

    void putExtraMessages(Map<String, Object> extraMessages);

    Map<String, Object> getExtraMessages();

    void useCache(boolean useCache);

    void setControlType(WebControlType controlType);

    HekrWebBean getHekrWebBean();

    boolean hasInitialized();

    void setRunVirtual(boolean runVirtual);

    boolean getRunVirtual();

    /**
     * Takes the three values Android hands to an activity's onActivityResult, so the host activity
     * can pass them on unchanged.
     */
    void notifyActivityResult(int requestCode, int resultCode, Intent data);

    void notifyFingerPrintResult(boolean result);

    void notifyBackPressed();

    void notifyPhoto(String key, String image);

    void reset();

    void destroy();

    View getWebView();
}
