package me.welvelor.hekrweb;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.utils.LogUtil;
import me.welvelor.sdk.utils.NetworkUtil;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

/**
 * Loads pages one at a time in a hidden Crosswalk view with normal caching, so their resources are
 * fetched ahead of use.
 */
class PageCache {

    private static final String TAG = "PageCache";
    /**
     * Static, so a URL is loaded at most once per process across all instances. A URL is added
     * when its load starts, so a failed load is never retried.
     */
    private static final Set<String> mPages = new HashSet<>();
    private List<HekrWebBean> mCacheQueue;
    private Context mContext;
    private XWalkView mXWalkView;
    /** The item whose page is loading: the next starts only when it has loaded and is removed. */
    private HekrWebBean mLoading;

    PageCache(Context context) {
        mContext = context;
        mCacheQueue = new ArrayList<>();
    }

    public synchronized void cache(List<HekrWebBean> hekrWebBeans) {
        for (HekrWebBean hekrWebBean : hekrWebBeans) {
            String url = hekrWebBean.getH5Url();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Duplicates within one list are still queued; loadNext drops the later copies.
            if (mPages.contains(url)) {
                continue;
            }
            mCacheQueue.add(hekrWebBean);
        }

        if (mCacheQueue.size() > 0) {
            // The view is created only when there is work, and loadNext destroys it once the queue
            // empties.
            if (mXWalkView == null) {
                mXWalkView = new HekrXWalkView(mContext);
                mXWalkView.setResourceClient(new HekrResourceClient(mXWalkView));
                mXWalkView.getSettings().setCacheMode(XWalkSettings.LOAD_DEFAULT);
            }
            // A load in progress advances the queue itself through onLoadFinished.
            if (mLoading == null) {
                loadNext();
            }
        }
    }

    private synchronized void loadNext() {
        if (mCacheQueue.size() == 0) {
            mLoading = null;
            if (mXWalkView != null) {
                mXWalkView.onDestroy();
                mXWalkView = null;
            }
            return;
        }

        // Takes the last item, so the most recently queued page loads first.
        mLoading = mCacheQueue.get(mCacheQueue.size() - 1);
        String url = mLoading.getH5Url();

        boolean connected = NetworkUtil.isConnected(mContext);
        boolean contained = mPages.contains(url);

        // With no network, every queued item is discarded, not kept for later. Each skip recurses
        // once.
        if (!connected || contained || TextUtils.isEmpty(url)) {
            mCacheQueue.remove(mCacheQueue.size() - 1);
            loadNext();
            return;
        }
        mXWalkView.loadUrl(url);
        mPages.add(url);
    }

    private class HekrResourceClient extends XWalkResourceClient {

        HekrResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            LogUtil.d(TAG, "OnPageStarted, URL: " + url);
            super.onLoadStarted(view, url);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            LogUtil.d(TAG, "OnPageFinished, URL: " + url);
            super.onLoadFinished(view, url);
            removeAndNext();
        }
    }

    /**
     * The size check ignores a finish event that arrives after the queue has emptied.
     */
    private synchronized void removeAndNext() {
        if (mCacheQueue.size() > 0) {
            mCacheQueue.remove(mLoading);
            loadNext();
        }
    }
}
