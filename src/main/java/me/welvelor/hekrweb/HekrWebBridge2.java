/*
 * Event-based bridge: the page calls individual JavascriptInterface methods, and Java answers by
 * dispatching DOM CustomEvents. Query methods such as getUser, getDevice and getNetwork return a
 * JSON string directly, built from SDK state and the client's HekrWebBean. Action methods such as
 * send, open and takePhoto wrap their arguments as a string and pass it, with a fixed handler
 * name, to _handleMessageFromJs, which runs the registered handler on the main thread. Replies and
 * callHandler sends both go through _dispatchMessage, which posts a javascript: URL. That URL
 * fires an event named after the target, with the data run through JSON.parse as the event detail.
 */
package me.welvelor.hekrweb;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import me.welvelor.hekrweb.utils.BridgeUtil;
import me.welvelor.sdk.CloudDomainType;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.DeviceType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.IHekrDeviceClient;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.monitor.NetType;
import me.welvelor.sdk.utils.AppIdUtil;
import me.welvelor.sdk.utils.HekrLanguageUtil;
import me.welvelor.sdk.utils.LogUtil;
import me.welvelor.sdk.utils.MessageCounter;
import me.welvelor.sdk.utils.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@NBSInstrumented
class HekrWebBridge2 implements Serializable, IHekrWebBridge {
    private static final long serialVersionUID = -6104743252737638559L;
    private static final String TAG = HekrWebBridge2.class.getSimpleName();
    /**
     * Main-thread handler; handler calls and loadUrl are posted to it.
     */
    private Handler mHandler;
    /**
     * Web view that receives the events. It also supplies the context and the HekrWebBean used by
     * the query methods.
     */
    private IWebView mWebView;
    private BridgeHandler mMessageHandler;
    /**
     * Handlers keyed by the fixed names the action methods pass, such as send, open, photo or
     * jump.
     */
    private Map<String, BridgeHandler> mMessageHandlers;

    HekrWebBridge2(Context context, IWebView webView, BridgeHandler handler) {
        mHandler = new Handler(context.getMainLooper());
        mWebView = webView;
        mMessageHandler = handler;
        mMessageHandlers = new HashMap<>();
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mMessageHandlers.put(handlerName, handler);
    }

    /**
     * Replies to a page action. Null data sends nothing; otherwise the value's toString becomes
     * the event detail.
     */
    private void _callbackJs(String handlerName, Object data) {
        if (null == data) {
            return;
        }
        _dispatchMessage(handlerName, data.toString());
    }

    /**
     * Null data sends nothing, so no event fires.
     */
    private void _sendData(String handlerName, Object data) {
        if (null == data) {
            return;
        }
        String text = data.toString();
        LogUtil.d(TAG, "Send data to Js2: " + text);
        _dispatchMessage(handlerName, text);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, BridgeCallback callback) {
        _sendData(handlerName, data);
    }

    public void removeAllHandlers() {
        mMessageHandlers.clear();
    }

