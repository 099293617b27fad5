/*
 * Binds a gateway device, known by its devTid and bindKey, to the current user through a chain of
 * POST requests. It first asks deviceBindStatus for the device's state. If the device is free or a
 * forced bind is allowed, it posts to device; otherwise it asks queryOwner who holds it. Either
 * branch ends in one getNewDevice call with bindResultCode 0 or 1, while an HTTP failure at any
 * step goes to getDeviceFail instead.
 */
package me.welvelor.hekrconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;

import me.welvelor.sdk.Constants;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HekrGatewayDevConfig implements IConfig {


    private IHttpClient iHttpClient;
    private HttpHelper httpHelper;

    HekrGatewayDevConfig(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;
    }

    /**
     * Both values are cast to String, so other value types throw ClassCastException. Results reach
     * the caller only through the listener.
     */
    @Override
    public void startConfig(Context mContext, Map map, final HekrConfigDeviceListener hekrConfigDeviceListener) {
        // Throws IllegalArgumentException when either key is missing.
        if (!map.containsKey("devTid") || !map.containsKey("bindKey")) {
            throw new IllegalArgumentException("devTid|bindKey is null");
        }
        try {
            final String deviceTid = (String) map.get("devTid");
            final String bindKey = (String) map.get("bindKey");
            httpHelper = HttpHelper.getInstance(iHttpClient);
            CharSequence deviceStatusUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "deviceBindStatus");
            // The status endpoint takes an array, here holding one entry with devTid and bindKey.
            final JSONObject object = new JSONObject();
            object.put("devTid", deviceTid);
            object.put("bindKey", bindKey);
            JSONArray deviceStatusArray = new JSONArray();
            deviceStatusArray.put(object);
            httpHelper.postRequest(deviceStatusUrl.toString(), deviceStatusArray, new HttpHelper.HttpDataResp() {
                @Override
                public void success(int code, String data) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = NBSJSONArrayInstrumentation.init(data);
                        // An empty reply array reports nothing to the listener.
                        if (jsonArray.length() > 0) {
                            final JSONObject deviceStatusBean = jsonArray.getJSONObject(0);
                            // Binds when forceBind is true or bindToUser is false. A device that
                            // is already bound, without forceBind, goes to the owner query
                            // instead.
                            if (deviceStatusBean.getBoolean("forceBind") || !deviceStatusBean.getBoolean("bindToUser")) {
                                String cidName = deviceStatusBean.getString("cidName");
                                // Keeps the text after the first slash, so "abc/def" becomes
                                // "def". With no slash, indexOf gives -1, so the whole name is
                                // kept.
                                cidName = cidName.substring(cidName.indexOf("/") + 1, cidName.length());
                                CharSequence bindUrl = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "device");
                                JSONObject deviceRequestObject = new JSONObject();
                                deviceRequestObject.put("devTid", deviceTid);
                                deviceRequestObject.put("bindKey", bindKey);
                                deviceRequestObject.put("deviceName", cidName);
                                deviceRequestObject.put("desc", "HekrSDK");
                                httpHelper.postRequest(bindUrl.toString(), deviceRequestObject, new HttpHelper.HttpDataResp() {
                                    @Override
                                    public void success(int code, String data) {
                                        try {
                                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
                                            // Code 0 marks the returned record as a successful
                                            // bind, the same code that the common config's poll
                                            // logs as success.
                                            jsonObject.put("bindResultCode", 0);
                                            hekrConfigDeviceListener.getNewDevice(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void fail(int code, String msg) {
                                        Log.i("test", "errorCode:" + code + "errorMsg:" + msg);
                                        hekrConfigDeviceListener.getDeviceFail(code, msg);
                                    }
                                });
                            } else {
                                CharSequence queryOwner = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "queryOwner");
                                JSONObject queryOwnerRequestObject = new JSONObject();
                                queryOwnerRequestObject.put("devTid", deviceTid);
                                queryOwnerRequestObject.put("bindKey", bindKey);
                                httpHelper.postRequest(queryOwner.toString(), queryOwnerRequestObject, new HttpHelper.HttpDataResp() {
                                    @Override
                                    public void success(int code, String data) {
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject();
                                            jsonObject.put("logo", deviceStatusBean.getString("logo"));
                                            // The owner reply is passed on as text behind an
                                            // "E001:" prefix, with code 1 and the logo from the
                                            // status reply. The listener therefore gets this case
                                            // through getNewDevice rather than getDeviceFail.
                                            jsonObject.put("bindResultMsg", TextUtils.concat("E001:", data).toString());
                                            jsonObject.put("bindResultCode", 1);

                                            hekrConfigDeviceListener.getNewDevice(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void fail(int code, String msg) {
                                        hekrConfigDeviceListener.getDeviceFail(code, msg);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed, so the listener gets no callback for
                        // this attempt.
                        e.printStackTrace();
                    }
                }

                // A failure of the status query ends the chain here, before any bind or owner
                // request is sent.
                @Override
                public void fail(int code, String msg) {
                    hekrConfigDeviceListener.getDeviceFail(code, msg);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so requests that startConfig has already sent are not cancelled here.
     */
    @Override
    public void stopConfig() {

    }

    @Override
    public void stopFindDevice() {

    }
}
