/*
 * Hosts a device-control web page in a Crosswalk view and connects that page to the SDK's cloud
 * and LAN messaging. One of the init overloads validates the inputs, attaches or creates the view,
 * and registers two sets of JavaScript bridge handlers (version 1 and version 2) plus cloud,
 * network and LAN listeners. It then installs a resource client that serves cached files. load()
 * downloads the page's zip when caching is on, then builds the page URL. Page commands are routed
 * to the cloud socket or to a LAN device client according to mControlType, and replies, pushed
 * device data and status changes flow back to the page. reset() undoes this registration so the
 * instance can be initialised again.
 */
package me.welvelor.hekrweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welvelor.hekrweb.utils.DownLoadH5;
import me.welvelor.hekrweb.utils.FileUtil;
import me.welvelor.hekrweb.utils.HekrWebBeanUtil;
import me.welvelor.hekrweb.utils.UrlUtil;
import me.welvelor.hekrweb.utils.WebUtil;
import me.welvelor.sdk.CloudHostType;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.DeviceType;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.IHekrDeviceClient;
import me.welvelor.sdk.IHekrWebClient;
import me.welvelor.sdk.dispatcher.IMessageFilter;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.entity.DeviceInfoInGroupBean;
import me.welvelor.sdk.entity.HekrWebBean;
import me.welvelor.sdk.http.HekrRawCallback;
import me.welvelor.sdk.inter.HekrClientListener;
import me.welvelor.sdk.inter.HekrLANStatusListener;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.inter.HekrWebActionListener;
import me.welvelor.sdk.monitor.NetObservable;
import me.welvelor.sdk.monitor.NetType;
import me.welvelor.sdk.monitor.NetworkMonitor;
import me.welvelor.sdk.utils.AndroidErrorMap;
import me.welvelor.sdk.utils.LogUtil;
import me.welvelor.sdk.utils.MessageCounter;
import me.welvelor.sdk.utils.NetworkUtil;
import me.welvelor.sdk.web.HekrWebInterface;
import me.welvelor.sdk.web.WebControlType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

import static me.welvelor.sdk.web.WebControlType.TYPE_CLOUD;
import static me.welvelor.sdk.web.WebControlType.TYPE_CLOUD_OTHERWISE_LAN;
import static me.welvelor.sdk.web.WebControlType.TYPE_LAN;
import static me.welvelor.sdk.web.WebControlType.TYPE_LAN_IF_ONLINE_OTHERWISE_CLOUD;
import static me.welvelor.sdk.web.WebControlType.TYPE_LAN_OTHERWISE_CLOUD;

@NBSInstrumented
class XWalkWebClient implements IHekrWebClient {
    private static final String TAG = "XWalkWebClient";
    /**
     * Request code passed to openScan; notifyActivityResult ignores any result whose request code
     * differs.
     */
    private static final int SCAN_AUTH_REQUEST_CODE = 10001;
    /**
     * Version tags that decide the reply shape: version 1 wraps payloads as {"obj": ...}, while
     * version 2 passes the parsed message through as is.
     */
    private static final int JS_VERSION_1 = 1;
    private static final int JS_VERSION_2 = 2;

    private Vibrator mVibrator;
    private HekrXWalkView mXWalkView;
    private HekrWebInterface mWebInterface;
    private HekrWebBean mWebBean;
    /**
     * Push payload passed into the page URL by HekrWebBeanUtil.convertToUrl; it survives a reload
     * unless a non-null replacement is given.
     */
    private String mPushJsonMessage;
    private boolean mUseCache;
    /**
     * Every message filter registered with the cloud client, kept so reset() can hand each one
     * back to deceiveMessage.
     */
    private ArrayList<IMessageFilter> mFilters = new ArrayList<>();
    private Map<String, Object> mExtraMessages = new HashMap<>();
    private WebHekrClientListener mHekrClientListener;
    private WebLANListener mWebLANListener;
    /**
     * Routing policy read by sendMessage and sendGroupMessage on every send; reset() restores
     * TYPE_CLOUD.
     */
    private WebControlType mControlType = TYPE_CLOUD;
    private WebNetObservable mWebNetObservable;
    /**
     * Ensures the user details are pushed to the page once per initialisation, on the first
     * onLoadFinished; reset() clears it.
     */
    private boolean hasInitHekrUser;
    private HekrWebActionListener mHekrWebActionListener;
    /**
     * Bridge callbacks held until the host app reports a scan or fingerprint result; a new request
     * replaces the stored callback.
     */
    private BridgeCallback mScanCallback;
    private BridgeCallback mFingerPrintCallback;
    private boolean mRunVirtual;
    /**
     * True when this client created the view inside a caller's ViewGroup, so reset() must detach
     * and destroy it; a caller-supplied view is left alone.
     */
    private boolean initByViewGroup;
    /**
     * Set only at the end of initSet and cleared by reset(); load() and reload() refuse to run
     * while it is false.
     */
    private boolean hasInitialized;

