/*
 * Connects a HekrWebView-hosted H5 device page to the SDK's cloud websocket client and LAN
 * control. An init or initWithWeb call binds or creates the view, registers two generations of JS
 * bridge handlers, subscribes to websocket, network and LAN events, and installs a view client
 * that can serve pages from a local cache. load() checks for a cache directory named by the MD5 of
 * the page URL, downloads the page zip if needed, and then loads the URL. Page send requests pass
 * through sendMessage or sendGroupMessage, which choose cloud or LAN by mControlType, and replies
 * go back in the shape of the calling bridge version. One of the init methods must run before load
 * or reload, and reset undoes every registration so the same client can be initialised again.
 */
package me.welvelor.hekrweb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

/**
 * Bridge between one web view and the SDK. The fields below hold per-page state that lives from
 * initSet until reset clears it, so one instance serves one page at a time.
 */
class ChromiumWebClient implements IHekrWebClient {
  private static final String TAG = "ChromiumWebClient";
  /**
   * Passed to the listener's openScan. notifyActivityResult ignores any result whose request code
   * differs.
   */
  private static final int SCAN_AUTH_REQUEST_CODE = 10001;
  /**
   * Reply format selectors. Version 1 wraps payloads as {"obj": payload}, and version 2 passes the
   * parsed payload as it is.
   */
  private static final int JS_VERSION_1 = 1;
  private static final int JS_VERSION_2 = 2;
  /**
   * Evaluates to true after calling the page's own Hekr.back or Matrix.back, and to false when
   * neither exists. notifyBackPressed treats anything other than true as a request to finish.
   */
  private static final String BACK_SCRIPT = "(function () {\n" +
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

  private Vibrator mVibrator;
  private HekrWebView mChromiumView;
  private HekrWebInterface mWebInterface;
  private HekrWebBean mWebBean;
  /**
   * Passed to HekrWebBeanUtil.convertToUrl on each loadPage. reload replaces it only when given a
   * non-null value, so it cannot be cleared that way.
   */
  private String mPushJsonMessage;
  /**
   * Also fed into convertToUrl, so a change takes effect on the next load or reload.
   */
  private boolean mRunVirtual;
  /**
   * When false, shouldDownloadH5 loads the page directly and both shouldInterceptRequest overloads
   * skip the cache. Both read the field live, so useCache() affects later requests without a
   * reload.
   */
  private boolean mUseCache;
  /**
   * True only when createChromiumView built the view. reset detaches and destroys the view only in
   * that case, and leaves a caller-supplied view alive.
   */
  private boolean initByViewGroup;
  /**
   * Set as the last step of initSet and cleared by reset. load only logs when this is false, while
   * reload throws.
   */
  private boolean hasInitialized;
  /**
   * Makes onPageFinished push user info to the page only once per init. reset clears it, so the
   * first page after the next init gets the info again.
   */
  private boolean hasInitHekrUser;
  /**
   * Every filter handed to receiveMessage, from both receive paths. reset passes each one to
   * deceiveMessage.
   */
  private ArrayList<IMessageFilter> mFilters = new ArrayList<>();

  /**
   * putAll merges into this map, so a repeated key takes the newest value. getExtraMessages
   * returns this same map object.
   */
  private Map<String, Object> mExtraMessages = new HashMap<>();
  /**
   * Set by the latest qrScan call. A later scan request replaces it, so only the newest page
   * callback gets the result in notifyActivityResult.
   */
  private BridgeCallback mScanCallback;
  /**
   * Set by touchIDAuth and answered with a boolean when the host calls notifyFingerPrintResult.
   */
  private BridgeCallback mFingerPrintCallback;
  private HekrWebActionListener mHekrWebActionListener;
  private WebHekrClientListener mHekrClientListener;
  private WebNetObservable mWebNetObservable;
  private WebLANListener mWebLANListener;
  /**
   * Routing mode for sendMessage and sendGroupMessage. reset restores this default of cloud only.
   */
  private WebControlType mControlType = WebControlType.TYPE_CLOUD;

