/*
 * Collects the settings for a page-backed web client, checks the required ones and builds either a
 * Crosswalk-based or a Chromium-based client from them. Setters only store values and return this
 * for chaining. A build method then creates a fresh client, hands it the optional listener and
 * extras, and initialises it either into a container or onto a supplied view. Each build call
 * makes a new client from the current fields, so one builder can be built more than once.
 */
package me.welvelor.hekrweb;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import me.welvelor.sdk.IHekrWebBuilder;
import me.welvelor.sdk.IHekrWebClient;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.web.HekrWebInterface;

class HekrWebBuilder implements IHekrWebBuilder {

    private HekrWebBean mHekrWebBean;
    private ViewGroup mContainer;
    private View mView;
    private String mPushJsonMessage;
    /**
     * Defaults to true, so a client built without calling setCache receives true for this
     * argument.
     */
    private Boolean mEnable = true;
    /**
     * Holds the caller's map reference as given, not a copy, so entries the caller adds before
     * building are present at build time.
     */
    private Map<String, Object> mExtras;
    private HekrWebInterface mWebInterface;
    private HekrWebActionListener mHekrWebActionListener;

    @Override
    public IHekrWebBuilder setWebInterface(HekrWebInterface webInterface) {
        mWebInterface = webInterface;
        return this;
    }

    @Override
    public IHekrWebBuilder setViewGroup(ViewGroup container) {
        mContainer = container;
        return this;
    }

    @Override
    public IHekrWebBuilder setWebView(View view) {
        mView = view;
        return this;
    }

    @Override
    public IHekrWebBuilder setHekrWebBean(HekrWebBean hekrWebBean) {
        mHekrWebBean = hekrWebBean;
        return this;
    }

    @Override
    public IHekrWebBuilder setPushJsonMessage(String pushJsonMessage) {
        mPushJsonMessage = pushJsonMessage;
        return this;
    }

    @Override
    public IHekrWebBuilder setCache(Boolean enable) {
        mEnable = enable;
        return this;
    }

    @Override
    public IHekrWebBuilder setHekrWebActionListener(HekrWebActionListener hekrWebActionListener) {
        mHekrWebActionListener = hekrWebActionListener;
        return this;
    }

    @Override
    public IHekrWebBuilder putExtraMessages(Map<String, Object> extraMessages) {
        mExtras = extraMessages;
        return this;
    }

    @Override
    public IHekrWebClient buildWithXWalk() {

        // Checks run in this order, so when several fields are missing the message names the
        // interface first; either a container or a view is enough, but the bean is always
        // required.
        if (mWebInterface == null)
            throw new NullPointerException("HekrWebInterface can not be null");
        if (mContainer == null && mView == null)
            throw new NullPointerException("Container or View can not be null");
        if (mHekrWebBean == null)
            throw new NullPointerException("HekrWebBean can not be null");

        XWalkWebClient xWalkWebClient = new XWalkWebClient();

        // The listener and extras are handed over before init, so they are already set when init
        // or initWithWeb runs.
        if(mHekrWebActionListener != null){
            xWalkWebClient.setWebActionListener(mHekrWebActionListener);
        }

        if (mExtras != null) {
            xWalkWebClient.putExtraMessages(mExtras);
        }

        // When both a container and a view were set, the container wins and the view is ignored;
        // the else-if branch runs only when the view alone was given.
        if (mContainer != null) {
            xWalkWebClient.init(mWebInterface, mContainer, mHekrWebBean, mPushJsonMessage, mEnable);
        } else if (mView != null) {
            xWalkWebClient.initWithWeb(mWebInterface, mView, mHekrWebBean, mPushJsonMessage, mEnable);
        }

        return xWalkWebClient;
    }

    @Override
    public IHekrWebClient buildWithChromium() {

        // Same checks in the same order as buildWithXWalk; only the type of the created client
        // differs.
        if (mWebInterface == null)
            throw new NullPointerException("HekrWebInterface can not be null");
        if (mContainer == null && mView == null)
            throw new NullPointerException("Container or View can not be null");
        if (mHekrWebBean == null)
            throw new NullPointerException("HekrWebBean can not be null");

        ChromiumWebClient chromiumWebClient = new ChromiumWebClient();

        if(mHekrWebActionListener != null){
            chromiumWebClient.setWebActionListener(mHekrWebActionListener);
        }

        if (mExtras != null) {
            chromiumWebClient.putExtraMessages(mExtras);
        }

        if (mContainer != null) {
            chromiumWebClient.init(mWebInterface, mContainer, mHekrWebBean, mPushJsonMessage, mEnable);
        } else if (mView != null) {
            chromiumWebClient.initWithWeb(mWebInterface, mView, mHekrWebBean, mPushJsonMessage, mEnable);
        }

        return chromiumWebClient;

    }
}
