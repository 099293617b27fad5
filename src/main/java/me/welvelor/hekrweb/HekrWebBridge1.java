/*
 * Two-way message bridge between Java and page JavaScript that uses one JSON envelope format in
 * both directions. Java sends through callHandler, which stores an optional reply callback under a
 * generated id and posts a javascript: URL calling WebViewJavascriptBridge._handleMessageFromJava.
 * The page answers through _handleMessageFromJs. A responseId routes the message to the stored
 * callback. Any other message is a request, routed to a named registered handler or to the
 * constructor's default handler, with a CallbackJs carrying any reply back. Handler invocations
 * and loadUrl calls are all posted to a Handler on the main looper.
 */
package me.welvelor.hekrweb;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welvelor.hekrweb.utils.BridgeUtil;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@NBSInstrumented
class HekrWebBridge1 implements Serializable, IHekrWebBridge {
    private static final long serialVersionUID = -6104743252737638559L;
    private static final String TAG = HekrWebBridge1.class.getSimpleName();
    /**
     * Main-thread handler, so handlers and loadUrl run on the main thread whatever thread the
     * bridge is called from.
     */
    private Handler mHandler;
    private IWebView mWebView;
    /**
     * Fallback handler for page requests that name no handler.
     */
    private BridgeHandler mMessageHandler;
    private Map<String, BridgeHandler> mMessageHandlers;
    /**
     * Pending replies keyed by the ids _sendData generates. The map is concurrent because senders
     * add entries while the page-call path removes them.
     */
    private Map<String, BridgeCallback> mResponseCallbacks;
    /**
     * Callback id counter. It is pre-incremented, so the first id is java_cb_1.
     */
    private long mUniqueId;

    HekrWebBridge1(Context context, IWebView webView, BridgeHandler handler) {
        mHandler = new Handler(context.getMainLooper());
        mWebView = webView;
        mMessageHandler = handler;
        mMessageHandlers = new HashMap<>();
        mResponseCallbacks = new ConcurrentHashMap<>();
        mUniqueId = 0;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mMessageHandlers.put(handlerName, handler);
    }

    /**
     * Answers a page request, using the page's own callbackId as responseId so the page can match
     * the reply.
     */
    private void _callbackJs(String callbackId, Object data) {
        Map<String, Object> message = new HashMap<>();
        message.put("responseId", callbackId);
        message.put("responseData", data);
        _dispatchMessage(message);
    }

    private void send(Object data) {
        send(data, null);
    }

    private void send(Object data, BridgeCallback responseCallback) {
        _sendData(data, responseCallback, null);
    }

    /**
     * Synchronized so the id increment and the map insert happen together, and two concurrent
     * senders never share an id. The envelope is {data, callbackId?, handlerName?}. For example,
     * the third send that carries a callback gets callbackId java_cb_3.
     */
    private synchronized void _sendData(Object data, BridgeCallback responseCallback, String handlerName) {
        Log.i(TAG, "Send data to Js1: " + data.toString());

        Map<String, Object> message = new HashMap<>();
        message.put("data", data);

        if (responseCallback != null) {
            String callbackId = "java_cb_" + (++mUniqueId);
            mResponseCallbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }

        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        _dispatchMessage(message);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, BridgeCallback callback) {
        _sendData(data, callback, handlerName);
    }

    public void removeAllHandlers() {
        mMessageHandlers.clear();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void _handleMessageFromJs(final String data, String responseId, String responseData, String callbackId,
            String handlerName) {
        // A responseId means the page is answering an earlier Java send, and it matches a key
        // stored by _sendData.
        if (null != responseId) {
            BridgeCallback callback = mResponseCallbacks.get(responseId);
            try {
                // A reply that is the literal string undefined is not delivered. Any other reply
                // is parsed as a JSON object first.
                if (null != callback && !TextUtils.equals("undefined", responseData)) {

                    callback.callback(NBSJSONObjectInstrumentation.init(responseData));
                }
            } catch (JSONException e) {
                // If the reply is not a JSON object, the raw string goes to the callback instead,
                // unless it is empty.
                if (null != callback) {
                    if (!TextUtils.isEmpty(responseData)) {
                        callback.callback(responseData);
                    }
                }
                e.printStackTrace();
            }
            // The entry is removed whether or not a callback ran, so each id is answered at most
            // once.
            mResponseCallbacks.remove(responseId);
        } else {
            // Otherwise this is a request from the page. A callbackId means the page wants an
            // answer, which CallbackJs sends back with that id.
            BridgeCallback responseCallback = null;
            if (null != callbackId) {
                responseCallback = new CallbackJs(callbackId);
            }

            final BridgeHandler handler;
            if (null != handlerName) {
                handler = mMessageHandlers.get(handlerName);
                // An unknown handler name drops the request: nothing is called and no reply is
                // sent.
                if (null == handler) {
                    LogUtil.e(TAG, "No handler for " + handlerName);
                    return;
                }
            } else {
                handler = mMessageHandler;
            }

            try {
                final BridgeCallback finalResponseCallback = responseCallback;
                // Requests to the handler named log are not echoed to the debug log.
                if (!TextUtils.equals(handlerName, "log")) {
                    LogUtil.d(TAG, "Js1 call" + "\nhandle name: " + handlerName + "\ndata: " + data + "\ncallback: "
                            + finalResponseCallback);
                }
                // The handler runs later on the main thread, so exceptions it throws occur there,
                // outside the surrounding try.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The shape of data decides what the handler gets. A JSON object
                            // string becomes a JSONObject, and an array is dropped without calling
                            // the handler. Any other value, such as 42 or true, is passed on as
                            // the original string.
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
                            // Unparseable text, including an empty string, also reaches the
                            // handler as the raw string.
                            handler.handle(data, finalResponseCallback);
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "WebViewJavascriptBridge: WARNING: java handler threw. " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the JSON envelope, passes it through BridgeUtil.doubleEscapeString and places it
     * between single quotes in a javascript: URL that the main thread loads.
     */
    private void _dispatchMessage(Map<String, Object> message) {
        final JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : message.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                // org.json put drops a key whose value is null, so a null responseData is left
                // out. An entry that put rejects is skipped and the rest are still sent.
                object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final String messageJSON = object.toString();
        String escapedMessageJson = BridgeUtil.doubleEscapeString(messageJSON);
        final String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromJava('%s');",
                escapedMessageJson);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is sent if no web view was given.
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

    /**
     * Reply handle for one page request. Its callback sends {responseId, responseData} back to the
     * page.
     */
    private class CallbackJs implements BridgeCallback {
        private final String callbackIdJs;

        CallbackJs(String callbackIdJs) {
            this.callbackIdJs = callbackIdJs;
        }

        public void callback(Object data) {
            LogUtil.d(TAG, "Js1 callback" + "\ndata: " + data + "\ncallback: " + this);
            _callbackJs(callbackIdJs, data);
        }
    }
}
