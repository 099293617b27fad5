/*
 * Finds the device's local DNS resolver address by querying HTTP detection services and reports it
 * to a DNSListener. getLocalDNS cancels any earlier run, starts the AliDNSUrl lookup and arms a
 * 5-second timeout on mHandler. That lookup fetches a detection URL and reads content.ldns from
 * it; on any failure or empty answer it falls back to the NeteaseDNSUrl page, whose iframe page is
 * scraped for the address. The hasCallback flag is the guard they share: the first outcome, a
 * timeout or cancelLocalDNS sets it, and each response handler returns early once it is set, so
 * late responses are dropped.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welvelor.hekrsdk.util.BaseHttpUtil;
import me.welvelor.hekrsdk.util.Log;

import org.json.JSONObject;

public class LocalDNSUtil {

    /**
     * This is also the request tag. Every request here is tagged with it, so cancelRequestsByTAG
     * stops all in-flight requests carrying it at once.
     */
    private static final String TAG = "LocalDNSUtil";
    private Context context;
    /**
     * True once the current run has delivered an outcome, timed out or been cancelled. Every
     * response handler checks it first, and getLocalDNS resets it to false.
     */
    private boolean hasCallback;
    /** The detection services; the settings hekr.dns.ali and hekr.dns.netease put others in their place. */
    private static final String AliDNSUrl = System.getProperty("hekr.dns.ali", "https://cdn.dns-detect.alicdn.com/api/cdnDetectHttps?method=createDetectHttps");
    private static final String NeteaseDNSUrl = System.getProperty("hekr.dns.netease", "https://nstool.netease.com/");

    /**
     * new Handler() binds to the constructing thread's Looper and needs one, so the timeout runs
     * on that thread. removeCallbacksAndMessages(null) clears the pending timeout.
     */
    private Handler mHandler;

    public LocalDNSUtil(Context context) {
        hasCallback = false;
        this.context = context;
        mHandler = new Handler();
    }

    /**
     * Order matters here. The flag is reset, then old requests and the old timeout are cleared so
     * a previous run cannot report into this one, and only then does a new lookup start with a
     * fresh timeout. Calling it again restarts from scratch.
     */
    public void getLocalDNS(final LocalDNSUtil.DNSListener listener) {
        hasCallback = false;
        BaseHttpUtil.getClient().cancelRequestsByTAG(TAG, true);
        mHandler.removeCallbacksAndMessages(null);
        getAliDNS(listener);

        // After 5000 ms with no outcome, the pending requests are cancelled and the listener gets
        // onGetDNSFail with an empty message. Nothing in the chain re-arms the timeout, so this
        // one bound covers the fallback service too.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseHttpUtil.getClient().cancelRequestsByTAG(TAG, true);
                hasCallback = true;
                if (listener != null) {
                    listener.onGetDNSFail("");
                }
            }
        }, 5000);
    }

    /**
     * Ends the run without notifying the listener. The timeout is removed and later responses see
     * hasCallback and return.
     */
    public void cancelLocalDNS() {
        hasCallback = true;
        BaseHttpUtil.getClient().cancelRequestsByTAG(TAG, true);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A two-step lookup: the first response is JSON whose content string is a URL to fetch next,
     * and that second response's content.ldns holds the address. Each failure falls back to
     * getNeteaseDNS instead of ending the run: an HTTP error, a missing key, a parse exception, or
     * an exception thrown while starting a request.
     */
    private void getAliDNS(final LocalDNSUtil.DNSListener listener) {
        Log.d(TAG, "start getting ali dns");
        try {
            BaseHttpUtil.getClient().get(context, AliDNSUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (hasCallback) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(new String(responseBody));
                        if (jsonObject.has("content")) {
                            String cdnUrl = jsonObject.getString("content");
                            BaseHttpUtil.getClient().get(context, cdnUrl, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // Like the other handlers, a late answer (after the timeout
                                    // or a cancel) reaches no one.
                                    if (hasCallback) {
                                        return;
                                    }
                                    try {
                                        String dns = "";
                                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(new String(responseBody));

                                        if (jsonObject.has("content")) {
                                            JSONObject json = jsonObject.getJSONObject("content");
                                            if (json.has("ldns")) {
                                                dns = json.getString("ldns");
                                            }
                                        }

                                        Log.d(TAG, "Get DNS from Ali: " + dns);

                                        // Only a non-empty ldns counts as success. The timeout is
                                        // removed before the flag is set, so it cannot also report
                                        // a failure.
                                        if (!TextUtils.isEmpty(dns)) {
                                            mHandler.removeCallbacksAndMessages(null);
                                            hasCallback = true;
                                            if (listener != null) {
                                                listener.onGetDNSSuccess(dns);
                                            }
                                        } else {
                                            // An ldns that is missing or blank is treated like an
                                            // error and handed to the fallback service.
                                            getNeteaseDNS(listener);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        getNeteaseDNS(listener);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    if (hasCallback) {
                                        return;
                                    }
                                    getNeteaseDNS(listener);
                                }
                            }).setTag(TAG);
                        } else {
                            getNeteaseDNS(listener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getNeteaseDNS(listener);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (hasCallback) {
                        return;
                    }
                    getNeteaseDNS(listener);
                }
            }).setTag(TAG);
        } catch (Exception e) {
            e.printStackTrace();
            getNeteaseDNS(listener);
        }
    }

    /**
     * This is the last resort: unlike getAliDNS, each failure here ends the run with
     * onGetDNSFail(""). The page is decoded as GBK, the first single-quoted iframe src is fetched,
     * and that page is searched for the address text.
     */
    private void getNeteaseDNS(final LocalDNSUtil.DNSListener listener) {
        Log.d(TAG, "start getting netease dns");
        BaseHttpUtil.getClient().get(context, NeteaseDNSUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (hasCallback) {
                    return;
                }
                try {
                    String result = new String(responseBody, "GBK");
                    // The lazy group stops at the first closing quote, so <iframe src='x'> yields
                    // x. No match gives an empty string.
                    String iframeUrl = getSub(result, "<iframe src='(.*?)'");
                    if (!TextUtils.isEmpty(iframeUrl)) {
                        BaseHttpUtil.getClient().get(context, iframeUrl, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                if (hasCallback) {
                                    return;
                                }
                                try {
                                    String result = new String(responseBody, "GBK");
                                    String dns = "";
                                    // The Chinese label is tried first, then the English one. Each
                                    // captures up to the next space, so the address must be
                                    // followed by a space to match.
                                    String regex = "您的DNS地址信息: (.*?) ";
                                    String dns1 = getSub(result, regex);
                                    regex = "Your Local DNS Server: (.*?) ";
                                    String dns2 = getSub(result, regex);
                                    if (!TextUtils.isEmpty(dns1)) {
                                        dns = dns1;
                                    } else if (!TextUtils.isEmpty(dns2)) {
                                        dns = dns2;
                                    }

                                    // Any page that parses ends the run, even one without an
                                    // address. In that case the outcome is a failure with an empty
                                    // message.
                                    mHandler.removeCallbacksAndMessages(null);
                                    hasCallback = true;

                                    Log.d(TAG, "Get DNS from Netease: " + dns);

                                    if (!TextUtils.isEmpty(dns)) {
                                        if (listener != null) {
                                            listener.onGetDNSSuccess(dns);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onGetDNSFail("");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mHandler.removeCallbacksAndMessages(null);
                                    hasCallback = true;
                                    if (listener != null) {
                                        listener.onGetDNSFail("");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                if (hasCallback) {
                                    return;
                                }
                                mHandler.removeCallbacksAndMessages(null);
                                hasCallback = true;
                                if (listener != null) {
                                    listener.onGetDNSFail("");
                                }
                            }
                        }).setTag(TAG);
                    } else {
                        // A page without an iframe src ends the run as a failure, since there is
                        // nothing further to fetch.
                        mHandler.removeCallbacksAndMessages(null);
                        hasCallback = true;
                        if (listener != null) {
                            listener.onGetDNSFail("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.removeCallbacksAndMessages(null);
                    hasCallback = true;
                    if (listener != null) {
                        listener.onGetDNSFail("");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (hasCallback) {
                    return;
                }
                mHandler.removeCallbacksAndMessages(null);
                hasCallback = true;
                if (listener != null) {
                    listener.onGetDNSFail("");
                }
            }
        }).setTag(TAG);
    }

    /**
     * Receives a run's outcome. Each call site checks the listener for null, and every
     * onGetDNSFail call shown passes an empty string.
     */
    public interface DNSListener {
        void onGetDNSSuccess(String DNSAddress);

        void onGetDNSFail(String error);
    }

    /**
     * Returns capture group 1 of the first match, so the regex needs at least one group. No match,
     * a regex that fails to compile, or a regex without a group all yield "". Callers therefore
     * only test for emptiness.
     */
    private static String getSub(String s, String regex) {
        try {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(s);
            if (matcher.find()) {
                return matcher.group(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
