/*
 * Sends the SDK's token-authenticated HTTP requests and recovers once from an expired token. Each
 * public method picks a verb and funnels into the nine-argument hekr_http. That method fails fast
 * with TOKEN_TIME_OUT and logs the user out when no token is stored, or fails with
 * NETWORK_TIME_OUT when no network is active. Otherwise it issues the request through BaseHttpUtil
 * with an AsyncHttpHandlerWithTokenTimeOut that holds a ReloadListener able to repeat the request.
 * When a failure signals an expired token, the handler refreshes the token and replays the request
 * with a handler that has no ReloadListener, so each call is retried at most once.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.litesuits.common.assist.Toastor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.atomic.AtomicReference;

import me.welvelor.hekrsdk.R;
import me.welvelor.hekrsdk.action.GetHekrDataWithTokenListener;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.event.LogoutEvent;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.http.HekrRawCallback;

import org.greenrobot.eventbus.EventBus;

public class HekrHttpUtil {
    private static final String TAG = "HekrHttpUtil";
    /**
     * Verb selectors for the switch in hekr_http; any other value fails the call with
     * UNKNOWN_ERROR and sends nothing.
     */
    private static final int HTTP_GET = 0;
    private static final int HTTP_POST = 1;
    private static final int HTTP_PUT = 2;
    private static final int HTTP_PATCH = 3;
    private static final int HTTP_DELETE = 4;
    private static final int HTTP_POST_FILE = 5;
    /**
     * Filled lazily by the first logout and reused by every later one, because compareAndSet keeps
     * the first Toastor stored.
     */
    private static AtomicReference<Toastor> toastor = new AtomicReference<>();

    public HekrHttpUtil() {
    }

    /**
     * Escapes GET parameters by default; the overload below lets the caller turn URL encoding off
     * for a single request.
     */
    public static void getDataReFreshToken(Context context, String tag, String url, Header[] headers, GetHekrDataWithTokenListener getHekrDataListener) {
        hekr_http(HTTP_GET, context, tag, true, url, headers, null, null, getHekrDataListener);
    }

    public static void getDataReFreshToken(Context context, String tag, boolean shouldEscapeGETParam, String url, Header[] headers, GetHekrDataWithTokenListener getHekrDataListener) {
        hekr_http(HTTP_GET, context, tag, shouldEscapeGETParam, url, headers, null, null, getHekrDataListener);
    }

    public static void postDataReFreshToken(Context context, String tag, String url, Header[] headers, String json, GetHekrDataWithTokenListener getHekrDataListener) {
        hekr_http(HTTP_POST, context, tag, true, url, headers, json, null, getHekrDataListener);
    }

    public static void deleteDataReFreshToken(Context ctx, String tag, String url, Header[] headers, GetHekrDataWithTokenListener listener) {
        hekr_http(HTTP_DELETE, ctx, tag, true, url, headers, null, null, listener);
    }

    public static void patchDataToken(Context context, String tag, String url, Header[] headers, String json, GetHekrDataWithTokenListener getHekrDataListener) {
        hekr_http(HTTP_PATCH, context, tag, true, url, headers, json, null, getHekrDataListener);
    }

    public static void putDataRefreshToken(Context context, String tag, String url, Header[] headers, String json, GetHekrDataWithTokenListener getHekrDataListener) {
        hekr_http(HTTP_PUT, context, tag, true, url, headers, json, null, getHekrDataListener);
    }

    /**
     * File uploads send no extra headers and always keep URL encoding on, via the seven-argument
     * hekr_http.
     */
    public static void postFileReFreshToken(Context context, String tag, String url, RequestParams requestParams, GetHekrDataWithTokenListener getHekrDataListener) {
        hekr_http(HTTP_POST_FILE, context, tag, url, null, requestParams, getHekrDataListener);
    }

    /**
     * An empty body becomes null rather than "", so a successful reply with no body reaches
     * getDataSuccess as null.
     */
    private static String byte2Str(byte[] bytes) {
        if (bytes != null && bytes.length != 0) {
            return new String(bytes);
        } else {
            return null;
        }
    }

    /**
     * Ends the session. It cancels every pending request on the client before clearing the user
     * through HekrUserAction, then posts LogoutEvent(true) for subscribers. The Toastor is built
     * on the application context so the stored instance does not keep the caller's Context.
     */
    private static void logout(Context context) {
        BaseHttpUtil.getClient().cancelAllRequests(true);
        toastor.compareAndSet(null, new Toastor(context.getApplicationContext()));
        toastor.get().showSingleLongToast(context.getString(R.string.hekrSDK_Token_expired));
        HekrUserAction.getInstance(context).userLogout();
        EventBus.getDefault().post(new LogoutEvent(true));
    }

    private static void hekr_http(int whichHttp, Context context, String tag, String url, String json, RequestParams requestParams, GetHekrDataWithTokenListener getHekrDataListener) {
        hekr_http(whichHttp, context, tag, true, url, null, json, requestParams, getHekrDataListener);
    }

    /**
     * The token is read once here and sent with the first attempt. Each reload() reads
     * Hekr.getHekrUser().getToken() again, so the replay carries the refreshed token.
     */
    private static void hekr_http(int whichHttp, final Context context, final String tag, boolean shouldEscapeGETParam, final String url, final Header[] headers, final String json, final RequestParams requestParams, final GetHekrDataWithTokenListener getHekrDataListener) {
        String token = Hekr.getHekrUser().getToken();
        if (!TextUtils.isEmpty(Hekr.getHekrUser().getToken())) {
            if (isConnected(context)) {
                // URL encoding is a setting on the client object and is set on every call here.
                // The reload paths do not set it again, so a replay uses whatever the client holds
                // when it runs.
                BaseHttpUtil.getClient().setURLEncodingEnabled(shouldEscapeGETParam);
                switch(whichHttp) {
                case HTTP_GET:
                    // The same pattern repeats for every verb below. The first handler gets the
                    // context and a ReloadListener, while the handler built inside reload() gets
                    // neither, which is what prevents a second refresh-and-retry.
                    BaseHttpUtil.getDataToken(context, tag, token, url, headers, new AsyncHttpHandlerWithTokenTimeOut(context, url, getHekrDataListener, new ReloadListener() {
                        public void reload() {
                            BaseHttpUtil.getDataToken(context, tag, Hekr.getHekrUser().getToken(), url, headers, new AsyncHttpHandlerWithTokenTimeOut(url, getHekrDataListener));
                        }
                    }));
                    break;
                case HTTP_POST:
                    BaseHttpUtil.postDataToken(context, tag, token, url, headers, json, new AsyncHttpHandlerWithTokenTimeOut(context, url, getHekrDataListener, new ReloadListener() {
                        public void reload() {
                            BaseHttpUtil.postDataToken(context, tag, Hekr.getHekrUser().getToken(), url, headers, json, new AsyncHttpHandlerWithTokenTimeOut(url, getHekrDataListener));
                        }
                    }));
                    break;
                case HTTP_PUT:
                    BaseHttpUtil.putDataToken(context, tag, token, url, headers, json, new AsyncHttpHandlerWithTokenTimeOut(context, url, getHekrDataListener, new ReloadListener() {
                        public void reload() {
                            BaseHttpUtil.putDataToken(context, tag, Hekr.getHekrUser().getToken(), url, headers, json, new AsyncHttpHandlerWithTokenTimeOut(url, getHekrDataListener));
                        }
                    }));
                    break;
                case HTTP_PATCH:
                    BaseHttpUtil.patchDataToken(context, tag, token, url, headers, json, new AsyncHttpHandlerWithTokenTimeOut(context, url, getHekrDataListener, new ReloadListener() {
                        public void reload() {
                            BaseHttpUtil.patchDataToken(context, tag, Hekr.getHekrUser().getToken(), url, headers, json, new AsyncHttpHandlerWithTokenTimeOut(url, getHekrDataListener));
                        }
                    }));
                    break;
                case HTTP_DELETE:
                    BaseHttpUtil.deleteDataToken(context, tag, token, url, headers, new AsyncHttpHandlerWithTokenTimeOut(context, url, getHekrDataListener, new ReloadListener() {
                        public void reload() {
                            BaseHttpUtil.deleteDataToken(context, tag, Hekr.getHekrUser().getToken(), url, headers, new AsyncHttpHandlerWithTokenTimeOut(url, getHekrDataListener));
                        }
                    }));
                    break;
                case HTTP_POST_FILE:
                    BaseHttpUtil.postFileToken(context, tag, token, url, requestParams, new AsyncHttpHandlerWithTokenTimeOut(context, url, getHekrDataListener, new ReloadListener() {
                        public void reload() {
                            BaseHttpUtil.postFileToken(context, tag, Hekr.getHekrUser().getToken(), url, requestParams, new AsyncHttpHandlerWithTokenTimeOut(url, getHekrDataListener));
                        }
                    }));
                    break;
                default:
                    // Reached only by a whichHttp value outside the six constants; the listener is
                    // told UNKNOWN_ERROR.
                    getHekrDataListener.getDataFail(ConstantsUtil.ErrorCode.UNKNOWN_ERROR);
                }
            } else {
                Log.fe("HEKR_SDK_ERROR", url + "\n" + "Network is not available" + "--" + "2");
                getHekrDataListener.getDataFail(ConstantsUtil.ErrorCode.NETWORK_TIME_OUT);
            }
        } else {
            // With no token there is nothing to refresh, so the caller is failed with
            // TOKEN_TIME_OUT first, and logout then cancels requests and clears the user.
            getHekrDataListener.getDataFail(ConstantsUtil.ErrorCode.TOKEN_TIME_OUT);
            Log.fe("HEKR_SDK_ERROR", "Token or url is null\ntoken:" + Hekr.getHekrUser().getToken() + "url\n" + url);
            logout(context);
        }

    }

    /**
     * Counts a network as available while it is still connecting. A missing ConnectivityManager
     * counts as offline, which fails the call with NETWORK_TIME_OUT.
     */
    private static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        }
    }

    /**
     * Replays the original request with a fresh token; only the first-attempt handler holds one.
     */
    private interface ReloadListener {
        void reload();
    }

    /**
     * Bridges the async client's callbacks to GetHekrDataWithTokenListener. context and
     * reloadListener are set only by the four-argument constructor and stay null in the retry
     * handler.
     */
    private static class AsyncHttpHandlerWithTokenTimeOut extends AsyncHttpResponseHandler {
        private Context context;
        private ReloadListener reloadListener;
        private GetHekrDataWithTokenListener getHekrDataListener;
        private String url;

        public AsyncHttpHandlerWithTokenTimeOut(Context context, String url, GetHekrDataWithTokenListener getHekrDataListener, ReloadListener reload) {
            this.context = context;
            this.getHekrDataListener = getHekrDataListener;
            this.url = url;
            this.reloadListener = reload;
        }

        /**
         * Constructor for the retry handler. Its context stays null, and the only use of context
         * is logout inside the refresh path, which this handler never takes because reloadListener
         * is null.
         */
        public AsyncHttpHandlerWithTokenTimeOut(String url, GetHekrDataWithTokenListener getHekrDataListener) {
            this.getHekrDataListener = getHekrDataListener;
            this.url = url;
        }

        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String json = byte2Str(responseBody);
            this.getHekrDataListener.getDataSuccess(json);
        }

        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            this.getHekrDataListener.getDataProgress(bytesWritten, totalSize);
        }

        /**
         * Failures are sorted in a fixed order. A retry handler never refreshes. A first-attempt
         * handler refreshes only when getTimeOutFlag sees status 403 with a JSON "status" of 403.
         * Every other failure is mapped through getErrorCode with the URL as the log name. For
         * example, a 500 on the first attempt goes straight to getDataFail.
         */
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            if (this.reloadListener == null) {
                this.getHekrDataListener.getDataFail(HekrCodeUtil.getErrorCode(statusCode, errorResponse));
                Log.fe(TAG, "ReloadListener is null");
            } else if (HekrCodeUtil.getTimeOutFlag(statusCode, errorResponse)) {
                Log.fe(TAG, "Token is expired, refresh it through sdk");
                // The refresh runs asynchronously, and the original caller hears nothing until the
                // replayed request finishes or the refresh fails.
                Hekr.getHekrUser().refreshToken(new HekrRawCallback() {
                    @Override
                    public void onSuccess(int statusCode, byte[] responseBody) {
                        Log.fe(TAG, "Refresh token success");
                        // getToken() is called before reload(), so the listener hears about the
                        // new token before the replayed request is sent.
                        getHekrDataListener.getToken();
                        reloadListener.reload();
                    }

                    @Override
                    public void onError(int statusCode, byte[] errorResponse) {
                        Log.fe(TAG, "Refresh token error");
                        int errorCode = HekrCodeUtil.getErrorCode("Refresh token", statusCode, errorResponse);
                        // A refresh error without a body (no answer) keeps the session and fails
                        // the call with the mapped code.
                        if (errorResponse != null && errorResponse.length > 0) {
                            // With a body present, any mapped code other than 400016 ends the
                            // session, failing the call with TOKEN_TIME_OUT and then logging out.
                            // A code of 400016 keeps the session and fails with the raw HTTP
                            // status instead of the mapped code.
                            if (errorCode != 400016) {
                                Log.fe(TAG, "Error code is not 400016, it means that refresh token is expired");
                                getHekrDataListener.getDataFail(ConstantsUtil.ErrorCode.TOKEN_TIME_OUT);
                                logout(context);
                            } else {
                                Log.fe(TAG, "Error code is not 400016");
                                getHekrDataListener.getDataFail(statusCode);
                            }

                        } else {
                            getHekrDataListener.getDataFail(errorCode);
                        }
                    }
                });
            } else {
                // Non-expiry failures on the first attempt are reported with the mapped code, and
                // the URL appears in getErrorCode's log lines.
                this.getHekrDataListener.getDataFail(HekrCodeUtil.getErrorCode(this.url, statusCode, errorResponse));
            }

        }
    }
}