    /**
     * callbackId here is not an id but the name of the event any reply fires, for example
     * notifyDevEvent for send. A CallbackJs is always created, even for an empty name.
     */
    private void _handleMessageFromJs(final String handlerName, String callbackId, final String data) {
        final BridgeHandler handler;
        if (null != handlerName) {
            handler = mMessageHandlers.get(handlerName);
            // An unregistered name drops the call without a reply.
            if (null == handler) {
                LogUtil.e(TAG, "No handler for " + handlerName);
                return;
            }
        } else {
            handler = mMessageHandler;
        }

        try {
            // Created before posting so the debug log shows the same reply object the handler
            // receives.
            final BridgeCallback finalResponseCallback = new CallbackJs(callbackId);
            if (!TextUtils.equals(handlerName, "log")) {
                LogUtil.d(TAG, "Js2 call" + "\nhandle name: " + handlerName + "\ndata: " + data + "\ncallback: "
                        + finalResponseCallback);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // As in the request path, the parsed shape decides the argument.
                        // vibrate(300) sends 300, which parses as a number and reaches the handler
                        // as the string 300. The JSON text from open arrives as a JSONObject, and
                        // an array is dropped without calling the handler.
                        Object object = new JSONTokener(data).nextValue();
                        if (object instanceof JSONObject) {
                            JSONObject obj = NBSJSONObjectInstrumentation.init(data);
                            handler.handle(obj, finalResponseCallback);
                        } else if (object instanceof JSONArray) {
                            LogUtil.d(TAG, "JsonArray, no callback");
                        } else {
                            handler.handle(data, finalResponseCallback);
                        }

                    } catch (JSONException e) {
                        // close and screenShot send an empty string, which fails to parse and
                        // lands here, so their handlers receive the empty string.
                        handler.handle(data, finalResponseCallback);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty data becomes {} so JSON.parse in the page gets a valid object. The escaped data sits
     * between single quotes inside JSON.parse. The same eventName both names and initializes the
     * event, which neither bubbles nor can be cancelled.
     */
    private void _dispatchMessage(final String eventName, String data) {
        if (TextUtils.isEmpty(data)) {
            data = "{}";
        }
        String escapedMessageJson = BridgeUtil.doubleEscapeString(data);
        final String javascriptCommand = String.format(
                "javascript:var event = new CustomEvent('%s');" + "event.initCustomEvent('%s', false, false, JSON.parse('%s'));"
                        + "document.dispatchEvent(event);",
                eventName, eventName, escapedMessageJson);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mWebView && !TextUtils.isEmpty(javascriptCommand)) {
                        LogUtil.d(TAG, "Js command: " + javascriptCommand);
                        mWebView.loadUrl(javascriptCommand);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class CallbackJs implements BridgeCallback {
        /**
         * Name of the event a reply fires, taken from the callbackId argument.
         */
        private String handlerName;

        CallbackJs(String handlerName) {
            this.handlerName = handlerName;
        }

        public void callback(Object data) {
            LogUtil.d(TAG, "Js2 callback" + "\ndata: " + data + "\ncallback: " + this);
            _callbackJs(handlerName, data);
        }
    }

    /**
     * Returns a fixed JSON object naming the platform as Android; the {} fallback covers a
     * JSONException from put.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getPlatform() {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", "Android");
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Gives the page the signed-in user's token and id, the app's language tag and an app terminal
     * id. The name field is always an empty string.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getUser() {
        String token = Hekr.getHekrUser().getToken();
        String uid = Hekr.getHekrUser().getUserId();
        String name = "";
        String lang = HekrLanguageUtil.getLanguageTag(mWebView.getContext());
        String appTid = AppIdUtil.getAppId(HekrSDK.getContext()) + "web";
        // appTid is the app id with web appended, cut to its last 64 characters. A 70-character
        // value keeps characters 6 to 69, so the web suffix survives.
        int length = appTid.length();
        if (length > 64) {
            appTid = appTid.substring(length - 64, length);
        }
        try {
            JSONObject object = new JSONObject();

            // putOpt skips null values, so a missing token or uid leaves its key out instead of
            // writing null.
            object.putOpt("token", token);
            object.putOpt("uid", uid);
            object.putOpt("name", name);
            object.putOpt("lang", lang);
            object.putOpt("appTid", appTid);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Resolves device info for the page. On a gateway page with both ids non-empty, a subDevTid
     * found in the subDevices extra wins. Otherwise the bean's own device info is used, and with
     * neither the result is {}. devTid is only checked for being non-empty, not compared with the
     * bean.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getDevice(String devTid, String subDevTid) {
        LogUtil.d(TAG, "Js get device: devTid: " + devTid + ", subDevTid: " + subDevTid);

        HekrWebBean hekrWebBean = mWebView.getHekrWebClient().getHekrWebBean();
        if (null != hekrWebBean) {
            if (hekrWebBean.getType() == DeviceType.DEVICE_GATE) {
                if (!TextUtils.isEmpty(devTid) && !TextUtils.isEmpty(subDevTid)) {
                    Map<String, Map<String, String>> extras = hekrWebBean.getExtras();
                    if (null != extras) {
                        Map<String, String> subDevices = extras.get("subDevices");
                        if (null != subDevices && subDevices.containsKey(subDevTid)) {
                            String deviceInfo = subDevices.get(subDevTid);
                            // Both sub-device info and default info pass through compatDeviceInfo
                            // before reaching the page.
                            return compatDeviceInfo(deviceInfo);
                        }
                    }
                }
            }
            String defaultDeviceInfo = hekrWebBean.getDeviceInfo();
            if (!TextUtils.isEmpty(defaultDeviceInfo)) {
                return compatDeviceInfo(defaultDeviceInfo);
            }
        }

        return "{}";
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void send(String msg) {
        _handleMessageFromJs("send", "notifyDevEvent", msg);
    }

    /**
     * On a gateway page, a tid other than the gateway's own devTid is looked up in the
     * subProtocols extra, and a match is returned as stored. With gateway g1, tid s1 gives the s1
     * entry, while tid g1 skips the lookup. Anything else falls back to the bean's protocol, then
     * {}. Unlike getDevice, there is no compatDeviceInfo step.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getProtocol(String tid) {
        LogUtil.d(TAG, "Js get protocol: tid: " + tid);

        HekrWebBean hekrWebBean = mWebView.getHekrWebClient().getHekrWebBean();
        if (null != hekrWebBean) {
            if (hekrWebBean.getType() == DeviceType.DEVICE_GATE) {
                if (!TextUtils.equals(tid, hekrWebBean.getDevTid())) {
                    Map<String, Map<String, String>> extras = hekrWebBean.getExtras();
                    if (null != extras) {
                        Map<String, String> subProtocols = extras.get("subProtocols");
                        if (null != subProtocols && subProtocols.containsKey(tid)) {
                            return subProtocols.get(tid);
                        }
                    }
                }
            }
            String defaultProtocol = hekrWebBean.getProtocol();
            if (!TextUtils.isEmpty(defaultProtocol)) {
                return defaultProtocol;
            }
        }

        return "{}";
    }

    /**
     * Maps the connection type to WiFi or WWAN. Any other type, including no connection, becomes
     * NotReachable.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getNetwork() {

        NetType netType = NetworkUtil.getConnectedType(mWebView.getContext());
        try {

            JSONObject object = new JSONObject();

            if (netType == NetType.WIFI) {
                object.put("network", "WiFi");
            } else if (netType == NetType.MOBILE) {
                object.put("network", "WWAN");
            } else {
                object.put("network", "NotReachable");
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Reports LAN or Cloud mode. In LAN mode, online starts false and is overwritten by the device
     * client's state only when the page has a bean and LAN control has a client for its devTid.
     * Cloud mode carries no online key.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getControl() {
        try {
            JSONObject object = new JSONObject();

            if (Hekr.getHekrLANControl().isLANControlEnabled()) {
                object.put("mode", "LAN");
                object.put("online", false);
                HekrWebBean hekrWebBean = mWebView.getHekrWebClient().getHekrWebBean();
                if (null != hekrWebBean) {
                    String devTid = hekrWebBean.getDevTid();
                    IHekrDeviceClient deviceClient = Hekr.getHekrLANControl().getDeviceClient(devTid);
                    if (null != deviceClient) {
                        object.put("online", deviceClient.isOnline());
                    }
                }
            } else {
                object.put("mode", "Cloud");
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * Packs url and system into a JSON object, so the open handler receives a JSONObject. A null
     * url leaves the url key out, and no reply event name is given.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void open(String url, boolean system) {
        try {
            JSONObject object = new JSONObject();
            object.put("url", url);
            object.put("system", system);
            _handleMessageFromJs("open", "", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the close handler with empty data.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void close() {
        _handleMessageFromJs("close", "", "");
    }

    /**
     * The id goes to the photo handler, and replies fire the notifyPhoto event.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void takePhoto(String id) {
        _handleMessageFromJs("photo", "notifyPhoto", id);
    }

    /**
     * Page log text goes straight to LogUtil and never reaches a registered handler.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void log(String log) {
        LogUtil.d(TAG, log);
    }

    /**
     * A color string that is not a JSON object reaches the color handler as the raw string.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setStateBarColor(String color) {
        _handleMessageFromJs("color", "", color);
    }

    /**
     * Delegates to MessageCounter.increaseCount for the message id given to the page.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public int getMsgId() {
        return MessageCounter.increaseCount();
    }

    /**
     * The delay is sent as its decimal text, so 300 becomes the string 300 for the vibrate
     * handler.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void vibrate(int delay) {
        _handleMessageFromJs("vibrate", "", String.valueOf(delay));
    }

    /**
     * Forwards data to the jump handler. A JSON object string arrives there as a JSONObject.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void jump(String data) {
        _handleMessageFromJs("jump", "", data);
    }

    /**
     * Returns the page's domain, or the default domain's toString when the bean has none, plus the
     * test-site flag and the base user, uaa and console URLs. Exceptions are caught, so keys set
     * before a failure are still returned.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getDomain() {
        JSONObject jsonObject = new JSONObject();
        try {
            HekrWebBean webBean = mWebView.getHekrWebClient().getHekrWebBean();
            if (null != webBean && !TextUtils.isEmpty(webBean.getDomain())) {
                jsonObject.put("domain", webBean.getDomain());
            } else {
                jsonObject.put("domain", CloudDomainType.DOMAIN_DEFAULT.toString());
            }
            jsonObject.put("test", HekrSDK.isTestSite());
            jsonObject.put("user", Constants.UrlUtil.BASE_USER_URL);
            jsonObject.put("uaa", Constants.UrlUtil.BASE_UAA_URL);
            jsonObject.put("console", Constants.UrlUtil.BASE_CONSOLE_URL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * data must parse through NBSJSONObjectInstrumentation.init. If that throws, the exception is
     * caught and nothing reaches the openPage handler; otherwise the handler gets {action, data}
     * as a JSONObject.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void openPage(String action, String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject dataJSON = NBSJSONObjectInstrumentation.init(data);
            jsonObject.put("action", action);
            jsonObject.put("data", dataJSON);
            _handleMessageFromJs("openPage", "", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty data, so the screenShot handler receives an empty string.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void screenShot() {
        _handleMessageFromJs("screenShot", "", "");
    }

    /**
     * 兼容网关子设备返回数据
     *
     * @param deviceInfo 原设备信息
     */
    private String compatDeviceInfo(String deviceInfo) {
        // For a device whose devType is SUB, the page gets the gateway's identity. devTid moves to
        // subDevTid, devTid becomes parentDevTid, and ctrlKey becomes parentCtrlKey when present.
        // For example, {devType:SUB, devTid:s1, parentDevTid:g1} comes back with devTid g1 and
        // subDevTid s1.
        try {
            JSONObject deviceObject = NBSJSONObjectInstrumentation.init(deviceInfo);
            if (deviceObject.has("devType") && TextUtils.equals(deviceObject.getString("devType"), "SUB")) {
                if (deviceObject.has("devTid")) {
                    deviceObject.putOpt("subDevTid", deviceObject.getString("devTid"));
                }
                // getString throws if parentDevTid is absent. The catch then returns the input
                // unchanged, discarding the partial edits.
                deviceObject.putOpt("devTid", deviceObject.getString("parentDevTid"));
                if (deviceObject.has("parentCtrlKey")) {
                    deviceObject.putOpt("ctrlKey", deviceObject.getString("parentCtrlKey"));
                }
            }
            return deviceObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSON error, including input that is not a JSON object.
        return deviceInfo;
    }
}