    /**
     * 初始化设置.
     *
     * @param webInterface web接口
     * @param webView      WebView
     * @param webBean      页面信息
     */
    @Override
    public void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean) {
        // Delegates with no push message and caching on.
        initWithWeb(webInterface, webView, webBean, null, true);
    }

    @Override
    public void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean, String pushMessage) {
        initWithWeb(webInterface, webView, webBean, pushMessage, true);
    }

    @Override
    public void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean, String pushMessage, boolean useCache) {
        // Throws before any state is touched, so a failed call leaves the client uninitialised.
        isInitLegal(webInterface, null, webView, webBean);

        //初始化XWalkView
        setXWalkView((HekrXWalkView) webView);

        // Runs after the view is attached, because the handler registration and resource-client
        // setup inside initSet return early while mXWalkView is null.
        initSet(webInterface, webBean, pushMessage, useCache);
    }

    /**
     * 初始化设置.
     *
     * @param webInterface web接口
     * @param viewGroup    包含WebView的容器
     * @param webBean      页面信息
     */
    @Override
    public void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean) {
        init(webInterface, viewGroup, webBean, null, true);
    }

    @Override
    public void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean, String pushMessage) {
        init(webInterface, viewGroup, webBean, pushMessage, true);
    }

    @Override
    public void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean, String pushMessage, boolean useCache) {
        // With a null webView argument, validation only requires the ViewGroup.
        isInitLegal(webInterface, viewGroup, null, webBean);

        //创建XWalkView
        createXWalkView(webInterface.getContext(), viewGroup);

        initSet(webInterface, webBean, pushMessage, useCache);
    }

    /**
     * Throws NullPointerException for a missing interface, context, bean, or a missing view and
     * group together. It throws IllegalArgumentException when the supplied view is not a
     * HekrXWalkView. Bean field gaps are only logged.
     */
    private void isInitLegal(HekrWebInterface webInterface, ViewGroup viewGroup, View webView, HekrWebBean webBean) {
        if (webInterface == null) {
            throw new NullPointerException("HekrWebInterface is not allowed to be null");
        }

        if (webInterface.getContext() == null) {
            throw new NullPointerException("Context is not allowed to be null");
        }

        if (webBean == null) {
            throw new NullPointerException("HekrWebBean is not allowed to be null");
        }

        if (viewGroup == null && webView == null) {
            throw new NullPointerException("ViewGroup or View is not allowed to be null");
        }

        if (webView != null && !(webView instanceof HekrXWalkView)) {
            throw new IllegalArgumentException("WebView is not a instance of HekrXWalkView");
        }

        // Never throws; incomplete bean data only produces an error log.
        checkBeanInfo(webBean);
    }

    /**
     * 创建XWalkView
     */
    private void createXWalkView(Context context, ViewGroup viewGroup) {
        //创建XWalkView
        mXWalkView = new HekrXWalkView(context, this);

        //将XWalkView添加到ViewGroup
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mXWalkView.setLayoutParams(params);
        viewGroup.addView(mXWalkView);

        initByViewGroup = true;
    }

    /**
     * Stores a back-reference to this client on the caller's view, mirroring what the constructor
     * receives in createXWalkView.
     */
    private void setXWalkView(HekrXWalkView view) {
        mXWalkView = view;
        view.mXWalkWebClient = this;

        initByViewGroup = false;
    }

    /**
     * Assigns the fields first, and this order matters: registerHandler2 calls handleReceive2,
     * which returns early without a bean. getHost(), used for the client listener, also reads
     * mWebBean. Listener registration follows, then the resource client.
     */
    private void initSet(HekrWebInterface webInterface, HekrWebBean webBean, String pushMessage, boolean useCache) {
        mWebInterface = webInterface;
        mWebBean = webBean;
        mPushJsonMessage = pushMessage;
        mUseCache = useCache;

        LogUtil.d(TAG, "HekrWebBean: " + mWebBean.toString());

        //Js与Java交互
        registerHandler1();
        registerHandler2();

        //监听WebSocket连接情况
        mHekrClientListener = new WebHekrClientListener();
        // Registered under the bean's host (or the default); reset() must remove it under the same
        // host.
        Hekr.getHekrClient().addHekrClientListener(mHekrClientListener, getHost());

        //监听网络变换情况
        mWebNetObservable = new WebNetObservable();
        NetworkMonitor.getInstance().add(mWebNetObservable);

        //监听LAN连接状况
        mWebLANListener = new WebLANListener();
        Hekr.getHekrLANControl().addLANStatusChangeListener(mWebLANListener);

        //设置cache相关信息
        setResourceInfo();

        hasInitialized = true;
    }

    /**
     * 检查webBean里必要信息是否完整.
     */
    private void checkBeanInfo(HekrWebBean webBean) {
        if (webBean.getType() != DeviceType.DEVICE_SUB) {
            if (TextUtils.isEmpty(webBean.getH5Url())
                    || TextUtils.isEmpty(webBean.getCtrlKey())
                    || TextUtils.isEmpty(webBean.getPpk())) {
                LogUtil.e(TAG, "H5page、ctrlKey and ppk are not allowed to be null");
            }
        } else {
            if (TextUtils.isEmpty(webBean.getH5Url())
                    || TextUtils.isEmpty(webBean.getCtrlKey())
                    || TextUtils.isEmpty(webBean.getPpk())) {
                LogUtil.e(TAG, "H5page、ctrlKey and ppk are not allowed to be null");
            }
        }
    }

    @Override
    public void setWebActionListener(HekrWebActionListener listener) {
        mHekrWebActionListener = listener;
    }

    /**
     * 加载页面.
     */
    @Override
    public void load() {
        // Unlike reload(), which throws when uninitialised, this only logs and returns.
        if (mWebBean == null || !hasInitialized) {
            LogUtil.e(TAG, "Please init XWalkWebClient first");
            return;
        }

        //下载H5
        String md5 = UrlUtil.getUrlMD5(mWebBean.getH5Url());
        shouldDownloadH5(mWebBean.getH5Zip(), md5);
    }

    /**
     * Builds the final URL from the bean, push message and virtual flag; a null URL means nothing
     * is loaded.
     */
    private void loadPage() {
        if (mWebBean == null || mXWalkView == null) {
            return;
        }

        //Load url
        String url = HekrWebBeanUtil.convertToUrl(mWebBean, mPushJsonMessage, mRunVirtual);
        if (url != null) {
            // A fresh 32-character random value makes every load URL distinct. Cache lookups in
            // shouldInterceptLoadRequest drop everything after the last '?', so this value does
            // not affect local file matching.
            String random = UrlUtil.getRandomString(32);
            url += "&cache_random=" + random;
            mXWalkView.loadUrl(url);
        }
    }

    @Override
    public void reload(String pushJsonMessage) {
        reload(null, pushJsonMessage);
    }

    @Override
    public void reload(HekrWebBean webBean) {
        reload(webBean, null);
    }

    /**
     * A null bean or null push message keeps the current value, so reload(null, null) just
     * rebuilds the resource client and runs load() again.
     */
    @Override
    public void reload(HekrWebBean webBean, String pushJsonMessage) {
        if (!hasInitialized) {
            throw new NullPointerException("Please init XWalkWebClient first");
        }

        if(webBean != null){
            checkBeanInfo(webBean);

            mWebBean = webBean;
        }

        if(pushJsonMessage != null ){
            mPushJsonMessage = pushJsonMessage;
        }

        //设置cache相关信息
        setResourceInfo();

        //Load url
        load();
    }

    @Override
    public void refresh() {
        // Reloads the current document through the view directly, skipping the download check and
        // URL rebuilding in load().
        if(mXWalkView != null){
            mXWalkView.reload(0);
        }
    }

    /**
     * cache相关信息.
     */
    private void setResourceInfo() {
        // Creates a new resource client so that requests under the page's base path can be
        // answered from files saved under its MD5 folder.
        if (mXWalkView == null || mWebBean == null) {
            return;
        }

        String urlWithoutLast = UrlUtil.deletingLastPathComponent(mWebBean.getH5Url());
        String md5 = UrlUtil.getUrlMD5(mWebBean.getH5Url());

        mXWalkView.setUserResourceClient(new HekrXResourceClient(mXWalkView, urlWithoutLast, md5));
    }

    @Override
    public void putExtraMessages(Map<String, Object> extraMessages) {
        // Merges into the existing map; duplicate keys take the new value, and reset() clears the
        // map.
        mExtraMessages.putAll(extraMessages);
    }

    @Override
    public Map<String, Object> getExtraMessages() {
        return mExtraMessages;
    }

    //是否需要使用缓存
    @Override
    public void useCache(boolean useCache) {
        // Read by shouldDownloadH5 on the next load and by every intercepted request, so a change
        // takes effect without re-initialising.
        this.mUseCache = useCache;
    }

    /**
     * 设置H5控制方式.
     */
    @Override
    public void setControlType(WebControlType controlType) {
        this.mControlType = controlType;
    }

    /**
     * 获取页面信息.
     */
    @Override
    public HekrWebBean getHekrWebBean() {
        return mWebBean;
    }

    /**
     * 是否已初始化.
     */
    @Override
    public boolean hasInitialized() {
        return hasInitialized;
    }

    /**
     * 设置是否虚拟模式运行.
     */
    @Override
    public void setRunVirtual(boolean isRunVirtual) {
        mRunVirtual = isRunVirtual;
    }

    @Override
    public boolean getRunVirtual() {
        return mRunVirtual;
    }

    /**
     * Reports closing all pages to the action listener; nothing happens when no listener is set.
     */
    private void removeAllWebView() {
        if (mHekrWebActionListener != null) {
            mHekrWebActionListener.onAllPageClosed();
        }
    }

    /**
     * Js1与Java交互
     */
    private void registerHandler1() {
        if (mXWalkView == null) {
            return;
        }

        //获取当前用户
        mXWalkView.registerHandler1("currentUser", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                if (function == null) {
                    return;
                }

                JSONObject result = new JSONObject();
                JSONObject objectBody = new JSONObject();
                try {
                    objectBody.put("uid", Hekr.getHekrUser().getUserId());
                    objectBody.put("access_token", Hekr.getHekrUser().getToken());
                    result.put("obj", objectBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.callback(result);
            }
        });

        //获取设备列表
        mXWalkView.registerHandler1("getDevices", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {

            }
        });

        //登录
        mXWalkView.registerHandler1("login", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                handleLogin(data, function);
            }
        });

        //日志
        mXWalkView.registerHandler1("log", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {

            }
        });

        //登出
        mXWalkView.registerHandler1("logout", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                // Logs the SDK user out before acknowledging with an empty object; a call without
                // a callback does nothing.
                if (function == null) {
                    return;
                }

                Hekr.getHekrUser().logout(null);
                function.callback(new JSONObject());
            }
        });

        //关闭页面
        mXWalkView.registerHandler1("close", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                // Without a callback the close request is ignored; when given, the callback is not
                // answered, and the host's onFinish is called instead.
                if (function == null) {
                    return;
                }

                LogUtil.d(TAG, "Js close WebView");
                if (mWebInterface != null) {
                    mWebInterface.onFinish();
                }
            }
        });

        //关闭所有页面
        mXWalkView.registerHandler1("closeAll", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                // Logs any parameters, asks the action listener to close every page, then
                // acknowledges with an empty object.
                if (function == null) {
                    return;
                }

                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    LogUtil.d(TAG, "Close all, params: " + data.toString());
                }
                removeAllWebView();
                LogUtil.d(TAG, "Js close all WebView");

                function.callback(new JSONObject());
            }
        });

        //播放声音
        mXWalkView.registerHandler1("playSound", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                handleVibrator(data, function);
            }
        });

        //扫二维码
        mXWalkView.registerHandler1("qrScan", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                // The callback is stored after the scan screen is requested, and
                // notifyActivityResult later answers it with {"code": result}.
                if (function == null || mWebInterface.getContext() == null) {
                    return;
                }

                if (mHekrWebActionListener != null) {
                    mHekrWebActionListener.openScan(SCAN_AUTH_REQUEST_CODE);
                }
                mScanCallback = function;
            }
        });

        //指纹
        mXWalkView.registerHandler1("touchIDAuth", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                if (function == null) {
                    return;
                }

                // Only remembers the callback; notifyFingerPrintResult later passes it the boolean
                // result.
                mFingerPrintCallback = function;
            }
        });

        //获取消息ID
        mXWalkView.registerHandler1("msgId", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                if (function == null) {
                    return;
                }

                JSONObject result = new JSONObject();
                try {
                    // Each call takes the next value from the shared MessageCounter, so page
                    // messages get distinct ids.
                    result.put("obj", MessageCounter.increaseCount());
                    function.callback(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        //发送数据
        mXWalkView.registerHandler1("send", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                handleSend1(data, function);
            }
        });

        //接收数据
        mXWalkView.registerHandler1("recv", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                handleReceive1(data, function);
            }
        });

        //设置通知
        mXWalkView.registerHandler1("notify", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                if (function == null) {
                    return;
                }

                // Forwards the page's data to its own onNotify handler; the original caller's
                // callback is never answered.
                mXWalkView.callHandler1("onNotify", data, new BridgeCallback() {
                    @Override
                    public void callback(Object data) {
                        LogUtil.d(TAG, "Js notify data: " + data.toString());
                    }
                });
            }
        });

        //分享
        mXWalkView.registerHandler1("share", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {

            }
        });

        //背景色
        mXWalkView.registerHandler1("bodyUpdate", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                handleBodyUpdate(data, function);
            }
        });

        //是否LAN下
        mXWalkView.registerHandler1("IsLocalControlEnable", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                if (function == null) {
                    return;
                }

                JSONObject result = new JSONObject();
                // True only when the cloud socket for this host is offline and LAN control is
                // enabled. For example, cloud online with LAN enabled gives false, and cloud
                // offline with LAN enabled gives true.
                boolean isOnlyLANOn = !Hekr.getHekrClient().isOnline(getHost()) && Hekr.getHekrLANControl().isLANControlEnabled();
                try {
                    result.put("OnLocalControlFlag", isOnlyLANOn);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.callback(result);
            }
        });

        //打开url
        mXWalkView.registerHandler1("open", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                handleOpenUrl1(data, function);
            }
        });
    }

    /**
     * Js2与Java交互
     */
    private void registerHandler2() {
        if (mXWalkView == null) {
            return;
        }

        //向设备发送指令
        mXWalkView.registerHandler2("send", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                handleSend2(data, function);
            }
        });

        //弹出拍照
        mXWalkView.registerHandler2("photo", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                // A non-empty string is treated as a key; the photo is returned later through
                // notifyPhoto with the same key, so the page can match it.
                if (data != null && !TextUtils.isEmpty(data.toString())) {
                    if (data instanceof String) {
                        String key = (String) data;
                        if (mHekrWebActionListener != null) {
                            mHekrWebActionListener.takePhoto(key);
                        }
                    }
                }
            }
        });

        //关闭页面
        mXWalkView.registerHandler2("close", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                LogUtil.d(TAG, "Js2 close WebView");
                if (mWebInterface != null) {
                    mWebInterface.onFinish();
                }
            }
        });

        //震动
        mXWalkView.registerHandler2("vibrate", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                LogUtil.d(TAG, "Js2 vibrate");
                // Expects the duration in milliseconds as a string, e.g. "200". A non-numeric
                // value throws NumberFormatException, which the broad catch swallows.
                if (data instanceof String) {
                    try {
                        String strMsec = (String) data;
                        int msec = Integer.parseInt(strMsec);
                        Vibrator vibrator = (Vibrator) mWebInterface.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(msec);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //背景色
        mXWalkView.registerHandler2("color", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                LogUtil.d(TAG, "Js2 color");
                if (data instanceof String) {
                    String color = (String) data;
                    setBackgroundColor(color);
                }
            }
        });

        //打开url
        mXWalkView.registerHandler2("open", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                LogUtil.d(TAG, "Js2 open url");
                // Expects {"url":...,"system":true|false}; a missing key raises JSONException and
                // the request is dropped.
                if (data instanceof JSONObject) {
                    JSONObject object = (JSONObject) data;
                    try {
                        String url = object.getString("url");
                        boolean isBySystem = object.getBoolean("system");
                        handleOpenUrl2(url, isBySystem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //通过url跳转
        mXWalkView.registerHandler2("jump", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                LogUtil.d(TAG, "Js2 jump through url");
                if (data instanceof String) {
                    String urlString = (String) data;
                    if (mHekrWebActionListener != null) {
                        mHekrWebActionListener.onJumpNative(urlString);
                    }
                }
            }
        });

        //打开页面
        mXWalkView.registerHandler2("openPage", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                LogUtil.d(TAG, "Js2 openPage" + data);
                // Expects {"action":...,"data":{...}}; the data object is handed to the listener's
                // openPage unchanged.
                if (data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) data;
                    try {
                        String action = jsonObject.getString("action");
                        JSONObject params = jsonObject.getJSONObject("data");

                        if (mHekrWebActionListener != null) {
                            mHekrWebActionListener.openPage(action, params);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //截屏
        mXWalkView.registerHandler2("screenShot", new BridgeHandler() {
            @Override
            public void handle(Object data, BridgeCallback function) {
                LogUtil.d(TAG, "Js2 screenShot" + data);

                if (mHekrWebActionListener != null) {
                    mHekrWebActionListener.screenShot();
                }
            }
        });

        //接收数据
        handleReceive2();
    }

    /**
     * 注销Js1中Handler.
     */
    private void unregisterHandler1() {
        // Removes every version-1 handler at once; the view's bridge keeps the registrations.
        if (mXWalkView != null) {
            mXWalkView.unregisterHandler1();
        }
    }

    /**
     * 注销Js2中Handler.
     */
    private void unregisterHandler2() {
        if (mXWalkView != null) {
            mXWalkView.unregisterHandler2();
        }
    }

    /**
     * Sends {"token","uid","name"} as a JSON string to the page's version-2 notifyUser handler;
     * name is always empty.
     */
    private void initHekrUser2() {
        if (mXWalkView == null) {
            return;
        }

        String userToken = Hekr.getHekrUser().getToken();
        String uid = Hekr.getHekrUser().getUserId();
        try {
            JSONObject object = new JSONObject();
            object.putOpt("token", userToken);
            object.putOpt("uid", uid);
            object.putOpt("name", "");
            mXWalkView.callHandler2("notifyUser", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same {"obj":{uid,access_token}} shape as the currentUser handler and pushes it
     * through both bridges via userChange.
     */
    private void initHekrUser() {
        JSONObject result = new JSONObject();
        JSONObject objectBody = new JSONObject();
        try {
            objectBody.put("uid", Hekr.getHekrUser().getUserId());
            objectBody.put("access_token", Hekr.getHekrUser().getToken());
            result.put("obj", objectBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userChange(result);
    }

    /**
     * The same object goes to the version-1 onUserChange handler and the version-2 user handler,
     * so pages using either bridge learn the user.
     */
    private void userChange(JSONObject result) {
        if (mXWalkView != null) {
            mXWalkView.callHandler1("onUserChange", result, new BridgeCallback() {
                @Override
                public void callback(Object data) {

                }
            });
            mXWalkView.callHandler2("user", result);
        } else {
            LogUtil.d(TAG, "updateUser->onUserChange, bridge is null!");
        }
    }

    /**
     * 返回扫描结果给高级应用.
     */
    @Override
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying SCAN_AUTH_REQUEST_CODE are consumed; other activity results pass
        // through untouched.
        if (requestCode != SCAN_AUTH_REQUEST_CODE || mXWalkView == null) {
            return;
        }

        //接收扫描结果回调
        if (data != null && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String result = extras.getString("result");
                JSONObject object = new JSONObject();
                try {
                    object.put("code", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "Scan: " + object.toString());
                mScanCallback.callback(object);
            }
        }
    }

    @Override
    public void notifyFingerPrintResult(boolean result) {
        // With no stored callback the result is dropped; the callback is kept, so it can receive
        // later results.
        if (mFingerPrintCallback != null) {
            mFingerPrintCallback.callback(result);
        }
    }

    /**
     * 处理返回键.
     */
    @Override
    public void notifyBackPressed() {
        LogUtil.d(TAG, "--notifyBackPressed--");
        if (mXWalkView != null) {
            // The script tries the page's Hekr.back, then Matrix.back, and returns true when one
            // of them ran.
            String script = "(function () {\n" +
                    "    if (Hekr && Hekr.back) {\n" +
                    "        console.log('on back');\n" +
                    "        Hekr.back();\n" +
                    "        return true;\n" +
                    "    } else if (Matrix && Matrix.back) {\n" +
                    "        console.log('on back');\n" +
                    "        Matrix.back();\n" +
                    "        return true;\n" +
                    "    }\n" +
                    "    return false;\n" +
                    "})()";

            mXWalkView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //为false时，表明H5中未处理返回键消息
                    if (!Boolean.parseBoolean(value) && mWebInterface != null) {
                        mWebInterface.onFinish();
                    }
                }
            });
        }
    }

    /**
     * 返回图片给网页.
     *
     * @param key   标识
     * @param image 图片字符串
     */
    @Override
    public void notifyPhoto(String key, String image) {
        // The image is delivered as a JSON string together with the key that the page's photo
        // request supplied.
        if (mXWalkView != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("key", key);
                object.put("image", image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "BackPhoto: " + object.toString());
            mXWalkView.callHandler2("notifyPhoto", object.toString());
        }
    }

    /**
     * 重置WebView所有内容.
     */
    @Override
    public void reset() {
        //注销WebSocket数据过滤
        for (IMessageFilter filter : mFilters) {
            Hekr.getHekrClient().deceiveMessage(filter);
        }

        //注销js1、Js2与Java交互
        unregisterHandler1();
        unregisterHandler2();

        if (mHekrClientListener != null) {
            // Must run before mWebBean is nulled below, because getHost() reads the bean;
            // afterwards it would return the default host.
            Hekr.getHekrClient().removeHekrClientListener(mHekrClientListener, getHost());
        }

        //解除网络变更观察者
        if (mWebNetObservable != null) {
            NetworkMonitor.getInstance().remove(mWebNetObservable);
        }

        if (mWebLANListener != null) {
            Hekr.getHekrLANControl().removeLANStatusChangeListener(mWebLANListener);
        }

        if (mHekrWebActionListener != null) {
            mHekrWebActionListener = null;
        }

        // Clearing the interface and bean means that late callbacks guarded by these fields do
        // nothing after reset.
        mWebInterface = null;
        mWebBean = null;
        mPushJsonMessage = null;
        mUseCache = true;
        mExtraMessages.clear();
        hasInitHekrUser = false;
        mScanCallback = null;
        mFingerPrintCallback = null;
        mControlType = TYPE_CLOUD;
        mRunVirtual = false;

        // Only a view this client created is detached and destroyed; a view passed to initWithWeb
        // stays with its owner.
        if (mXWalkView != null && mXWalkView.getParent() != null && mXWalkView.getParent() instanceof ViewGroup
                && initByViewGroup) {
            ((ViewGroup) mXWalkView.getParent()).removeView(mXWalkView);
        }
        if (mXWalkView != null && initByViewGroup) {
            mXWalkView.removeAllViews();
            mXWalkView.onDestroy();
            mXWalkView = null;
        }
        hasInitialized = false;
    }

    /**
     * 销毁所有资源
     */
    @Override
    public void destroy() {
        // Tearing down is identical to reset(), so the client can be initialised again afterwards.
        LogUtil.d(TAG, "Destroy XWalkWebClient");

        //reset
        reset();
    }

    @Override
    public View getWebView() {
        return mXWalkView;
    }

    /**
     * Decides how to reach loadPage. With caching off it loads at once. An existing MD5 folder is
     * reused. A zip URL ending in ".zip" is downloaded first. Any other value loads directly.
     */
    private void shouldDownloadH5(String h5Zip, final String md5) {
        if (!mUseCache) {
            loadPage();

            return;
        }

        //资源目录已存在
        File resDirectory = getResourceDirectory(md5);
        // Any existing directory counts as a complete cache; its contents are not checked.
        if (resDirectory.exists() && resDirectory.isDirectory()) {
            LogUtil.d(TAG, "Resource direcotory already exists: " + resDirectory);

            loadPage();

            return;
        }

        //检测是否需要下载
        if (!TextUtils.isEmpty(h5Zip) && h5Zip.endsWith(".zip")) {
            LogUtil.d(TAG, "Start downloading H5 zip: " + h5Zip);
            try {
                // The zip URL may arrive percent-encoded; it is decoded before download, and
                // shouldInterceptLoadRequest decodes it the same way before checking
                // DownLoadH5.isDownloading.
                h5Zip = URLDecoder.decode(h5Zip, "utf-8");

                DownLoadH5 downLoadH5 = new DownLoadH5(HekrSDK.getContext());

                downLoadH5.setDownloadCallback(new DownLoadH5.DownloadCallback() {
                    @Override
                    public void success() {
                        LogUtil.e(TAG, "Download H5 file success!");

                        //加载页面
                        loadPage();
                    }

                    // The page still loads after a failed download; requests that find no cached
                    // file fall back to the normal response.
                    @Override
                    public void fail() {
                        LogUtil.e(TAG, "Download H5 file fail!");

                        //加载页面
                        loadPage();
                    }
                });

                //启动下载
                downLoadH5.startDownLoadH5(h5Zip, md5);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            loadPage();
        }
    }

    /**
     * The folder is the MD5 name under FileUtil's HTML source directory for the current context.
     */
    private File getResourceDirectory(String directoryName) {
        File sourceDirectory = FileUtil.getHtmlSourceDirectory(mWebInterface.getContext());
        File directory = new File(sourceDirectory, directoryName);
        LogUtil.d(TAG, "ResourceDirectory: " + directory);
        return directory;
    }

    /**
     * 网页(H5)通过Js1发数据给设备.
     *
     * @param data       JSON
     * @param bridgeCall 回调接口
     */
    private void handleSend1(Object data, final BridgeCallback bridgeCall) {
        // The two-argument error helper is used here, so validation errors reach version-1 pages
        // as {"error":...} without the obj wrapper.
        if (bridgeCall == null || data == null) {
            LogUtil.d(TAG, "Data is null or bridge is null");
            callbackErrorMessage(bridgeCall, "Data is null or bridge is null");
            return;
        }
        LogUtil.d(TAG, "Js1 send message: " + data.toString());

        try {
            //解析
            JSONObject object = new JSONObject(data.toString());

            //检查完整性
            if (!object.has("tid") || !object.has("command") || !object.has("raw")) {
                LogUtil.d(TAG, "Data from Js does not contains tid or command or raw");
                callbackErrorMessage(bridgeCall, "Data from Js does not contains tid or command or raw");
                return;
            }

            String tid = object.getString("tid");
            Boolean raw = object.getBoolean("raw");
            // The command is read as a string and parsed again into its own object.
            JSONObject command = new JSONObject(object.getString("command"));

            //非raw时移除msgId
            if (!raw) {
                command.remove("msgId");
            }

            //发送消息
            sendMessage(tid, command, bridgeCall, JS_VERSION_1);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackErrorMessage(bridgeCall, "Json error");
        }
    }

    /**
     * 网页(H5)通过Js2发数据给设备.
     *
     * @param data       JSON
     * @param bridgeCall 回调接口
     */
    private void handleSend2(Object data, final BridgeCallback bridgeCall) {
        if (bridgeCall == null || data == null) {
            LogUtil.d(TAG, "Data is null or bridge is null");
            callbackErrorMessage(bridgeCall, "Data is null or bridge is null");
            return;
        }
        LogUtil.d(TAG, "Js2 send message: " + data.toString());

        try {
            //解析
            JSONObject object = new JSONObject(data.toString());

            //检查完整性
            if (!object.has("action") || !object.has("params") || !object.has("msgId")) {
                LogUtil.d(TAG, "Data from Js does not contains msgId or action or params");
                callbackErrorMessage(bridgeCall, "Data from Js does not contains msgId or action or params");
                return;
            }

            String action = object.getString("action");
            // appSend requires a target in params; devTid wins when both are present. For example,
            // devTid "" with subDevTid "s1" sends to "s1".
            if (TextUtils.equals(action, "appSend")) { //向设备发送数据
                JSONObject paramsObject = object.getJSONObject("params");

                if (paramsObject.has("devTid") || paramsObject.has("subDevTid")) {
                    String devTid = null;
                    String subDevTid = null;
                    if (paramsObject.has("devTid")) {
                        devTid = paramsObject.getString("devTid");
                    }
                    if (paramsObject.has("subDevTid")) {
                        subDevTid = paramsObject.getString("subDevTid");
                    }
                    //目标设备tid检测
                    if (TextUtils.isEmpty(devTid) && TextUtils.isEmpty(subDevTid)) {
                        LogUtil.d(TAG, "DevTid and SunDevTid is invalid");
                        callbackErrorMessage(bridgeCall, "DevTid and SunDevTid is invalid");
                        return;
                    }
                    //发送消息
                    sendMessage(TextUtils.isEmpty(devTid) ? subDevTid : devTid, object, bridgeCall, JS_VERSION_2);
                } else {
                    LogUtil.d(TAG, "Data from Js does not contains devTid");
                    callbackErrorMessage(bridgeCall, "Data from Js does not contains devTid");
                    return;
                }
            } else if (TextUtils.equals(action, "appGroupSend")) {
                //发送给定组设备消息
                sendGroupMessage(object, bridgeCall, JS_VERSION_2);
            } else {
                //目标设备检测
                JSONObject paramsObject = object.getJSONObject("params");

                if (paramsObject.has("devTid") || paramsObject.has("subDevTid")) {
                    String devTid = null;
                    String subDevTid = null;
                    if (paramsObject.has("devTid")) {
                        devTid = paramsObject.getString("devTid");
                    }
                    if (paramsObject.has("subDevTid")) {
                        subDevTid = paramsObject.getString("subDevTid");
                    }
                    //目标设备tid检测
                    if (TextUtils.isEmpty(devTid) && TextUtils.isEmpty(subDevTid)) {
                        LogUtil.d(TAG, "DevTid and SunDevTid is invalid");
                        callbackErrorMessage(bridgeCall, "DevTid and SunDevTid is invalid");
                        return;
                    }
                    //发送消息
                    sendMessage(TextUtils.isEmpty(devTid) ? subDevTid : devTid, object, bridgeCall, JS_VERSION_2);
                } else {
                    LogUtil.d(TAG, "Data from Js does not contains devTid");
                    callbackErrorMessage(bridgeCall, "Data from Js does not contains devTid");
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackErrorMessage(bridgeCall, "Json error");
        }
    }

    /**
     * Picks the transport from mControlType. CLOUD_OTHERWISE_LAN uses the cloud when its socket is
     * online. LAN_OTHERWISE_CLOUD prefers LAN whenever LAN control is on.
     * LAN_IF_ONLINE_OTHERWISE_CLOUD uses LAN only if this tid's LAN client exists and is online.
     * CLOUD and LAN use their transport without checking.
     */
    private void sendMessage(String tid, JSONObject command, BridgeCallback bridgeCall, int version) {
        if (mControlType == TYPE_CLOUD_OTHERWISE_LAN) {
            if (Hekr.getHekrClient().isOnline(getHost())) { //云端控制
                sendToCloud(tid, command, bridgeCall, version);
            } else if (Hekr.getHekrLANControl().isLANControlEnabled()) { //LAN控制
                sendToLAN(tid, command, bridgeCall, version);
            } else { //两者均不可用
                LogUtil.d(TAG, "Web socket and LAN socket are either not available");
                callbackErrorMessage(bridgeCall, "Web socket and LAN socket are either not available");
            }
        } else if (mControlType == TYPE_LAN_OTHERWISE_CLOUD) {
            if (Hekr.getHekrLANControl().isLANControlEnabled()) { //LAN控制
                sendToLAN(tid, command, bridgeCall, version);
            } else if (Hekr.getHekrClient().isOnline(getHost())) { //云端控制
                sendToCloud(tid, command, bridgeCall, version);
            } else { //两者均不可用
                LogUtil.d(TAG, "Web socket and LAN socket are either not available");
                callbackErrorMessage(bridgeCall, "Web socket and LAN socket are either not available");
            }
        } else if (mControlType == TYPE_LAN_IF_ONLINE_OTHERWISE_CLOUD) {
            // Example: LAN enabled but the device's client offline, with the cloud online, sends
            // through the cloud.
            if (Hekr.getHekrLANControl().isLANControlEnabled()
                    && Hekr.getHekrLANControl().getDeviceClient(tid) != null && Hekr.getHekrLANControl().getDeviceClient(tid).isOnline()) { //LAN控制
                sendToLAN(tid, command, bridgeCall, version);
            } else if (Hekr.getHekrClient().isOnline(getHost())) { //云端控制
                sendToCloud(tid, command, bridgeCall, version);
            } else { //两者均不可用
                LogUtil.d(TAG, "Web socket and LAN socket are either not available");
                callbackErrorMessage(bridgeCall, "Web socket and LAN socket are either not available");
            }
        } else if (mControlType == TYPE_CLOUD) {
            sendToCloud(tid, command, bridgeCall, version);
        } else if (mControlType == TYPE_LAN) {
            sendToLAN(tid, command, bridgeCall, version);
        } else {
            LogUtil.d(TAG, "Web socket and LAN socket are either not available");
            callbackErrorMessage(bridgeCall, "Web socket and LAN socket are either not available");
        }
    }

    /**
     * Group messages never go over LAN. The LAN-preferring modes fall back to the cloud, and
     * CLOUD_OTHERWISE_LAN reports an error when only LAN is available.
     */
    private void sendGroupMessage(JSONObject command, BridgeCallback bridgeCall, int version) {
        if (mControlType == TYPE_CLOUD_OTHERWISE_LAN) {
            if (Hekr.getHekrClient().isOnline(getHost())) { //云端控制
                sendGroupToCloud(command, bridgeCall, version);
            } else if (Hekr.getHekrLANControl().isLANControlEnabled()) { //LAN控制
                LogUtil.e(TAG, "Group is not supported in LAN Control");

                callbackErrorMessage(bridgeCall, "Group is not support in LAN Control");
            } else { //两者均不可用

                LogUtil.d(TAG, "Web socket and LAN socket are either not available");
                callbackErrorMessage(bridgeCall, "Web socket and LAN socket are either not available");
            }
        } else if (mControlType == TYPE_LAN_OTHERWISE_CLOUD
                || mControlType == TYPE_LAN_IF_ONLINE_OTHERWISE_CLOUD) {
            if (Hekr.getHekrLANControl().isLANControlEnabled()) { //LAN控制
                LogUtil.e(TAG, "Group is not supported in LAN Control. The message will be send by cloud");
            }
            if (Hekr.getHekrClient().isOnline(getHost())) { //云端控制
                sendGroupToCloud(command, bridgeCall, version);
            } else { //两者均不可用
                LogUtil.d(TAG, "Web socket and LAN socket are either not available");
                callbackErrorMessage(bridgeCall, "Web socket and LAN socket are either not available");
            }
        } else if (mControlType == TYPE_CLOUD) {
            sendGroupToCloud(command, bridgeCall, version);
        } else if (mControlType == TYPE_LAN && Hekr.getHekrLANControl().isLANControlEnabled()) { //LAN控制
            LogUtil.e(TAG, "Group is not support in LAN Control");

            callbackErrorMessage(bridgeCall, "Group is not support in LAN Control");
        } else {
            LogUtil.d(TAG, "Web socket and LAN socket are either not available");
            callbackErrorMessage(bridgeCall, "Web socket and LAN socket are either not available");
        }
    }

    //发送数据到设备(WebSocket)
    private void sendToCloud(String tid, JSONObject command, final BridgeCallback bridgeCall, final int version) {
        // The tid is not used on this path; the command is sent through the cloud client for this
        // page's host, and the callback handles the reply, timeout or error.
        Hekr.getHekrClient().sendMessage(command, new HekrMsgCallback() {
            @Override
            public void onReceived(String message) {
                LogUtil.d(TAG, "Message send back from Cloud: " + message);

                //发送结果回传（H5）
                sendBackToJs(message, bridgeCall, version);
            }

            @Override
            public void onTimeout() {
                callbackTimeoutMessage(bridgeCall);
            }

            @Override
            public void onError(int code, String msg) {
                callbackErrorMessage(bridgeCall, msg, version);
            }
        }, getHost());
    }

    //发送数据到设备(LAN)
    private void sendToLAN(String tid, JSONObject command, final BridgeCallback bridgeCall, final int version) {
        //使用LAN通信
        IHekrDeviceClient client = Hekr.getHekrLANControl().getDeviceClient(tid);
        if (client != null) {
            client.sendMessage(command, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    LogUtil.d(TAG, "Message send back from LAN: " + message);

                    //发送结果回传（H5）
                    sendBackToJs(message, bridgeCall, version);
                }

                @Override
                public void onTimeout() {
                    callbackTimeoutMessage(bridgeCall);
                }

                @Override
                public void onError(int code, String msg) {
                    callbackErrorMessage(bridgeCall, msg, version);
                }
            });
        } else {
            LogUtil.e(TAG, "No LAN device connected!");

            callbackErrorMessage(bridgeCall, "No LAN device connected!");
        }
    }

    //发送数据给组(WebSocket)
    private void sendGroupToCloud(JSONObject command, final BridgeCallback bridgeCall, final int version) {
        // Needs group member info from the bean; without it a versioned error is returned.
        if (mWebBean == null || mWebBean.getDevicesInGroup() == null) {
            callbackErrorMessage(bridgeCall, "No group info", version);
            return;
        }

        List<DeviceInfoInGroupBean> beans = mWebBean.getDevicesInGroup();
        // Collects distinct connect hosts so the command goes once per host. For example, three
        // devices on two hosts means two sends, and each reply calls the same bridge callback, so
        // the page may be answered more than once.
        Set<String> hosts = new HashSet<>();
        for (DeviceInfoInGroupBean bean : beans) {
            hosts.add(bean.getConnectHost());
        }
        for (String host : hosts) {
            Hekr.getHekrClient().sendMessage(command, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    LogUtil.d(TAG, "Message send back from Cloud: " + message);

                    //发送结果回传（H5）
                    sendBackToJs(message, bridgeCall, version);
                }

                @Override
                public void onTimeout() {
                    callbackTimeoutMessage(bridgeCall);
                }

                @Override
                public void onError(int code, String msg) {
                    callbackErrorMessage(bridgeCall, msg, version);
                }
            }, host);
        }
    }

    //设备发送结果返回
    private void sendBackToJs(String message, BridgeCallback bridgeCall, int version) {
        // After reset the view is gone and replies are dropped.
        if (mXWalkView == null) {
            return;
        }

        try {
            // Version 1 receives {"obj": reply}, version 2 the reply itself; a reply that is not a
            // JSON object throws JSONException and nothing is sent.
            if (version == JS_VERSION_1) {
                JSONObject result = new JSONObject();
                result.put("obj", new JSONObject(message));
                if (bridgeCall != null) {
                    bridgeCall.callback(result);
                }
            } else if (version == JS_VERSION_2) {
                JSONObject result = new JSONObject(message);
                if (bridgeCall != null) {
                    bridgeCall.callback(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //接收超时
    private void callbackTimeoutMessage(BridgeCallback bridgeCall) {
        if (mXWalkView == null) {
            return;
        }

        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("error", "timeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (bridgeCall != null) {
            bridgeCall.callback(resultObject);
        }
    }

    /**
     * Parses the message to choose the payload. A JSON object passes through, an array produces no
     * callback, and any other value becomes {"error": message}. Example: login status "401" parses
     * as a number, giving {"obj":{"error":"401"}} for version 1.
     */
    private void callbackErrorMessage(BridgeCallback bridgeCall, String message, int version) {
        if (mXWalkView == null) {
            return;
        }

        JSONObject resultObject = null;
        try {
            Object value = new JSONTokener(message).nextValue();
            if (value instanceof JSONObject) {
                resultObject = new JSONObject(message);
            } else if (value instanceof JSONArray) {
                LogUtil.d(TAG, "JsonArray, no callback");
            } else {
                resultObject = new JSONObject();
                resultObject.put("error", message);
            }

            if (bridgeCall != null && resultObject != null) {
                if (version == JS_VERSION_1) {
                    JSONObject result = new JSONObject();
                    result.put("obj", resultObject);

                    bridgeCall.callback(result);
                } else if (version == JS_VERSION_2) {
                    bridgeCall.callback(resultObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same classification as the versioned overload, but the payload is never wrapped in obj.
     */
    private void callbackErrorMessage(BridgeCallback bridgeCall, String message) {
        if (mXWalkView == null) {
            return;
        }

        JSONObject resultObject = null;
        try {
            Object value = new JSONTokener(message).nextValue();
            if (value instanceof JSONObject) {
                resultObject = new JSONObject(message);
            } else if (value instanceof JSONArray) {
                LogUtil.d(TAG, "JsonArray, no callback");
            } else {
                resultObject = new JSONObject();
                resultObject.put("error", message);
            }

            if (bridgeCall != null && resultObject != null) {
                bridgeCall.callback(resultObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"funcId":...,"filter":{...}}. Each call adds another cloud subscription that stays
     * active until reset().
     */
    private void handleReceive1(Object data, final BridgeCallback bridgeCall) {
        if (mXWalkView == null) {
            return;
        }

        if (bridgeCall == null || data == null || TextUtils.isEmpty(data.toString())) {
            return;
        }
        LogUtil.d(TAG, "Js1 wants to receive data: " + data.toString());

        try {
            JSONObject object = new JSONObject(data.toString());
            final String funcId = object.getString("funcId");

            JSONObject filter = object.getJSONObject("filter");

            //数据过滤
            MessageFilter mf = new MessageFilter(filter);
            // Kept so that reset() can unregister it.
            mFilters.add(mf);
            Hekr.getHekrClient().receiveMessage(mf, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    JSONObject result = new JSONObject();

                    try {
                        LogUtil.d(TAG, "Device or cloud send data to html: " + message + " ID:" + funcId);
                        // Each matching message is echoed with the page's funcId so the page can
                        // route it. The message goes both to the original callback and to the
                        // page's onRecv handler.
                        result.put("funcId", funcId);
                        result.put("obj", new JSONObject(message));
                        bridgeCall.callback(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (mXWalkView != null) {
                        mXWalkView.callHandler1("onRecv", result, new BridgeCallback() {
                            @Override
                            public void callback(Object data) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtil.d(TAG, "Receive Error: " + msg);
                }

                @Override
                public void onTimeout() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //WebSocket接收数据
    private void handleReceive2() {
        if (mXWalkView == null) {
            return;
        }

        try {
            if (mWebBean == null) {
                return;
            }

            //数据过滤
            IMessageFilter messageFilter;
            // A bean parameter group equal to "true" subscribes to every message. Otherwise the
            // filter is {"params":{"devTid":...}}, with subDevTid added for sub-devices; putOpt
            // leaves out null values.
            if (mWebBean.getParams() != null && mWebBean.getParams().get("group") != null
                    && TextUtils.equals(mWebBean.getParams().get("group"), "true")) { //组
                LogUtil.d(TAG, "Js2 wants to receive data: " + "no filter");

                messageFilter = new IMessageFilter() {
                    @Override
                    public boolean doFilter(String message) {
                        return true;
                    }
                };
            } else { //普通设备或子设备
                JSONObject filter = new JSONObject();
                JSONObject object = new JSONObject();
                object.putOpt("devTid", mWebBean.getDevTid());
                if (mWebBean.getType() == DeviceType.DEVICE_SUB) {
                    object.putOpt("subDevTid", mWebBean.getSubDevTid());
                }
                filter.put("params", object);

                LogUtil.d(TAG, "Js2 wants to receive data: " + filter.toString());

                messageFilter = new MessageFilter(filter);
            }
            mFilters.add(messageFilter);
            Hekr.getHekrClient().receiveMessage(messageFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(String message) {
                    LogUtil.d(TAG, "Device or cloud send data to html2: " + message);

                    if (mXWalkView != null) {
                        // Every matching message is pushed unchanged to the page's notifyDevEvent
                        // handler.
                        mXWalkView.callHandler2("notifyDevEvent", message);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtil.d(TAG, "Receive Error: " + msg);
                }

                @Override
                public void onTimeout() {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //登录
    private void handleLogin(Object data, final BridgeCallback bridgeCall) {
        if (mXWalkView == null) {
            return;
        }

        if (bridgeCall == null || data == null || TextUtils.isEmpty(data.toString())) {
            return;
        }

        try {
            JSONObject object = new JSONObject(data.toString());
            // Without both userName and password, no login is attempted and the callback is never
            // answered.
            if (object.has("userName") && object.has("password")) {
                String username = object.getString("userName");
                String password = object.getString("password");
                Hekr.getHekrUser().login(username, password, new HekrRawCallback() {
                    @Override
                    public void onSuccess(int status, byte[] bytes) {
                        JSONObject result = new JSONObject();
                        try {
                            // The raw response body is decoded with the platform default charset
                            // and returned as the obj string, not parsed.
                            result.put("obj", new String(bytes));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (mXWalkView != null) {
                            bridgeCall.callback(result);
                        }
                    }

                    @Override
                    public void onError(int status, byte[] bytes) {
                        callbackErrorMessage(bridgeCall, String.valueOf(status), JS_VERSION_1);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //播放声音
    private void handleVibrator(Object data, BridgeCallback bridgeCall) {
        if (mXWalkView == null) {
            return;
        }

        if (bridgeCall == null || data == null || TextUtils.isEmpty(data.toString())) {
            return;
        }

        try {
            JSONObject object = new JSONObject(data.toString());

            // A type of "Vibrate" vibrates for 1000 ms with a cached Vibrator. Any other type is
            // treated as a sound URI for a new MediaPlayer, which is prepared synchronously and
            // started.
            if (object.has("type") && mWebInterface.getContext() != null) {
                //播放震动
                if (TextUtils.equals("Vibrate", object.getString("type"))) {
                    if (mVibrator == null) {
                        mVibrator = (Vibrator) mWebInterface.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    if (mVibrator != null) {
                        mVibrator.vibrate(1000);
                    }
                } else {
                    //播放声音
                    String uriString = object.getString("type");
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(mWebInterface.getContext(), Uri.parse(uriString));
                    player.prepare();
                    player.start();
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        // Reached even after a parse or playback exception, so the page is always acknowledged
        // once the early checks pass.
        bridgeCall.callback(new JSONObject());
    }

    //背景色
    private void handleBodyUpdate(Object data, final BridgeCallback bridgeCall) {
        if (bridgeCall == null || data == null || TextUtils.isEmpty(data.toString())) {
            return;
        }

        //回调中的结果通过数组保存
        final String[] rgbBackgroundColorHolder = new String[1];
        if (mXWalkView != null) {
            //获取RGB格式背景色
            String backgroundScript = "document.body.ownerDocument.defaultView.getComputedStyle(document.body).backgroundColor";
            mXWalkView.evaluateJavascript(backgroundScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String rgb) {
                    LogUtil.d(TAG, "Background RGB Color from JS is:" + rgb);
                    rgbBackgroundColorHolder[0] = rgb;
                }
            });

            //获取HEX格式背景色
            String backgroundScript2 = "document.body.getAttribute('data-app-color')";
            mXWalkView.evaluateJavascript(backgroundScript2, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String hex) {
                    LogUtil.d(TAG, "Background HEX Color from JS is:" + hex);
                    String result = WebUtil.parseBackgroundColor(hex, rgbBackgroundColorHolder[0]);
                    if (!TextUtils.isEmpty(result)) {
                        if (mHekrWebActionListener != null) {
                            LogUtil.d(TAG, "Parsed background color from Js is:" + result);
                            mHekrWebActionListener.onGetBackgroundColor(result);
                        }
                    }
                }
            });
            // The page is acknowledged at once; the parsed colour reaches the listener later, from
            // the script callback.
            bridgeCall.callback(new JSONObject());
        }
    }

    private void setBackgroundColor(String hex) {
        // Accepts '#' followed by six or eight characters. For example, "#FF8800" (length 7)
        // passes and "#F80" (length 4) is only logged.
        if (!TextUtils.isEmpty(hex) && hex.startsWith("#") && (hex.length() == 7 || hex.length() == 9)) {
            if (mHekrWebActionListener != null) {
                LogUtil.d(TAG, "Background color from Js2 is:" + hex);

                mHekrWebActionListener.onGetBackgroundColor(hex);
            }
        } else {
            LogUtil.d(TAG, "Wrong background color format: " + hex);
        }
    }

    /**
     * Any JSON object with a url key is opened through the system; the callback is not answered.
     */
    private void handleOpenUrl1(Object data, BridgeCallback function) {
        try {
            JSONObject object = new JSONObject(data.toString());
            if (object.has("url")) {
                String urlString = object.getString("url");
                openUrlBySystem(urlString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开url.
     */
    private void handleOpenUrl2(String url, boolean isBySystem) {
        if (isBySystem) {
            openUrlBySystem(url);
        } else {
            LogUtil.d(TAG, "Opening url in app is not implemented");
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent from the host's context; failures, such as no
     * matching activity, are caught and printed.
     */
    private void openUrlBySystem(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mWebInterface.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络监听类.
     */
    @NBSInstrumented
    private class WebNetObservable implements NetObservable {

        @Override
        public void onNetOn() {
            try {
                if (mXWalkView != null) {
                    //当前网络
                    NetType type = NetworkUtil.getConnectedType(mXWalkView.getContext());
                    JSONObject object = new JSONObject();
                    // Maps the connection type to "WiFi", "WWAN" or "NotReachable" and sends it as
                    // a JSON string to the page's notifyNetwork handler.
                    if (type == NetType.WIFI) {
                        object.put("network", "WiFi");
                    } else if (type == NetType.MOBILE) {
                        object.put("network", "WWAN");
                    } else {
                        object.put("network", "NotReachable");
                    }

                    mXWalkView.callHandler2("notifyNetwork", object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onNetOff() {
            try {
                if (mXWalkView != null) {
                    JSONObject object = new JSONObject();
                    object.put("network", "NotReachable");

                    mXWalkView.callHandler2("notifyNetwork", object.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LAN监听类.
     */
    @NBSInstrumented
    private class WebLANListener implements HekrLANStatusListener {

        private int UNKOWN = 0;
        private int ONLINE = 1;
        private int OFFLINE = 2;
        /**
         * state and preState remember the last two known LAN statuses of the bean's device. Both
         * start at UNKOWN, so the first known status always differs and is reported.
         */
        private int state = UNKOWN;
        private int preState = UNKOWN;

        @Override
        public void onDeviceStatusChanged(String devTid) {
            try {
                if (mWebBean != null && TextUtils.equals(devTid, mWebBean.getDevTid())) { //根据tid判断是否需要通知H5

                    JSONObject object = new JSONObject();
                    object.put("mode", "LAN");
                    object.put("online", false);

                    // If the device has no LAN client, the state is unchanged and nothing is sent.
                    // Otherwise a change from ONLINE to OFFLINE, for example, sends
                    // {"mode":"LAN","online":false}.
                    IHekrDeviceClient client = Hekr.getHekrLANControl().getDeviceClient(devTid);
                    if (client != null) {
                        boolean isOnline = client.isOnline();
                        preState = state;
                        state = isOnline ? ONLINE : OFFLINE;
                        object.put("online", isOnline);
                    }

                    //当在线状态发生改变时通知H5
                    if (state != preState && mXWalkView != null) {
                        mXWalkView.callHandler2("notifyControl", object.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDeviceStatusError(String devTid, int status, String error) {
        }

        /**
         * Reports the LAN switch through both bridges. Version 1 gets {"lan":online}; version 2
         * gets a mode of "LAN" or "Cloud", and in LAN mode also the device's online flag, which
         * defaults to false.
         */
        @Override
        public void onStatusChanged(boolean online) {
            LogUtil.d(TAG, "On Lan enabled: " + online);

            if (mXWalkView != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("lan", online);
                    mXWalkView.callHandler1("onLocalControlFlag", object.toString(), new BridgeCallback() {
                        @Override
                        public void callback(Object data) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject object2 = new JSONObject();
                    object2.put("mode", online ? "LAN" : "Cloud");
                    if (online) {
                        object2.put("online", false);

                        //设备在线状态
                        if (mWebBean != null) {
                            String tid = mWebBean.getDevTid();
                            IHekrDeviceClient client = Hekr.getHekrLANControl().getDeviceClient(tid);
                            if (client != null) {
                                boolean isOnline = client.isOnline();
                                object2.put("online", isOnline);
                            }
                        }

                    }
                    mXWalkView.callHandler2("notifyControl", object2.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * WebSocket监听类.
     */
    private class WebHekrClientListener implements HekrClientListener {

        @Override
        public void onConnected() {
            LogUtil.d(TAG, "On websocket connected");
        }

        @Override
        public void onDisconnected() {
            LogUtil.d(TAG, "On websocket disconnected");
        }
    }

    /**
     * 缓存WebView加载响应，优先从本地进行读取.
     */
    private class HekrXResourceClient extends XResourceClient {
        /**
         * Base URL and MD5 folder captured when the client is built; reload() makes a new client
         * when the bean changes.
         */
        private String urlWithoutLast;
        private String urlWithoutLastMD5;

        HekrXResourceClient(XWalkView view, String withoutLast, String md5) {
            super(view);

            //去最后一段url
            urlWithoutLast = withoutLast;
            urlWithoutLastMD5 = md5;
        }

        @Override
        public void onLoadStarted(XWalkView view, String url) {
            //页面开始加载，用于展示页面加载的一些状态，如“页面加载中..."
            if (mWebBean != null && url.contains(mWebBean.getH5Url()) && mHekrWebActionListener != null) {
                mHekrWebActionListener.onPageStarted(url);
            }

            LogUtil.d(TAG, "OnPageStarted, URL: " + url);

            super.onLoadStarted(view, url);
        }


        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            LogUtil.d(TAG, "onReceivedLoadError, failing url: " + failingUrl);
            LogUtil.d(TAG, "onReceivedLoadError, code: " + errorCode + ", description: " + description);

            if (mHekrWebActionListener != null) {
                // Every load error, whatever its code, is reported to the listener with the fixed
                // code 30001 and that code's message from AndroidErrorMap.
                mHekrWebActionListener.onPageError(30001, AndroidErrorMap.errMap.get(30001));
            }

            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            LogUtil.d(TAG, "OnPageFinished, URL: " + url);

            //初始化用户信息
            if (!hasInitHekrUser) {
                hasInitHekrUser = true;
                initHekrUser();

                //初始化用户信息2
                initHekrUser2();
            }

            //页面加载完成
            if (mHekrWebActionListener != null) {
                mHekrWebActionListener.onPageFinished(url);
            }

            super.onLoadFinished(view, url);
        }

        @Override
        public void onProgressChanged(XWalkView view, int newProgress) {
            if (mHekrWebActionListener != null) {
                mHekrWebActionListener.onProgressChanged(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
            if (mWebBean != null) {
                try {
                    String h5Zip = mWebBean.getH5Zip();
                    if (!TextUtils.isEmpty(h5Zip)) {
                        h5Zip = URLDecoder.decode(h5Zip, "utf-8");
                    }

                    //使用缓存且未在下载时，优先读取本地资源
                    if (mUseCache && !TextUtils.isEmpty(h5Zip) && !DownLoadH5.isDownloading(h5Zip)) {
                        String urlStr = request.getUrl().toString();
                        LogUtil.d(TAG, "ShouldInterceptLoadRequest, url: " + urlStr);

                        //去除参数部分
                        int lastIndex = urlStr.lastIndexOf("?");
                        if (lastIndex != -1) {
                            urlStr = urlStr.substring(0, lastIndex);
                        }

                        // When the cached file is missing, or cannot be opened, the request falls
                        // through to the default handling.
                        if (hasCachedResource(urlStr)) {
                            LogUtil.d(TAG, "Has Cache resource");
                            XWalkWebResourceResponse response = getResourceResponse(urlStr);
                            if (response != null) {
                                LogUtil.d(TAG, "Return resource in cache");
                                return response;
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return super.shouldInterceptLoadRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            LogUtil.d(TAG, "ShouldOverrideUrlLoading: " + url);

            if (mHekrWebActionListener != null) {
                //true:表示此事件在此处被处理，不需要再广播; false:表示此事件没有被处理，需要再广播
                return mHekrWebActionListener.shouldOverrideUrlLoading(url) || super.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * False when either base value is empty; otherwise true only for an existing regular file,
         * not a directory.
         */
        private boolean hasCachedResource(String url) {
            if (TextUtils.isEmpty(urlWithoutLast) || TextUtils.isEmpty(urlWithoutLastMD5)) {
                return false;
            }

            File file = getResourceFile(url, urlWithoutLast, urlWithoutLastMD5);
            String path = file.toString();
            LogUtil.d(TAG, "Resource file path: " + path);

            boolean isExists = file.exists();
            boolean isFile = file.isFile();
            boolean cache = isExists && isFile;

            if (!cache) {
                LogUtil.d(TAG, "There is no resource in cache or the file type is incompatible");
            } else {
                LogUtil.d(TAG, "There is resource in cache and the file type is compatible");
            }

            return cache;
        }

        private XWalkWebResourceResponse getResourceResponse(String url) {
            File file = getResourceFile(url, urlWithoutLast, urlWithoutLastMD5);
            String path = file.toString();
            String mimeType;
            // The MIME type comes from the file extension; unknown extensions are sent as
            // application/octet-stream, and every file declares utf-8 encoding.
            if (path.endsWith(".js")) {
                mimeType = "application/x-javascript";
            } else if (path.endsWith(".html")) {
                mimeType = "text/html";
            } else if (path.endsWith(".css")) {
                mimeType = "text/css";
            } else if (path.endsWith(".jpeg")) {
                mimeType = "image/jpeg";
            } else if (path.endsWith(".png")) {
                mimeType = "image/png";
            } else if (path.endsWith(".ttf")) {
                mimeType = "application/x-font-ttf";
            } else if (path.endsWith(".svg")) {
                mimeType = "image/svg+xml";
            } else if (path.endsWith(".jpg")) {
                mimeType = "image/jpeg";
            } else if (path.endsWith(".woff")) {
                mimeType = "application/x-font-woff";
            } else {
                mimeType = "application/octet-stream";
            }

            InputStream responseStream;
            try {
                responseStream = new FileInputStream(file);

                return createXWalkWebResourceResponse(mimeType, "utf-8", responseStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Null when the file disappeared after the existence check; the caller then uses the
            // default handling.
            return null;
        }

        private File getResourceFile(String url, String urlWithoutLast, String md5) {
            File file = new File(md5, url.replace(urlWithoutLast, ""));
            File sourceDirectory = FileUtil.getHtmlSourceDirectory(mWebInterface.getContext());

            return new File(sourceDirectory, file.toString());
        }
    }

    /**
     * Without a bean host, it falls back to the test or production default, chosen by
     * Constants.isTestSite().
     */
    private String getHost() {
        if (mWebBean == null || TextUtils.isEmpty(mWebBean.getHost())) {
            if (Constants.isTestSite()) {
                return CloudHostType.HOST_TEST_DEFAULT.toString();
            } else {
                return CloudHostType.HOST_DEFAULT.toString();
            }
        }

        return mWebBean.getHost();
    }
}
