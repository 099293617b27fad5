/*
 * Binds a gateway to the user's account through the cloud in two HTTP steps. startConfig stores
 * devTid and bindKey, then config posts them to deviceBindStatus; that reply picks the next
 * request, either a bind through device or an owner lookup through queryOwner. Replies are turned
 * into ConfigGatewayDevice records in mConfigDevices, keyed by devTid. A new key is reported with
 * onAdd and a key already present with onUpdate. Outcomes go through handlerConfigDeviceFromCloud,
 * with bindResultCode 0 for bound and 1 for owned elsewhere; failures go through
 * handlerConfigErrorFromCloud with a stage (0 for the status check, 1 for the second request) and
 * an error code. Both stop methods end in reset, which empties the map and drops the callback and
 * parameters.
 */
package me.welvelor.hekrconfig.gateway;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welvelor.hekrconfig.HttpHelper;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.config.ConfigGatewayDevice;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.inter.HekrConfigGatewayCallback;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GatewayDeviceConfig implements INewGatewayConfig {

    private static final String TAG = GatewayDeviceConfig.class.getSimpleName();

    /**
     * One record per gateway devTid. It is only emptied by reset, so a second startConfig without
     * a stop in between reports a repeated devTid through onUpdate rather than onAdd.
     */
    private ConcurrentHashMap<String, ConfigGatewayDevice> mConfigDevices;

    private HekrConfigGatewayCallback mCallback;

    private IHttpClient iHttpClient;
    private HttpHelper httpHelper;

    /**
     * Set by setParams. handlerConfigErrorFromCloud reads this field rather than a parameter, so
     * it must hold the current gateway before any failure can be reported.
     */
    private String devTid;
    private String bindKey;

    public GatewayDeviceConfig(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;
        mConfigDevices = new ConcurrentHashMap<>();
    }

    /**
     * Runs the whole cloud exchange through nested HttpHelper callbacks; every branch ends in
     * exactly one call to handlerConfigDeviceFromCloud or handlerConfigErrorFromCloud. The devTid
     * and bindKey parameters shadow the fields, so the request bodies use the values passed in.
     */
    private void config(final String devTid, final String bindKey) {
        try {
            httpHelper = HttpHelper.getInstance(iHttpClient);
            if (mConfigDevices == null) {
                mConfigDevices = new ConcurrentHashMap<>();
            }
            CharSequence checkBindUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "deviceBindStatus");
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("devTid", devTid);
            jsonParams.put("bindKey", bindKey);
            // The status endpoint takes an array of queries. Only one is sent here, and only
            // element 0 of the reply array is read.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonParams);
            httpHelper.postRequest(checkBindUrl.toString(), jsonArray,
                    new HttpHelper.HttpDataResp() {
                        @Override
                        public void success(int code, String body) {
                            try {
                                JSONArray jsonArray = new JSONArray(body);
                                // An empty reply array is reported as a status-check failure with
                                // code -1, the same code used when the reply can't be parsed.
                                if (jsonArray.length() > 0) {
                                    //判断网关是否绑定
                                    final JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    // A missing forceBind or bindToUser key throws JSONException,
                                    // which lands in the catch below as stage 0, code -1.
                                    boolean forceBind = jsonObject.getBoolean("forceBind");
                                    // The bind runs when forceBind is true, or when the gateway is
                                    // not bound to a user; only a bound, unforced gateway leads to
                                    // the owner lookup. The name sent with the bind is the part of
                                    // cidName after the first '/': "x/Lamp" gives "Lamp", and a
                                    // name without '/' is kept whole, since indexOf returns -1 and
                                    // substring(0) follows.
                                    if (forceBind || !jsonObject.getBoolean("bindToUser")) {
                                        //强制绑定或未被绑定时，走绑定流程
                                        String deviceName = jsonObject.getString("cidName").substring
                                                (jsonObject.getString("cidName").indexOf("/") + 1);
                                        CharSequence bindUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "device");
                                        JSONObject jsonParams = new JSONObject();
                                        jsonParams.put("devTid", devTid);
                                        jsonParams.put("bindKey", bindKey);
                                        jsonParams.put("deviceName", deviceName);
                                        jsonParams.put("desc", "HekrSDK");
                                        httpHelper.postRequest(bindUrl.toString(), jsonParams,
                                                new HttpHelper.HttpDataResp() {
                                                    @Override
                                                    public void success(int code, String body) {
                                                        try {
                                                            // The bind reply is forwarded as-is with
                                                            // bindResultCode 0 added.
                                                            // handlerConfigDeviceFromCloud reads devTid from
                                                            // this JSON, so a reply without a devTid key is
                                                            // dropped there without any callback.
                                                            JSONObject jsonObject = new JSONObject(body);
                                                            jsonObject.put("bindResultCode", 0);
                                                            handlerConfigDeviceFromCloud(jsonObject.toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            // An unparsable bind reply is reported as stage 1
                                                            // with code -2, which sets it apart from the -1 used
                                                            // by the status check.
                                                            handlerConfigErrorFromCloud(1, -2);
                                                        }
                                                    }

                                                    @Override
                                                    public void fail(int errorCode, String errorMsg) {
                                                        Log.i("test", "errorCode:" + errorCode + "errorMsg:" + errorMsg);
                                                        handlerConfigErrorFromCloud(1, errorCode);
                                                    }
                                                });
                                    } else {
                                        CharSequence bindUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "queryOwner");
                                        JSONObject jsonParams = new JSONObject();
                                        jsonParams.put("devTid", devTid);
                                        jsonParams.put("bindKey", bindKey);
                                        httpHelper.postRequest(bindUrl.toString(), jsonParams,
                                                new HttpHelper.HttpDataResp() {
                                                    @Override
                                                    public void success(int code, String body) {
                                                        try {
                                                            JSONObject jsonObj = new JSONObject(body);
                                                            // Without a "message" key, the raw body becomes the
                                                            // message text.
                                                            String bindResultMsg = body;
                                                            if (jsonObj.has("message")) {
                                                                bindResultMsg = jsonObj.getString("message");
                                                            }
                                                            // The result is built here rather than taken from
                                                            // the reply. devTid comes from the parameter, and
                                                            // logo from the deviceBindStatus answer captured
                                                            // above. A reply message "taken" becomes
                                                            // bindResultMsg "E001:taken", and bindResultCode 1
                                                            // sends it to bindError. A missing logo throws,
                                                            // which is reported as stage 1, code -2.
                                                            JSONObject ownerResult = new JSONObject();
                                                            ownerResult.put("logo", jsonObject.getString("logo"));
                                                            ownerResult.put("bindResultMsg", TextUtils.concat("E001:", bindResultMsg).toString());
                                                            ownerResult.put("bindResultCode", 1);
                                                            ownerResult.put("devTid", devTid);
                                                            handlerConfigDeviceFromCloud(ownerResult.toString());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            handlerConfigErrorFromCloud(1, -2);
                                                        }
                                                    }

                                                    @Override
                                                    public void fail(int errorCode, String errorMsg) {
                                                        handlerConfigErrorFromCloud(1, errorCode);
                                                    }
                                                });
                                    }
                                } else {
                                    handlerConfigErrorFromCloud(0, -1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handlerConfigErrorFromCloud(0, -1);
                            }
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            // The status check failed at the HTTP level, so its own error code is
                            // passed on with stage 0.
                            handlerConfigErrorFromCloud(0, errorCode);
                        }
                    });

        } catch (JSONException e) {
            // Only building the first request body can throw here; callback failures are handled
            // inside each callback.
            e.printStackTrace();
            handlerConfigErrorFromCloud(0, -1);
        }
    }


    /**
     * Synchronized so that two replies never check and insert into mConfigDevices at the same
     * time. A JSON without bindResultCode is logged and otherwise ignored. Code 0 marks the record
     * bound with bindComplete; any other code goes to bindError together with that code. Parse
     * errors are only printed, with no callback.
     */
    private synchronized void handlerConfigDeviceFromCloud(String json) {
        try {
            Log.i(TAG, "New device list: " + json);
            JSONObject jsonObject = new JSONObject(json);
            String devTid = jsonObject.getString("devTid");
            if (jsonObject.has("bindResultCode")) {
                int bindResultCode = jsonObject.getInt("bindResultCode");
                Log.i(TAG, "get new device from cloud, devTid: " + devTid + "bindResultCode: " + bindResultCode);

                if (bindResultCode == 0) {
                    Log.i(TAG, "bind device success, devTid: " + devTid);
                    if (mConfigDevices.containsKey(devTid)) {
                        ConfigGatewayDevice configGatewayDevice = mConfigDevices.get(devTid);
                        configGatewayDevice.bindComplete(jsonObject);
                        if (mCallback != null) {
                            mCallback.onUpdate(configGatewayDevice);
                        }
                    } else {
                        ConfigGatewayDevice configGatewayDevice = new ConfigGatewayDevice(devTid);
                        configGatewayDevice.bindComplete(jsonObject);
                        mConfigDevices.put(devTid, configGatewayDevice);
                        if (mCallback != null) {
                            mCallback.onAdd(configGatewayDevice);
                        }
                    }
                } else {
                    Log.i(TAG, "bind device fail, devTid: " + devTid);
                    if (mConfigDevices.containsKey(devTid)) {
                        ConfigGatewayDevice configGatewayDevice = mConfigDevices.get(devTid);
                        configGatewayDevice.bindError(jsonObject, bindResultCode);
                        if (mCallback != null) {
                            mCallback.onUpdate(configGatewayDevice);
                        }
                    } else {
                        ConfigGatewayDevice configGatewayDevice = new ConfigGatewayDevice(devTid);
                        configGatewayDevice.bindError(jsonObject, bindResultCode);
                        mConfigDevices.put(devTid, configGatewayDevice);
                        if (mCallback != null) {
                            mCallback.onAdd(configGatewayDevice);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the devTid field, not a parameter. Once reset() has cleared it (the run was stopped
     * while a request was out), the failure reaches nobody.
     */
    private void handlerConfigErrorFromCloud(int curStatus, int errorCode) {
        if (devTid == null) {
            return;
        }
        // The add-or-update choice matches handlerConfigDeviceFromCloud. A gateway seen before
        // gets onUpdate on its existing record, and a new one gets onAdd.
        if (mConfigDevices.containsKey(devTid)) {
            LogUtil.d(TAG, "Config devices list contains this devices, update status");
            ConfigGatewayDevice configGatewayDevice = mConfigDevices.get(devTid);
            LogUtil.d(TAG, "Get error code from device when config: " + errorCode);
            configGatewayDevice.error(curStatus, errorCode);
            if (mCallback != null) {
                mCallback.onUpdate(configGatewayDevice);
            }
        } else {
            LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
            ConfigGatewayDevice configGatewayDevice = new ConfigGatewayDevice(devTid);
            LogUtil.d(TAG, "Get error code from device when config: " + errorCode);
            configGatewayDevice.error(curStatus, errorCode);
            mConfigDevices.put(devTid, configGatewayDevice);
            if (mCallback != null) {
                mCallback.onAdd(configGatewayDevice);
            }
        }
    }

    /**
     * Raw-map casts: a missing key leaves the field null, which startConfig rejects. A non-String
     * value throws ClassCastException out of startConfig before any request is made.
     */
    private void setParams(Map map) {
        devTid = (String) map.get("devTid");
        bindKey = (String) map.get("bindKey");
    }

    @Override
    public void startConfig(Context context, Map map, HekrConfigGatewayCallback callback) {
        this.mCallback = callback;
        setParams(map);
        if (TextUtils.isEmpty(devTid) || TextUtils.isEmpty(bindKey)) {
            LogUtil.d(TAG, "devTid or bindKey is null");
            if (mCallback != null) {
                mCallback.onError();
            }
            return;
        }
        config(devTid, bindKey);
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    public List<ConfigGatewayDevice> getConfigDevices() {
        // Returns a copy, so later changes to the map don't show in a list already handed out.
        return new ArrayList<>(mConfigDevices.values());
    }

    @Override
    public void stopConfig() {
        if (mCallback != null) {
            mCallback.onStop();
        }
        LogUtil.d(TAG, "stopConfig");
        reset();
    }

    @Override
    public void stopConfigSafely(long timeoutMillis) {
        if (mCallback != null) {
            List<ConfigGatewayDevice> configGatewayDevices = new ArrayList<>(mConfigDevices.values());
            mCallback.onResult(configGatewayDevices);
            mCallback.onStop();
        }
        LogUtil.d(TAG, "stopConfig");
        reset();
    }

    /**
     * Clearing the map here means the next run starts with no records, so every gateway is
     * reported through onAdd again.
     */
    private void reset() {
        mConfigDevices.clear();
        mCallback = null;
        devTid = null;
        bindKey = null;
    }
}