  @Override
  public void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean) {
    initWithWeb(webInterface, webView, webBean, null, true);
  }

  @Override
  public void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean,
      String pushMessage) {
    initWithWeb(webInterface, webView, webBean, pushMessage, true);
  }

  /**
   * The view must be set before initSet, because registerHandler1, registerHandler2 and
   * setResourceInfo all return early while mChromiumView is null.
   */
  @Override
  public void initWithWeb(HekrWebInterface webInterface, View webView, HekrWebBean webBean,
      String pushMessage, boolean useCache) {
    isInitLegal(webInterface, null, webView, webBean);
    setChromiumView((HekrWebView) webView);
    initSet(webInterface, webBean, pushMessage, useCache);
  }

  @Override
  public void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean) {
    init(webInterface, viewGroup, webBean, null, true);
  }

  @Override
  public void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean,
      String pushMessage) {
    init(webInterface, viewGroup, webBean, pushMessage, true);
  }

  /**
   * Same order as initWithWeb. Here the view is created inside the container first, so the
   * handlers and clients attach to it.
   */
  @Override
  public void init(HekrWebInterface webInterface, ViewGroup viewGroup, HekrWebBean webBean,
      String pushMessage, boolean useCache) {
    isInitLegal(webInterface, viewGroup, null, webBean);
    createChromiumView(webInterface.getContext(), viewGroup);
    initSet(webInterface, webBean, pushMessage, useCache);
  }

  /**
   * Throws NullPointerException for a null interface, context or bean, or when neither a container
   * nor a view is given. Throws IllegalArgumentException when a view is given that is not a
   * HekrWebView. checkBeanInfo afterwards only logs.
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
    if (webView != null && !(webView instanceof HekrWebView)) {
      throw new IllegalArgumentException("WebView is not a instance of HekrWebView");
    }
    checkBeanInfo(webBean);
  }

  /**
   * Builds a view that fills the container, and flags it as self-created so that reset removes it
   * from the parent and destroys it.
   */
  private void createChromiumView(Context context, ViewGroup container) {
    mChromiumView = new HekrWebView(context, this);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    mChromiumView.setLayoutParams(layoutParams);
    container.addView(mChromiumView);
    initByViewGroup = true;
  }

  /**
   * Stores the back-reference on the view so it can reach this client. The view stays owned by the
   * caller, so reset will not destroy it.
   */
  private void setChromiumView(HekrWebView webView) {
    mChromiumView = webView;
    webView.mChromiumClient = this;
    initByViewGroup = false;
  }

  /**
   * Fields are stored first because getHost and handleReceive2 (run at the end of
   * registerHandler2) read mWebBean. The websocket listener is therefore registered against the
   * bean's host, the same host reset later removes it from.
   */
  private void initSet(HekrWebInterface webInterface, HekrWebBean webBean, String pushMessage, boolean useCache) {
    mWebInterface = webInterface;
    mWebBean = webBean;
    mPushJsonMessage = pushMessage;
    mUseCache = useCache;
    LogUtil.d(TAG, "HekrWebBean: " + mWebBean.toString());

    registerHandler1();
    registerHandler2();

    mHekrClientListener = new WebHekrClientListener();
    Hekr.getHekrClient().addHekrClientListener(mHekrClientListener, getHost());

    mWebNetObservable = new WebNetObservable();
    NetworkMonitor.getInstance().add(mWebNetObservable);

    mWebLANListener = new WebLANListener();
    Hekr.getHekrLANControl().addLANStatusChangeListener(mWebLANListener);

    setResourceInfo();
    hasInitialized = true;
  }

  /**
   * Both branches apply the same rule: h5Url, ctrlKey and ppk must be non-empty. A bean that
   * breaks it only produces an error log, and init continues.
   */
  private void checkBeanInfo(HekrWebBean webBean) {
    if (webBean.getType() == DeviceType.DEVICE_SUB) {
      if (TextUtils.isEmpty(webBean.getH5Url()) || TextUtils.isEmpty(webBean.getCtrlKey())
          || TextUtils.isEmpty(webBean.getPpk())) {
        LogUtil.e(TAG, "H5page\u3001ctrlKey and ppk are not allowed to be null");
      }
    } else {
      if (TextUtils.isEmpty(webBean.getH5Url()) || TextUtils.isEmpty(webBean.getCtrlKey())
          || TextUtils.isEmpty(webBean.getPpk())) {
        LogUtil.e(TAG, "H5page\u3001ctrlKey and ppk are not allowed to be null");
      }
    }
  }

  @Override
  public void setWebActionListener(HekrWebActionListener listener) {
    mHekrWebActionListener = listener;
  }

  /**
   * The MD5 of h5Url names the cache directory. That is the same name setResourceInfo uses, so
   * intercepted requests read the directory a download fills. On each path that does not throw,
   * shouldDownloadH5 ends in loadPage.
   */
  @Override
  public void load() {
    if (mWebBean == null || !hasInitialized) {
      LogUtil.e(TAG, "Please init XWalkWebClient first");
      return;
    }
    String md5 = UrlUtil.getUrlMD5(mWebBean.getH5Url());
    shouldDownloadH5(mWebBean.getH5Zip(), md5);
  }

  /**
   * No page loads when convertToUrl returns null. Otherwise a 32-character random value is
   * appended as a further "&cache_random=" parameter, giving each load a different URL. The
   * interceptor strips everything after the last '?', so this parameter does not affect cache
   * lookups.
   */
  private void loadPage() {
    if (mWebBean != null && mChromiumView != null) {
      String url = HekrWebBeanUtil.convertToUrl(mWebBean, mPushJsonMessage, mRunVirtual);
      if (url != null) {
        String randomString = UrlUtil.getRandomString(32);
        url = url + "&cache_random=" + randomString;
        mChromiumView.loadUrl(url);
      }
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
   * Throws rather than logging when not initialised. A null bean keeps the current one, and a
   * non-null bean is checked and replaces it. setResourceInfo runs before load so the cache prefix
   * and directory name follow the new h5Url. The receive filter from handleReceive2 is not rebuilt
   * here.
   */
  @Override
  public void reload(HekrWebBean webBean, String pushJsonMessage) {
    if (!hasInitialized) {
      throw new NullPointerException("Please init XWalkWebClient first");
    }
    if (webBean != null) {
      checkBeanInfo(webBean);
      mWebBean = webBean;
    }
    if (pushJsonMessage != null) {
      mPushJsonMessage = pushJsonMessage;
    }
    setResourceInfo();
    load();
  }

  /**
   * Reloads the URL already in the view. It does no cache or download check and appends no new
   * cache_random value.
   */
  @Override
  public void refresh() {
    if (mChromiumView != null) {
      mChromiumView.reload();
    }
  }

  /**
   * Install the web view and chrome clients for the current bean's resources
   */
  private void setResourceInfo() {
    // Returns when either the view or the bean is missing, so a client installed earlier stays in
    // place.
    if (mChromiumView == null || mWebBean == null) {
      return;
    }
    // urlWithoutLast is the prefix that getResourceFile strips from request URLs.
    // urlWithoutLastMD5 is the MD5 of the full h5Url, the same value load uses as the cache
    // directory name.
    String urlWithoutLast = UrlUtil.deletingLastPathComponent(mWebBean.getH5Url());
    String urlWithoutLastMD5 = UrlUtil.getUrlMD5(mWebBean.getH5Url());
    mChromiumView.setUserWebViewClient(new HekrCWebViewClient(mChromiumView,
        urlWithoutLast, urlWithoutLastMD5));
    mChromiumView.setUserWebChromeClient(new HekrCWebChromeClient());
  }

  @Override
  public void putExtraMessages(Map<String, Object> extraMessages) {
    // A null map makes putAll throw NullPointerException.
    mExtraMessages.putAll(extraMessages);
  }

  @Override
  public Map<String, Object> getExtraMessages() {
    return mExtraMessages;
  }

  @Override
  public void useCache(boolean use) {
    mUseCache = use;
  }

  @Override
  public void setControlType(WebControlType controlType) {
    mControlType = controlType;
  }

  @Override
  public HekrWebBean getHekrWebBean() {
    return mWebBean;
  }

  @Override
  public boolean hasInitialized() {
    return hasInitialized;
  }

  @Override
  public void setRunVirtual(boolean isVirtual) {
    mRunVirtual = isVirtual;
  }

  @Override
  public boolean getRunVirtual() {
    return mRunVirtual;
  }

  /**
   * Only notifies the listener. The view and the bridge handlers are left untouched.
   */
  private void removeAllWebView() {
    if (mHekrWebActionListener != null) {
      mHekrWebActionListener.onAllPageClosed();
    }
  }

  /**
   * Register JavaScript interface methods
   */
  private void registerHandler1() {
    // Every handler below needs the view, so none is registered when it is null.
    if (mChromiumView == null) {
      return;
    }
    // Replies {"obj":{"uid":…, "access_token":…}}, the same shape initHekrUser pushes through
    // onUserChange. A JSONException leaves the object partly filled, and it is still sent.
    mChromiumView.registerHandler1("currentUser", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject user = new JSONObject();
        try {
          user.put("uid", Hekr.getHekrUser().getUserId());
          user.put("access_token", Hekr.getHekrUser().getToken());
          jsonObject.put("obj", user);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        callback.callback(jsonObject);
      }
    });

    mChromiumView.registerHandler1("getDevices", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
      }
    });

    mChromiumView.registerHandler1("login", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        handleLogin(data, callback);
      }
    });

    mChromiumView.registerHandler1("log", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        // DO NOTHING FOR NOW
      }
    });

    // Starts logout with no callback and replies with an empty object at once, without waiting for
    // the logout to complete.
    mChromiumView.registerHandler1("logout", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        Hekr.getHekrUser().logout(null);
        callback.callback(new JSONObject());
      }
    });

    // A callback is required, but it is never answered. The page is closed through onFinish
    // instead.
    mChromiumView.registerHandler1("close", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        LogUtil.d(TAG, "Js close WebView");
        if (mWebInterface != null) {
          mWebInterface.onFinish();
        }
      }
    });

    // The data is only logged. The reply is an empty object sent after the listener's
    // onAllPageClosed.
    mChromiumView.registerHandler1("closeAll", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        if (data != null && !TextUtils.isEmpty(data.toString())) {
          LogUtil.d(TAG, "Close all, params: " + data.toString());
        }
        removeAllWebView();
        LogUtil.d(TAG, "Js close all WebView");
        callback.callback(new JSONObject());
      }
    });

    mChromiumView.registerHandler1("playSound", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        handleVibrator(data, callback);
      }
    });

    // The callback is stored even when no listener exists to open the scanner. In that case
    // nothing answers it until an activity result with SCAN_AUTH_REQUEST_CODE arrives.
    mChromiumView.registerHandler1("qrScan", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null || mWebInterface.getContext() == null) {
          return;
        }
        if (mHekrWebActionListener != null) {
          mHekrWebActionListener.openScan(SCAN_AUTH_REQUEST_CODE);
        }
        mScanCallback = callback;
      }
    });

    // Only stores the callback and starts nothing. The host must run the check itself and report
    // it through notifyFingerPrintResult.
    mChromiumView.registerHandler1("touchIDAuth", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        mFingerPrintCallback = callback;
      }
    });

    // Replies {"obj": n}, where n is whatever MessageCounter.increaseCount returns on this call. A
    // JSONException means no reply is sent.
    mChromiumView.registerHandler1("msgId", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("obj", MessageCounter.increaseCount());
          callback.callback(jsonObject);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    mChromiumView.registerHandler1("send", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        handleSend1(data, callback);
      }
    });

    mChromiumView.registerHandler1("recv", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        handleReceive1(data, callback);
      }
    });

    // Forwards the page's data to its own onNotify handler. The original callback is never
    // answered.
    mChromiumView.registerHandler1("notify", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        mChromiumView.callHandler1("onNotify", data, new BridgeCallback() {
          @Override
          public void callback(Object data) {
            LogUtil.d(TAG, "Js notify data: " + data.toString());
          }
        });
      }
    });

    mChromiumView.registerHandler1("share", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
      }
    });

    mChromiumView.registerHandler1("bodyUpdate", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        handleBodyUpdate(data, callback);
      }
    });

    mChromiumView.registerHandler1("open", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        handleOpenUrl1(data, callback);
      }
    });

    // The flag can be true only while the websocket for getHost() is offline. With the cloud
    // online and LAN enabled the reply is {"OnLocalControlFlag":false}. With the cloud offline and
    // LAN enabled it is true.
    mChromiumView.registerHandler1("IsLocalControlEnable", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (callback == null) {
          return;
        }
        JSONObject jsonObject = new JSONObject();
        boolean isLocalControlFlag = false;
        if (!Hekr.getHekrClient().isOnline(getHost())) {
          isLocalControlFlag = Hekr.getHekrLANControl().isLANControlEnabled();
        }
        try {
          jsonObject.put("OnLocalControlFlag", isLocalControlFlag);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        callback.callback(jsonObject);
      }
    });
  }

  private void registerHandler2() {
    if (mChromiumView == null) {
      return;
    }

    // Version 2 handlers mostly give no reply. Results reach the page later through callHandler2
    // notifications such as notifyPhoto or notifyDevEvent.
    mChromiumView.registerHandler2("send", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        handleSend2(data, callback);
      }
    });

    // Only a non-empty string is used, taken as the photo key. The image comes back through
    // notifyPhoto with the same key.
    mChromiumView.registerHandler2("photo", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        if (data == null || TextUtils.isEmpty(data.toString())) {
          return;
        }
        if (data instanceof String) {
          String key = (String) data;
          if (mHekrWebActionListener != null) {
            mHekrWebActionListener.takePhoto(key);
          }
        }
      }
    });

    mChromiumView.registerHandler2("close", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        LogUtil.d(TAG, "Js2 close WebView");
        if (mWebInterface != null) {
          mWebInterface.onFinish();
        }
      }
    });

    // The data is a duration in milliseconds as a string, so "300" vibrates for 300 ms. A
    // non-numeric value throws inside the try and is only printed.
    mChromiumView.registerHandler2("vibrate", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        LogUtil.d(TAG, "Js2 vibrate");
        if (data instanceof String) {
          try {
            int time = Integer.parseInt((String) data);
            Vibrator vibrator = (Vibrator) mWebInterface.getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
              vibrator.vibrate(time);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

        }
      }
    });

    // setBackgroundColor checks the format, and only valid values reach the listener.
    mChromiumView.registerHandler2("color", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        LogUtil.d(TAG, "Js2 color");
        if (data instanceof String) {
          String color = (String) data;
          setBackgroundColor(color);
        }
      }
    });

    // Both "url" and a boolean "system" are required. If either is missing, getString or
    // getBoolean throws and nothing opens.
    mChromiumView.registerHandler2("open", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        LogUtil.d(TAG, "Js2 open url");
        if (data instanceof JSONObject) {
          JSONObject jsonObj = (JSONObject) data;
          try {
            String url = jsonObj.getString("url");
            boolean isSystem = jsonObj.getBoolean("system");
            handleOpenUrl2(url, isSystem);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });

    mChromiumView.registerHandler2("jump", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        LogUtil.d(TAG, "Js2 jump through url");
        if (data instanceof String) {
          String url = (String) data;
          if (mHekrWebActionListener != null) {
            mHekrWebActionListener.onJumpNative(url);
          }
        }
      }
    });

    // Needs a string "action" and an object "data". Any failure is printed, and the listener is
    // not called.
    mChromiumView.registerHandler2("openPage", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        LogUtil.d(TAG, "Js2 openPage" + data);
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

    mChromiumView.registerHandler2("screenShot", new BridgeHandler() {
      @Override
      public void handle(Object data, BridgeCallback callback) {
        LogUtil.d(TAG, "Js2 screenShot" + data);
        if (mHekrWebActionListener != null) {
          mHekrWebActionListener.screenShot();
        }
      }
    });

    // Subscribes to device events once, using the bean as it stands during initSet.
    handleReceive2();
  }

  private void unregisterHandler1() {
    if (mChromiumView != null) {
      mChromiumView.unregisterHandler1();
    }
  }

  private void unregisterHandler2() {
    if (mChromiumView != null) {
      mChromiumView.unregisterHandler2();
    }
  }

  /**
   * Pushes {"token", "uid", "name":""} as a JSON string. putOpt skips null values, so a null token
   * or user id leaves that key out instead of sending null.
   */
  private void initHekrUser2() {
    if (mChromiumView != null) {
      String accessToken = Hekr.getHekrUser().getToken();
      String userId = Hekr.getHekrUser().getUserId();
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("token", accessToken);
        jsonObject.putOpt("uid", userId);
        jsonObject.putOpt("name", "");
        mChromiumView.callHandler2("notifyUser", jsonObject.toString());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Translate the current signed-in user info into JSON object
   */
  private void initHekrUser() {
    // Same shape as the currentUser reply. It is built from the SDK user at the time of the first
    // onPageFinished.
    JSONObject jsonObject = new JSONObject();
    JSONObject user = new JSONObject();
    try {
      user.put("uid", Hekr.getHekrUser().getUserId());
      user.put("access_token", Hekr.getHekrUser().getToken());
      jsonObject.put("obj", user);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    userChange(jsonObject);
  }

  /**
   * Call the JavaScript interface method
   */
  private void userChange(JSONObject json) {
    if (mChromiumView == null) {
      LogUtil.d(TAG, "updateUser->onUserChange, bridge is null!");
      return;
    }
    mChromiumView.callHandler1("onUserChange", json, new BridgeCallback() {
      @Override
      public void callback(Object data) {
      }
    });
    mChromiumView.callHandler2("user", json);
  }

  @Override
  public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for other request codes, cancelled results, results without data and results without
    // extras are all ignored. A qrScan call must have stored mScanCallback first.
    if (requestCode != SCAN_AUTH_REQUEST_CODE) {
      return;
    }
    if (mChromiumView != null && data != null && resultCode == Activity.RESULT_OK) {
      Bundle b = data.getExtras();
      if (b != null) {
        // The scanner's text from the "result" extra is sent as {"code": text}.
        String result = b.getString("result");
        JSONObject dataJson = new JSONObject();
        try {
          dataJson.put("code", result);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        LogUtil.d(TAG, "Scan: " + dataJson.toString());
        mScanCallback.callback(dataJson);
      }
    }
  }

  @Override
  public void notifyFingerPrintResult(boolean isFingerSuccess) {
    if (mFingerPrintCallback != null) {
      mFingerPrintCallback.callback(isFingerSuccess);
    }
  }

  @Override
  public void notifyBackPressed() {
    LogUtil.d(TAG, "--notifyBackPressed--");
    if (mChromiumView == null) {
      return;
    }
    // evaluateJavascript exists from KitKat onward. Older systems run the script through a
    // javascript: URL, which returns no value, so on those systems the page is never finished from
    // here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      mChromiumView.evaluateJavascript(BACK_SCRIPT, new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String s) {
          // Boolean.parseBoolean returns true only for "true". So the result "false" and a
          // non-boolean result such as "null" both finish the page.
          boolean isFinish = !Boolean.parseBoolean(s);
          if (isFinish && mWebInterface != null) {
            mWebInterface.onFinish();
          }
        }
      });
    } else {
      mChromiumView.loadUrl("javascript:" + BACK_SCRIPT);
    }
  }

  /**
   * Counterpart of the version 2 "photo" handler. The key lets the page match the image to its
   * request.
   */
  @Override
  public void notifyPhoto(String key, String image) {
    if (mChromiumView != null) {
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("key", key);
        jsonObject.put("image", image);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      LogUtil.d(TAG, "BackPhoto: " + jsonObject.toString());
      mChromiumView.callHandler2("notifyPhoto", jsonObject.toString());
    }
  }

  @Override
  public void reset() {
    // Unregistration comes first, while mWebBean is still set. getHost then returns the same host
    // the websocket listener was added with in initSet.
    for (IMessageFilter filter : mFilters) {
      Hekr.getHekrClient().deceiveMessage(filter);
    }
    unregisterHandler1();
    unregisterHandler2();

    if (mHekrClientListener != null) {
      Hekr.getHekrClient().removeHekrClientListener(mHekrClientListener, getHost());
    }

    if (mWebNetObservable != null) {
      NetworkMonitor.getInstance().remove(mWebNetObservable);
    }

    if (mWebLANListener != null) {
      Hekr.getHekrLANControl().removeLANStatusChangeListener(mWebLANListener);
    }

    if (mHekrWebActionListener != null) {
      mHekrWebActionListener = null;
    }

    mWebInterface = null;
    mWebBean = null;
    mPushJsonMessage = null;
    // Restores the same defaults a fresh instance has, so a following init starts clean.
    mUseCache = true;
    mExtraMessages.clear();
    hasInitHekrUser = false;
    mScanCallback = null;
    mFingerPrintCallback = null;
    mControlType = WebControlType.TYPE_CLOUD;
    mRunVirtual = false;

    // Only a self-created view is detached and destroyed. A view passed to initWithWeb stays
    // attached, and mChromiumView keeps pointing to it.
    if (mChromiumView != null && mChromiumView.getParent() != null
      && mChromiumView.getParent() instanceof ViewGroup && initByViewGroup) {
      ViewGroup parent = (ViewGroup) mChromiumView.getParent();
      parent.removeView(mChromiumView);
    }
    if (mChromiumView != null && initByViewGroup) {
      mChromiumView.removeAllViews();
      mChromiumView.destroy();
      mChromiumView = null;
    }
    hasInitialized = false;
  }

  /**
   * Same as reset apart from the log line, so the client can be initialised again afterwards.
   */
  @Override
  public void destroy() {
    LogUtil.d(TAG, "Destroy XWalkWebClient");
    reset();
  }

  /**
   * Returns null after reset when the view was created by this client.
   */
  @Override
  public View getWebView() {
    return mChromiumView;
  }

  /**
   * Check if the resource file needs to be downloaded.
   */
  private void shouldDownloadH5(String h5Zip, String fileName) {
    // Decision chain: with cache off the page loads at once. An existing cache directory also
    // loads at once. A zip URL that is empty or lacks a ".zip" suffix loads the remote page.
    // Otherwise the zip is downloaded and the page loads whether the download succeeds or fails.
    if (!mUseCache) {
      // If not using cache, load corresponding webview directly.
      loadPage();
      return;
    }
    // Get the current resource directory according to the file name
    File resourceFile = getResourceDirectory(fileName);

    // If the current resource directory already exists, load the page directly
    if (resourceFile.exists() && resourceFile.isDirectory()) {
      LogUtil.d(TAG, "Resource direcotory already exists: " + resourceFile);
      loadPage();
      return;
    }

    // The resource file zip does not exist
    if (TextUtils.isEmpty(h5Zip) || !h5Zip.endsWith(".zip")) {
      loadPage();
      return;
    }
    // Download the H5 zip, then load the page either way
    LogUtil.d(TAG, "Start downloading H5 zip: " + h5Zip);
    DownLoadH5 downLoadH5;
    try {
      // The zip URL is percent-decoded before download. The interceptor decodes it the same way
      // before asking DownLoadH5.isDownloading, so both use the same key.
      h5Zip = URLDecoder.decode(h5Zip, "utf-8");
      downLoadH5 = new DownLoadH5(HekrSDK.getContext());
      downLoadH5.setDownloadCallback(new DownLoadH5.DownloadCallback() {
        @Override
        public void success() {
          LogUtil.e(TAG, "Download H5 file success!");
          loadPage();
        }

        @Override
        public void fail() {
          LogUtil.e(TAG, "Download H5 file fail!");
          loadPage();
        }
      });
      downLoadH5.startDownLoadH5(h5Zip, fileName);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Directory of the cached H5 resources for the given name
   */
  private File getResourceDirectory(String fileName) {
    // Only builds the path under the HTML source directory. Whether it exists is checked by the
    // caller.
    File htmlSourceDirectory = FileUtil.getHtmlSourceDirectory(mWebInterface.getContext());
    File resourceDirectory = new File(htmlSourceDirectory, fileName);
    LogUtil.d(TAG, "ResourceDirectory: " + resourceDirectory);
    return resourceDirectory;
  }

  /**
   * The first version: {tid, command, raw}
   */
  private void handleSend1(Object data, BridgeCallback callback) {
    // A null callback still goes to callbackErrorMessage, which then does nothing visible because
    // it checks the callback before replying.
    if (callback == null || data == null) {
      LogUtil.d(TAG, "Data is null or bridge is null");
      callbackErrorMessage(callback, "Data is null or bridge is null");
      return;
    }
    LogUtil.d(TAG, "Js1 send message: " + data.toString());
    try {
      JSONObject jsonObject = new JSONObject(data.toString());
      // All three keys are required. A missing one gets an unwrapped {"error": …} reply, not the
      // version 1 {"obj": …} shape.
      if (!jsonObject.has("tid") || !jsonObject.has("command") || !jsonObject.has("raw")) {
        LogUtil.d(TAG, "Data from Js does not contains tid or command or raw");
        callbackErrorMessage(callback, "Data from Js does not contains tid or command or raw");
        return;
      }
      String tid = jsonObject.getString("tid");
      Boolean raw = jsonObject.getBoolean("raw");
      // The command is read with getString and parsed into a separate object. Removing msgId when
      // raw is false therefore leaves the page's data untouched.
      JSONObject command = new JSONObject(jsonObject.getString("command"));
      if (!raw) {
        // remove msgId when raw is false
        command.remove("msgId");
      }
      sendMessage(tid, command, callback, JS_VERSION_1);
    } catch (JSONException e) {
      e.printStackTrace();
      callbackErrorMessage(callback, "Json error");
    }
  }

  /**
   * The second version: {action, params, msgId}
   */
  private void handleSend2(Object data, BridgeCallback callback) {
    if (callback == null || data == null) {
      LogUtil.d(TAG, "Data is null or bridge is null");
      callbackErrorMessage(callback, "Data is null or bridge is null");
      return;
    }
    LogUtil.d(TAG, "Js2 send message: " + data.toString());
    try {
      JSONObject jsonObject = new JSONObject(data.toString());
      // The whole envelope, not just params, is what gets sent to the device or cloud.
      if (!jsonObject.has("action") || !jsonObject.has("params") || !jsonObject.has("msgId")) {
        LogUtil.d(TAG, "Data from Js does not contains msgId or action or params");
        callbackErrorMessage(callback, "Data from Js does not contains msgId or action or params");
        return;
      }
      String action = jsonObject.getString("action");
      // "appSend" and any action other than "appGroupSend" are checked and routed the same way: by
      // devTid, or by subDevTid when devTid is empty. For params {"devTid":"", "subDevTid":"S1"},
      // the route uses "S1".
      if (TextUtils.equals(action, "appSend")) {
        JSONObject paramsJson = jsonObject.getJSONObject("params");
        if (!paramsJson.has("devTid") && !paramsJson.has("subDevTid")) {
          LogUtil.d(TAG, "Data from Js does not contains devTid");
          callbackErrorMessage(callback, "Data from Js does not contains devTid");
          return;
        }
        String devTid = null;
        if (paramsJson.has("devTid")) {
          devTid = paramsJson.getString("devTid");
        }
        String subDevTid = null;
        if (paramsJson.has("subDevTid")) {
          subDevTid = paramsJson.getString("subDevTid");
        }
        if (TextUtils.isEmpty(devTid) && TextUtils.isEmpty(subDevTid)) {
          LogUtil.d(TAG, "DevTid and SunDevTid is invalid");
          callbackErrorMessage(callback, "DevTid and SunDevTid is invalid");
          return;
        }
        sendMessage(TextUtils.isEmpty(devTid) ? subDevTid : devTid, jsonObject, callback, JS_VERSION_2);
      } else if (TextUtils.equals(action, "appGroupSend")) {
        // Group sends need no device id. Targets come from the bean's group list in
        // sendGroupToCloud.
        sendGroupMessage(jsonObject, callback, JS_VERSION_2);
      } else {
        JSONObject paramsJson = jsonObject.getJSONObject("params");
        if (!paramsJson.has("devTid") && !paramsJson.has("subDevTid")) {
          LogUtil.d(TAG, "Data from Js does not contains devTid");
          callbackErrorMessage(callback, "Data from Js does not contains devTid");
          return;
        }
        String devTid = null;
        if (paramsJson.has("devTid")) {
          devTid = paramsJson.getString("devTid");
        }
        String subDevTid = null;
        if (paramsJson.has("subDevTid")) {
          subDevTid = paramsJson.getString("subDevTid");
        }
        if (TextUtils.isEmpty(devTid) && TextUtils.isEmpty(subDevTid)) {
          LogUtil.d(TAG, "DevTid and SunDevTid is invalid");
          callbackErrorMessage(callback, "DevTid and SunDevTid is invalid");
          return;
        }
        sendMessage(TextUtils.isEmpty(devTid) ? subDevTid : devTid, jsonObject, callback, JS_VERSION_2);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      callbackErrorMessage(callback, "Json error");
    }
  }

  private void sendMessage(String devTid, JSONObject command, BridgeCallback callback, int version) {
    // Example: in TYPE_CLOUD_OTHERWISE_LAN with the websocket offline and LAN enabled, the message
    // goes to sendToLAN, and with both down the page gets an error. devTid only matters on LAN
    // paths, where it selects the device client.
    if (mControlType == WebControlType.TYPE_CLOUD_OTHERWISE_LAN) {
      // Cloud first
      if (Hekr.getHekrClient().isOnline(getHost())) {
        sendToCloud(devTid, command, callback, version);
      } else if (Hekr.getHekrLANControl().isLANControlEnabled()) {
        sendToLAN(devTid, command, callback, version);
      } else {
        LogUtil.d(TAG, "Web socket and LAN socket are either not available");
        callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
      }
    } else if (mControlType == WebControlType.TYPE_LAN_OTHERWISE_CLOUD) {
      // LAN control first
      if (Hekr.getHekrLANControl().isLANControlEnabled()) {
        sendToLAN(devTid, command, callback, version);
      } else if (Hekr.getHekrClient().isOnline(getHost())) {
          sendToCloud(devTid, command, callback, version);
      } else {
        LogUtil.d(TAG, "Web socket and LAN socket are either not available");
        callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
      }
    } else if (mControlType == WebControlType.TYPE_LAN_IF_ONLINE_OTHERWISE_CLOUD) {
      // If LAN control and the device is online, use LAN control first
      if (Hekr.getHekrLANControl().isLANControlEnabled()
          && Hekr.getHekrLANControl().getDeviceClient(devTid) != null
          && Hekr.getHekrLANControl().getDeviceClient(devTid).isOnline()) {
        sendToLAN(devTid, command, callback, version);
      } else if (Hekr.getHekrClient().isOnline(getHost())) {
          sendToCloud(devTid, command, callback, version);
      } else {
        LogUtil.d(TAG, "Web socket and LAN socket are either not available");
        callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
      }
    } else if (mControlType == WebControlType.TYPE_CLOUD) {
      // Use cloud only
      sendToCloud(devTid, command, callback, version);
    } else if (mControlType == WebControlType.TYPE_LAN) {
      // Use LAN control only
      sendToLAN(devTid, command, callback, version);
    } else {
      LogUtil.d(TAG, "Web socket and LAN socket are either not available");
      callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
    }
  }

  private void sendGroupMessage(JSONObject command, BridgeCallback callback, int version) {
    // Group messages are sent only through the cloud. Modes that prefer LAN fall back to the
    // cloud, while TYPE_LAN fails whether LAN is enabled or not.
    if (mControlType == WebControlType.TYPE_CLOUD_OTHERWISE_LAN) {
      // Cloud first
      if (Hekr.getHekrClient().isOnline(getHost())) {
        sendGroupToCloud(command, callback, version);
      } else if (Hekr.getHekrLANControl().isLANControlEnabled()) {
        LogUtil.e(TAG, "Group is not supported in LAN Control");
        callbackErrorMessage(callback, "Group is not support in LAN Control");
      } else {
        LogUtil.d(TAG, "Web socket and LAN socket are either not available");
        callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
      }
    } else if (mControlType == WebControlType.TYPE_LAN_OTHERWISE_CLOUD
        || mControlType == WebControlType.TYPE_LAN_IF_ONLINE_OTHERWISE_CLOUD) {
      // LAN control first
      if (Hekr.getHekrLANControl().isLANControlEnabled()) {
        LogUtil.e(TAG, "Group is not supported in LAN Control. The message will be send by cloud");
      }
      if (Hekr.getHekrClient().isOnline(getHost())) {
        sendGroupToCloud(command, callback, version);
      } else {
        LogUtil.d(TAG, "Web socket and LAN socket are either not available");
        callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
      }
    } else if (mControlType == WebControlType.TYPE_CLOUD) {
      // Use cloud only
      sendGroupToCloud(command, callback, version);
    } else if (mControlType == WebControlType.TYPE_LAN) {
      // Use LAN control only
      if (Hekr.getHekrLANControl().isLANControlEnabled()) {
        LogUtil.e(TAG, "Group is not support in LAN Control");
        callbackErrorMessage(callback, "Group is not support in LAN Control");
      } else {
        LogUtil.d(TAG, "Web socket and LAN socket are either not available");
        callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
      }
    } else {
      LogUtil.d(TAG, "Web socket and LAN socket are either not available");
      callbackErrorMessage(callback, "Web socket and LAN socket are either not available");
    }
  }

  /**
   * devTid is not used. The message goes to getHost(), and replies and errors follow the caller's
   * version, while a timeout always replies as {"error":"timeout"}.
   */
  private void sendToCloud(String devTid, JSONObject command, BridgeCallback callback, int version) {
    // Send via cloud
    Hekr.getHekrClient().sendMessage(command, new HekrMsgCallback() {
      @Override
      public void onReceived(String data) {
        LogUtil.d(TAG, "Message send back from Cloud: " + data);
        sendBackToJs(data, callback, version);
      }

      @Override
      public void onTimeout() {
        callbackTimeoutMessage(callback);
      }

      @Override
      public void onError(int code, String msg) {
        callbackErrorMessage(callback, msg, version);
      }
    }, getHost());
  }

  private void sendToLAN(String devTid, JSONObject command, BridgeCallback callback, int version) {
    // Send via LAN control
    IHekrDeviceClient deviceClient = Hekr.getHekrLANControl().
        getDeviceClient(devTid);
    if (deviceClient == null) {
      LogUtil.e(TAG, "No LAN device connected!");
      callbackErrorMessage(callback, "No LAN device connected!");
      return;
    }
    deviceClient.sendMessage(command,
        new HekrMsgCallback() {
          @Override
          public void onReceived(String data) {
            LogUtil.d(TAG, "Message send back from LAN: " + data);
            sendBackToJs(data, callback, version);
          }

          @Override
          public void onTimeout() {
            callbackTimeoutMessage(callback);
          }

          @Override
          public void onError(int code, String msg) {
            callbackErrorMessage(callback, msg, version);
          }
        });
  }

  private void sendGroupToCloud(JSONObject command, BridgeCallback callback, int version) {
    // Send via cloud
    if (mWebBean == null || mWebBean.getDevicesInGroup() == null) {
      callbackErrorMessage(callback, "No group info", version);
      return;
    }
    List<DeviceInfoInGroupBean> deviceInfoInGroupBeans = mWebBean.getDevicesInGroup();
    // The HashSet sends once per distinct host. Three group devices on two hosts give two sends,
    // each of which can answer the same callback, so the page may get more than one reply. An
    // empty list sends nothing and gives no reply.
    Set<String> httpAddress = new HashSet<>();
    for (DeviceInfoInGroupBean deviceInfo : deviceInfoInGroupBeans) {
      httpAddress.add(deviceInfo.getConnectHost());
    }
    for (String host : httpAddress) {
      Hekr.getHekrClient().sendMessage(command, new HekrMsgCallback() {
        @Override
        public void onReceived(String data) {
          LogUtil.d(TAG, "Message send back from Cloud: " + data);
          sendBackToJs(data, callback, version);
        }

        @Override
        public void onTimeout() {
          callbackTimeoutMessage(callback);
        }

        @Override
        public void onError(int code, String msg) {
          callbackErrorMessage(callback, msg, version);
        }
      }, host);
    }
  }

  /**
   * Send data back to Js side
   */
  private void sendBackToJs(String result, BridgeCallback callback, int version) {
    // With no view, the reply is dropped. A result that is not a JSON object throws inside the
    // try, and no reply is sent.
    if (mChromiumView == null) {
      return;
    }
    try {
      if (version == JS_VERSION_1) {
        // Send back to Js v1(tid)
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("obj", new JSONObject(result));
        if (callback != null) {
          callback.callback(jsonObject);
        }
      } else if (version == JS_VERSION_2) {
        // Send back to Js v2(devTid)
        JSONObject jsonObject = new JSONObject(result);
        if (callback != null) {
          callback.callback(jsonObject);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The timeout reply has the same unwrapped shape for both versions.
   */
  private void callbackTimeoutMessage(BridgeCallback callback) {
    if (mChromiumView == null) {
      return;
    }
    JSONObject errorJson = new JSONObject();
    try {
      errorJson.put("error", "timeout");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (callback != null) {
      callback.callback(errorJson);
    }
  }

  private void callbackErrorMessage(BridgeCallback callback, String message, int version) {
    if (mChromiumView == null) {
      return;
    }
    try {
      JSONObject jsonObj = null;

      // The message may itself be JSON. An object is sent as it is, an array gives no reply, and
      // any other token becomes {"error": message}. Example: handleLogin passes "401", the tokener
      // reads a number, and a version 1 caller gets {"obj":{"error":"401"}}.
      Object json = new JSONTokener(message).nextValue();
      if (json instanceof JSONObject) {
        jsonObj = new JSONObject(message);
      } else if (json instanceof JSONArray) {
        LogUtil.d(TAG, "JsonArray, no callback");
      } else {
        jsonObj = new JSONObject();
        jsonObj.put("error", message);
      }
      if (callback != null && jsonObj != null) {
        if (version == JS_VERSION_1) {
          JSONObject json1 = new JSONObject();
          json1.put("obj", jsonObj);
          callback.callback(json1);
        } else if (version == JS_VERSION_2) {
          callback.callback(jsonObj);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same parsing as the versioned overload, but the result is never wrapped in "obj". Version 1
   * callers reaching this path get the bare error object.
   */
  private void callbackErrorMessage(BridgeCallback callback, String message) {
    if (mChromiumView == null) {
      return;
    }
    try {
      JSONObject jsonObj = null;
      Object json = new JSONTokener(message).nextValue();

      if (json instanceof JSONObject) {
        jsonObj = new JSONObject(message);
      } else if (json instanceof JSONArray) {
        LogUtil.d(TAG, "JsonArray, no callback");
      } else {
        jsonObj = new JSONObject();
        jsonObj.put("error", message);
      }
      if (callback != null && jsonObj != null) {
        callback.callback(jsonObj);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The first version: {funcId, filter}
   */
  private void handleReceive1(Object data, BridgeCallback callback) {
    // Each call adds another filter and subscription. None is removed until reset, so repeated
    // calls with the same filter give repeated deliveries.
    if (mChromiumView == null) {
      return;
    }
    if (callback == null || data == null || TextUtils.isEmpty(data.toString())) {
      return;
    }
    LogUtil.d(TAG, "Js1 wants to receive data: " + data.toString());
    try {
      JSONObject jsonObject = new JSONObject(data.toString());
      // funcId is echoed in each delivery so the page can tell its subscriptions apart. Both
      // fields are required, and a missing one throws before any filter is registered.
      final String funcId = jsonObject.getString("funcId");
      JSONObject filterJson = jsonObject.getJSONObject("filter");
      MessageFilter filter = new MessageFilter(filterJson);
      mFilters.add(filter);
      Hekr.getHekrClient().receiveMessage(filter, new HekrMsgCallback() {
        @Override
        public void onReceived(String data) {
          JSONObject json = new JSONObject();
          try {
            LogUtil.d(TAG, "Device or cloud send data to html: " + data + " ID:" + funcId);
            json.put("funcId", funcId);
            json.put("obj", new JSONObject(data));
            // The same callback is invoked for every matching message, and the same JSON is also
            // pushed to the page's onRecv handler.
            callback.callback(json);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          if (mChromiumView != null) {
            mChromiumView.callHandler1("onRecv", json, new BridgeCallback() {
              @Override
              public void callback(Object data) {
              }
            });
          }
        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onError(int code, String msg) {
          LogUtil.d(TAG, "Receive Error: " + msg);
        }
      });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The second version: filters on params {devTid, subDevTid};
   * a group page receives everything without a filter.
   */
  private void handleReceive2() {
    // Runs once during init, so the filter follows the bean at that moment, and later reloads keep
    // it. With no bean, nothing is subscribed.
    if (mChromiumView == null) {
      return;
    }
    IMessageFilter filter;
    try {
      if (mWebBean != null) {
        // Only the exact string "true" for the "group" param makes this a group page that receives
        // every message.
        if (mWebBean.getParams() != null && mWebBean.getParams().get("group") != null
            && TextUtils.equals(mWebBean.getParams().get("group"), "true")) {
          // In case of group, no filter is necessary
          LogUtil.d(TAG, "Js2 wants to receive data: no filter");
          filter = new IMessageFilter() {
            @Override
            public boolean doFilter(String data) {
              return true;
            }
          };
        } else {
          // Example: a sub-device bean gives the filter {"params":{"devTid":D,"subDevTid":S}}.
          // Other beans give only devTid, and putOpt drops a null id.
          JSONObject filterJson = new JSONObject();
          JSONObject paramsJson = new JSONObject();
          paramsJson.putOpt("devTid", mWebBean.getDevTid());
          if (mWebBean.getType() == DeviceType.DEVICE_SUB) {
            paramsJson.putOpt("subDevTid", mWebBean.getSubDevTid());
          }
          filterJson.put("params", paramsJson);
          LogUtil.d(TAG, "Js2 wants to receive data: " + filterJson.toString());
          filter = new MessageFilter(filterJson);
        }
        mFilters.add(filter);
        Hekr.getHekrClient().receiveMessage(filter, new HekrMsgCallback() {
          @Override
          public void onReceived(String data) {
            LogUtil.d(TAG, "Device or cloud send data to html2: " + data);
            if (mChromiumView == null) {
              return;
            }
            // The raw message string is forwarded to the page as is.
            mChromiumView.callHandler2("notifyDevEvent", data);
          }

          @Override
          public void onTimeout() {

          }

          @Override
          public void onError(int code, String msg) {
            LogUtil.d(TAG, "Receive Error: " + msg);
          }
        });
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Call API
   * Login
   *
   * @param data has userName and password
   */
  private void handleLogin(Object data, final BridgeCallback callback) {
    if (mChromiumView == null) {
      return;
    }
    if (callback == null || data == null || TextUtils.isEmpty(data.toString())) {
      return;
    }

    try {
      JSONObject jsonObject = new JSONObject(data.toString());
      // Without both "userName" and "password", no login is attempted and no reply is sent.
      if (jsonObject.has("userName") && jsonObject.has("password")) {
        Hekr.getHekrUser().login(jsonObject.getString("userName"),
            jsonObject.getString("password"), new HekrRawCallback() {
          @Override
          public void onSuccess(int code, byte[] data) {
            JSONObject jsonObject = new JSONObject();
            try {
              // The response body is sent as a string inside "obj", not parsed as JSON. It is
              // skipped when the view has gone.
              jsonObject.put("obj", new String(data));
            } catch (JSONException e) {
              e.printStackTrace();
            }
            if (mChromiumView != null) {
              callback.callback(jsonObject);
            }
          }

          @Override
          public void onError(int code, byte[] data) {
            // Only the numeric code reaches the page, formatted by the versioned error helper.
            callbackErrorMessage(callback, String.valueOf(code), JS_VERSION_1);
          }
        });
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * playSound
   * param: {type: "Vibrate"} vibrates, any other type is the URI of an audio file to play
   */
  private void handleVibrator(Object data, BridgeCallback callback) {
    if (mChromiumView == null) {
      return;
    }
    // Json params can not be null
    if (callback == null || data == null || TextUtils.isEmpty(data.toString())) {
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(data.toString());
      // A missing "type" or a null context skips both actions, but the empty reply at the end is
      // still sent.
      if (jsonObject.has("type") && mWebInterface.getContext() != null) {
        // Check if there is a "type" field inside
        if (TextUtils.equals("Vibrate", jsonObject.getString("type"))) {
          // Play Vibrate
          if (mVibrator == null) {
            mVibrator = (Vibrator) mWebInterface.getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
          }
          if (mVibrator != null) {
            mVibrator.vibrate(1000);
          }
        } else {
          // Play the audio file
          String url = jsonObject.getString("type");
          MediaPlayer mediaPlayer = new MediaPlayer();
          mediaPlayer.setDataSource(mWebInterface.getContext(), Uri.parse(url));
          mediaPlayer.prepare();
          mediaPlayer.start();
        }
      }
    } catch (JSONException | IOException e) {
      e.printStackTrace();
    }
    callback.callback(new JSONObject());
  }

  /**
   * Read the page's background color via JS and report it to the listener
   */
  private void handleBodyUpdate(Object data, BridgeCallback callback) {
    if (callback == null || data == null || TextUtils.isEmpty(data.toString())) {
      return;
    }
    // The array lets the first script callback pass the computed RGB colour to the second one. If
    // the first result has not arrived yet, the second gets null as the RGB value.
    final String[] rgbColor = new String[1];
    if (mChromiumView != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        mChromiumView.evaluateJavascript("document.body.ownerDocument.defaultView."
            + "getComputedStyle(document.body).backgroundColor", new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String s) {
            LogUtil.d(TAG, "Background RGB Color from JS is:" + s);
            rgbColor[0] = s;
          }
        });
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // evaluateJavascript results arrive JSON-encoded, so a string comes back quoted.
        // WebUtil.parseBackgroundColor combines the data-app-color attribute with the RGB value,
        // and an empty result notifies no one.
        mChromiumView.evaluateJavascript("document.body." +
            "getAttribute('data-app-color')", new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String s) {
            LogUtil.d(TAG, "Background HEX Color from JS is:" + s);
            String parsedColor = WebUtil.parseBackgroundColor(s, rgbColor[0]);
            if (!TextUtils.isEmpty(parsedColor) && mHekrWebActionListener != null) {
              LogUtil.d(TAG, "Parsed background color from Js is:" + parsedColor);
              mHekrWebActionListener.onGetBackgroundColor(parsedColor);
            }
          }
        });
      }
      // The page gets an empty reply at once, before either script result. On systems before
      // KitKat this reply is the only effect.
      callback.callback(new JSONObject());
    }
  }

  /**
   * Report a background color in "#" form with 6 or 8 digits to the listener
   */
  private void setBackgroundColor(String color) {
    // Accepts "#" followed by 6 or 8 characters, for example "#112233" (length 7) or "#FF112233"
    // (length 9). Only the prefix and the length are checked, not the digits.
    if (TextUtils.isEmpty(color) || !color.startsWith("#")
        || (color.length() != 7 && color.length() != 9)) {
      LogUtil.d(TAG, "Wrong background color format: " + color);
      return;
    }
    if (mHekrWebActionListener != null) {
      LogUtil.d(TAG, "Background color from Js2 is:" + color);
      mHekrWebActionListener.onGetBackgroundColor(color);
    }
  }

  /**
   * Open url by system
   */
  private void handleOpenUrl1(Object data, BridgeCallback callback) {
    // Only a "url" key is used, and no reply is sent to the page.
    try {
      JSONObject jsonObj = new JSONObject(data.toString());
      if (jsonObj.has("url")) {
        String url = jsonObj.getString("url");
        openUrlBySystem(url);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Open url in system or in app
   */
  private void handleOpenUrl2(String url, boolean isSystem) {
    // Only system opening acts. The in-app case logs and returns.
    if (isSystem) {
      openUrlBySystem(url);
    } else {
      LogUtil.d(TAG, "Opening url in app is not implemented");
    }
  }

  /**
   * Open url by system
   */
  private void openUrlBySystem(String url) {
    // Any exception from parsing or from starting the activity is caught and printed.
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      mWebInterface.getContext().startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A bean with a host wins. After reset, or with an empty host, the test or production default is
   * used, depending on Constants.isTestSite().
   */
  private String getHost() {
    if (mWebBean == null || TextUtils.isEmpty(mWebBean.getHost())) {
      return Constants.isTestSite() ? CloudHostType.HOST_TEST_DEFAULT.toString()
          : CloudHostType.HOST_DEFAULT.toString();
    }
    return mWebBean.getHost();
  }

  /**
   * Only logs. The instance exists so initSet and reset can add and remove the same listener
   * object.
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

  private class WebNetObservable implements NetObservable {
    @Override
    public void onNetOn() {
      try {
        if (mChromiumView != null) {
          NetType type = NetworkUtil.getConnectedType(mChromiumView.getContext());
          JSONObject jsonObject = new JSONObject();
          if (type == NetType.WIFI) {
            jsonObject.put("network", "WiFi");
          } else if (type == NetType.MOBILE) {
            jsonObject.put("network", "WWAN");
          } else {
            jsonObject.put("network", "NotReachable");
          }
          mChromiumView.callHandler2("notifyNetwork", jsonObject.toString());
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onNetOff() {
      try {
        if (mChromiumView != null) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("network", "NotReachable");
          mChromiumView.callHandler2("notifyNetwork", jsonObject.toString());
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  private class WebLANListener implements HekrLANStatusListener {
    /**
     * Tracks this device's last two LAN reports, so that onDeviceStatusChanged notifies the page
     * only when the online state changes.
     */
    private int UNKOWN = 0, ONLINE = 1, OFFLINE = 2;
    private int state = UNKOWN, preState = UNKOWN;

    @Override
    public void onStatusChanged(boolean enabled) {
      LogUtil.d(TAG, "On Lan enabled: " + enabled);
      if (mChromiumView != null) {
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("lan", enabled);
          mChromiumView.callHandler1("onLocalControlFlag", jsonObject.toString(), new BridgeCallback() {
            @Override
            public void callback(Object data) {

            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }
        try {
          JSONObject json = new JSONObject();
          json.put("mode", enabled ? "LAN" : "Cloud");
          if (enabled) {
            json.put("online", false);
            if (mWebBean != null) {
              String devTid = mWebBean.getDevTid();
              IHekrDeviceClient deviceClient = Hekr.getHekrLANControl().getDeviceClient(devTid);
              if (deviceClient != null) {
                json.put("online", deviceClient.isOnline());
              }
            }
          }
          mChromiumView.callHandler2("notifyControl", json.toString());
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void onDeviceStatusChanged(String devTid) {
      try {
        // Only events for the bean's own devTid count. Example: online, then online again,
        // notifies only on the first report. When no client is found, state and preState keep
        // their previous values, so the check repeats the previous outcome.
        if (mWebBean != null && TextUtils.equals(devTid, mWebBean.getDevTid())) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("mode", "LAN");
          jsonObject.put("online", false);
          IHekrDeviceClient deviceClient = Hekr.getHekrLANControl().getDeviceClient(devTid);
          boolean online = false;
          if (deviceClient != null) {
            online = deviceClient.isOnline();
            preState = state;
            state = online ? ONLINE : OFFLINE;
            jsonObject.put("online", online);
          }
          if (state != preState && mChromiumView != null) {
            mChromiumView.callHandler2("notifyControl", jsonObject.toString());
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onDeviceStatusError(String devTid, int code, String message) {

    }
  }

  /**
   * Holds the cache prefix and directory name computed when it was created. setResourceInfo
   * installs a new instance on each reload so these follow the current h5Url.
   */
  private class HekrCWebViewClient extends CWebViewClient {
    private String urlWithoutLast;
    private String urlWithoutLastMD5;

    HekrCWebViewClient(HekrWebView view, String urlWithoutLast, String urlWithoutLastMD5) {
      this.urlWithoutLast = urlWithoutLast;
      this.urlWithoutLastMD5 = urlWithoutLastMD5;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Only loads whose URL contains the bean's h5Url are reported to the listener. Every start
      // is logged.
      if (mWebBean != null
        && url.contains(mWebBean.getH5Url())
        && mHekrWebActionListener != null) {
        mHekrWebActionListener.onPageStarted(url);
      }
      LogUtil.d(TAG, "OnPageStarted, URL: " + url);
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, final WebResourceRequest request, WebResourceError error) {
      LogUtil.d(TAG, "onReceivedLoadError, failing url: " + request.toString());
      LogUtil.d(TAG, "onReceivedLoadError, error: " + error.toString());
      // Every load error is reported as code 30001 with the message mapped for it, whatever the
      // WebResourceError says.
      if (mHekrWebActionListener != null) {
        mHekrWebActionListener.onPageError(30001, AndroidErrorMap.errMap.get(30001));
      }
      super.onReceivedError(view, request, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      LogUtil.d(TAG, "OnPageFinished, URL: " + url);
      // The user info is pushed to both bridge versions once, on the first finished page after
      // init.
      if (!hasInitHekrUser) {
        hasInitHekrUser = true;
        initHekrUser();
        initHekrUser2();
      }
      if (mHekrWebActionListener != null) {
        mHekrWebActionListener.onPageFinished(url);
      }
      super.onPageFinished(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      // Below Lollipop, or without a bean, this overload does nothing, and the String overload
      // below carries the same logic.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
          || mWebBean == null) {
        return super.shouldInterceptRequest(view, request);
      }
      try {
        String h5ZipUrl = mWebBean.getH5Zip();
        if (!TextUtils.isEmpty(h5ZipUrl)) {
          h5ZipUrl = URLDecoder.decode(h5ZipUrl, "utf-8");
        }
        // The cache is skipped when it is off, when no zip is configured, or while a download of
        // that decoded zip URL is running. Those requests go to the network.
        if (!mUseCache || TextUtils.isEmpty(h5ZipUrl) || DownLoadH5.isDownloading(h5ZipUrl)) {
          return super.shouldInterceptRequest(view, request);
        }
        String url = request.getUrl().toString();
        LogUtil.d(TAG, "ShouldInterceptLoadRequest, url: " + url);
        //remove "?arg1=a&arg2=b"
        int index = url.lastIndexOf("?");
        if (index != -1) {
          url = url.substring(0, index);
        }
        // It exists in cache. Always returns to the local cache file
        if (hasCachedResource(url)) {
          LogUtil.d(TAG, "Has Cache resource");
          WebResourceResponse resourceResponse = getResourceResponse(url);
          if (resourceResponse != null) {
            LogUtil.d(TAG, "Return resource in cache");
            return resourceResponse;
          }
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      if (mWebBean == null) {
        return super.shouldInterceptRequest(view, url);
      }
      try {
        String h5ZipUrl = mWebBean.getH5Zip();
        if (!TextUtils.isEmpty(h5ZipUrl)) {
          h5ZipUrl = URLDecoder.decode(h5ZipUrl, "utf-8");
        }
        // Same conditions as the request-based overload, applied to the plain URL string.
        if (!mUseCache || TextUtils.isEmpty(h5ZipUrl) || DownLoadH5.isDownloading(h5ZipUrl)) {
          return super.shouldInterceptRequest(view, url);
        }
        LogUtil.d(TAG, "ShouldInterceptLoadRequest, url: " + url);
        //remove "?arg1=a&arg2=b"
        int index = url.lastIndexOf("?");
        if (index != -1) {
          url = url.substring(0, index);
        }
        // It exists in cache. Always returns to the local cache file
        if (hasCachedResource(url)) {
          LogUtil.d(TAG, "Has Cache resource");
          WebResourceResponse resourceResponse = getResourceResponse(url);
          if (resourceResponse != null) {
            LogUtil.d(TAG, "Return resource in cache");
            return resourceResponse;
          }
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        String url = request.getUrl().toString();
        LogUtil.d(TAG, "ShouldOverrideUrlLoading, request url: " + url);
        if (mHekrWebActionListener != null) {
          // A listener that returns true takes the URL. Otherwise the parent class's String
          // overload decides.
          return mHekrWebActionListener.shouldOverrideUrlLoading(url)
              || super.shouldOverrideUrlLoading(view, url);
        }
      }
      return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      LogUtil.d(TAG, "ShouldOverrideUrlLoading: " + url);
      if (mHekrWebActionListener != null) {
        return mHekrWebActionListener.shouldOverrideUrlLoading(url)
            || super.shouldOverrideUrlLoading(view, url);
      }
      return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Determine whether the resource exists in the local cache file
     */
    private boolean hasCachedResource(String urlWithoutParams) {
      // Without a prefix or a directory name there is nothing to map to, so every request goes to
      // the network.
      if (TextUtils.isEmpty(urlWithoutLast) || TextUtils.isEmpty(urlWithoutLastMD5)) {// If your configuration is wrong
        return false;
      }
      // Get the resource file
      File resourceFile = getResourceFile(urlWithoutParams,
          urlWithoutLast, urlWithoutLastMD5);
      String fileName = resourceFile.toString();
      LogUtil.d(TAG, "Resource file path: " + fileName);
      // Only an existing regular file counts, so a directory at that path is a cache miss.
      boolean isCachedResource = resourceFile.exists()
          && resourceFile.isFile();
      if (!isCachedResource) {
        LogUtil.d(TAG, "There is no resource in cache or the file type is incompatible");
      } else {
        LogUtil.d(TAG, "There is resource in cache and the file type is compatible");
      }
      return isCachedResource;
    }

    /**
     * Get local cache file resource returned to the internal
     */
    private WebResourceResponse getResourceResponse(String urlWithoutParams) {
      WebResourceResponse response = null;
      // Get the resource file
      File resourceFile = getResourceFile(urlWithoutParams,
          urlWithoutLast, urlWithoutLastMD5);
      // Get the file type
      String encodingType = "utf-8";
      String fileName = resourceFile.toString();
      // The MIME type is chosen by file extension, with application/octet-stream for anything
      // unlisted. "utf-8" is declared for every type, including images and fonts.
      String type = "application/octet-stream";
      if (fileName.endsWith(".js")) {
        type = "application/x-javascript";
      } else if (fileName.endsWith(".html")) {
        type = "text/html";
      } else if (fileName.endsWith(".css")) {
        type = "text/css";
      } else if (fileName.endsWith(".jpeg")) {
        type = "image/jpeg";
      } else if (fileName.endsWith(".png")) {
        type = "image/png";
      } else if (fileName.endsWith(".ttf")) {
        type = "application/x-font-ttf";
      } else if (fileName.endsWith(".svg")) {
        type = "image/svg+xml";
      } else if (fileName.endsWith(".jpg")) {
        type = "image/jpeg";
      } else if (fileName.endsWith(".woff")) {
        type = "application/x-font-woff";
      }
      try {
        // The open stream is handed to the WebResourceResponse. A missing file returns null, and
        // the caller then falls back to the network.
        FileInputStream fis = new FileInputStream(resourceFile);
        response = new WebResourceResponse(type, encodingType, fis);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      return response;
    }

    /**
     * Combine the URL into the actual file path
     */
    private File getResourceFile(String resultUrl, String urlWithoutLast,
        String urlWithoutLastMD5) {
      // Removes the prefix from the URL and places the rest under the MD5 directory. For example,
      // with prefix P, the URL P + "/js/main.js" maps to <htmlSourceDirectory>/<md5>/js/main.js.
      // replace removes every occurrence of the prefix, not just the leading one.
      File file = new File(urlWithoutLastMD5, resultUrl.replace(urlWithoutLast, ""));
      File htmlSourceDirectory = FileUtil.getHtmlSourceDirectory(mWebInterface.getContext());
      return new File(htmlSourceDirectory, file.toString());
    }
  }

  /**
   * Forwards load progress to the listener before the parent class handles it.
   */
  private class HekrCWebChromeClient extends CWebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      if (mHekrWebActionListener != null) {
        mHekrWebActionListener.onProgressChanged(newProgress);
      }
      super.onProgressChanged(view, newProgress);
    }
  }
}
