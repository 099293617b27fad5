/*
 * Adds a sub-device under a gateway through the Hekr client's messaging. startConfig reads devTid,
 * ctrlKey, subMid and options, creates ConfigHandler, and calls config. config sends an appSend
 * command carrying cmdId, subMid and overtime, and registers a filter for addSubDev reports. The
 * command's replies are posted to ConfigHandler and become onAppSendSuccess, onAppSendFail or
 * onAppSendTimeout on the handler's thread. Matching addSubDev reports become ConfigSubDevice
 * records, announced with onAdd or onUpdate. A stop removes the filter, sends the same command
 * with overtime 0 and, once that command gets any answer, calls onStop and reset.
 */
package me.welvelor.hekrconfig.sub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IHekrClient;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.config.ConfigSubDevice;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.inter.HekrConfigSubCallback;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SubDeviceConfig implements INewSubConfig {

    private static final String TAG = SubDeviceConfig.class.getSimpleName();

    /**
     * Message.what codes that ConfigHandler switches on. They only need to differ from each other.
     */
    private static final int TIME_OUT_WHAT = 100861;

    private static final int GET_DEVICE_SUCCESS_WHAT = 100862;

    private static final int APP_SEND_SUCCESS_WHAT = 100863;

    private static final int APP_SEND_FAIL_WHAT = 100864;

    private static final int APP_SEND_TIMEOUT_WHAT = 100865;

    private IHekrClient hekrClient;
    private ConfigHandler configHandler;

    private HekrConfigSubCallback mCallback;

    /**
     * Defaults to 100 on each setParams and is sent in the command's data. A stop sends 0 in its
     * place.
     */
    private int overtime;

    private String devTid;
    private String ctrlKey;
    private String subMid;
    /**
     * Defaults to 2 unless the start map gives cmdId. The stop command reuses the same value.
     */
    private int cmdId;

    private AtomicBoolean configTimeOut;
    /**
     * Set by both stop methods and cleared by startConfig. The stop reply handlers and reset check
     * it, so a stop whose answer arrives after a new start leaves the new run alone.
     */
    private AtomicBoolean configCancel;
    /**
     * Keyed by gateway devTid joined with the reported subDevTid, e.g. "G1" + "S7" gives "G1S7",
     * so one entry per sub-device of this gateway.
     */
    private ConcurrentHashMap<String, ConfigSubDevice> mConfigDevices;

    /**
     * Kept so that both stop methods can unregister the same filter that config registered.
     */
    private MessageFilter messageFilter;

    /**
     * Only assigned when the start map contains "channel", so a channel from an earlier run stays
     * in use if a later map leaves it out.
     */
    private String channel;

    public SubDeviceConfig() {
        hekrClient = Hekr.getHekrClient();
        configTimeOut = new AtomicBoolean(true);
        configCancel = new AtomicBoolean(false);
        mConfigDevices = new ConcurrentHashMap<>();
    }

    /**
     * The send replies go through configHandler, so startConfig must have created the handler
     * before any reply arrives. Calling config on its own before that leaves it null.
     */
    public void config() {
        // The command sent is
        // {"action":"appSend","params":{"devTid","ctrlKey","data":{"cmdId","subMid","overtime"}}}.
        // The stop methods send the same shape with overtime 0.
        JSONObject jsonMsg = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmdId", cmdId);
            jsonData.put("subMid", subMid);
            jsonData.put("overtime", overtime);
            jsonParams.put("devTid", devTid);
            jsonParams.put("ctrlKey", ctrlKey);
            jsonParams.put("data", jsonData);
            jsonMsg.put("action", "appSend");
            jsonMsg.put("params", jsonParams);
            hekrClient.sendMessage(jsonMsg, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    // The reply is copied into a Bundle and posted, so the listener methods run on
                    // the handler's thread rather than the one delivering the reply.
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("resp", msg);
                    message.setData(bundle);
                    message.what = APP_SEND_SUCCESS_WHAT;
                    configHandler.sendMessage(message);
                }

                @Override
                public void onTimeout() {
                    configHandler.sendEmptyMessage(APP_SEND_TIMEOUT_WHAT);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMsg", errorMsg);
                    bundle.putInt("errorCode", errorCode);
                    message.setData(bundle);
                    message.what = APP_SEND_FAIL_WHAT;
                    configHandler.sendMessage(message);
                }
            }, channel);

            // The filter names addSubDev, devTid and subMid. handlerConfigFromDevice checks action
            // and ids again on each message, so matching does not rely on the filter alone.
            JSONObject filterMsg = new JSONObject();
            JSONObject params = new JSONObject();
            params.put("devTid", devTid);
            params.put("subMid", subMid);
            filterMsg.put("action", "addSubDev");
            filterMsg.put("params", params);
            messageFilter = new MessageFilter(filterMsg);
            hekrClient.receiveMessage(messageFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    // Unlike the send replies, these reports are not posted through configHandler;
                    // onAdd and onUpdate are called on the thread that delivers onReceived.
                    configTimeOut.set(false);
                    handlerConfigFromDevice(msg);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }

                @Override
                public void onTimeout() {
                }
            });

        } catch (Exception e) {
            LogUtil.d(TAG, "subDevice config params error");
            e.printStackTrace();
        }
    }


    /**
     * Messages missing action, params, devTid, subDevTid or subMid, or with another action, are
     * dropped without a callback. Only reports for the current gateway devTid and subMid are
     * recorded; each record keeps the whole message and is advanced with next(3).
     */
    private void handlerConfigFromDevice(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (!jsonObject.has("action") || !jsonObject.has("params")) {
                return;
            }
            String type = jsonObject.getString("action");
            if (!TextUtils.equals(type, "addSubDev")) {
                return;
            }
            JSONObject params = jsonObject.getJSONObject("params");
            if (!params.has("devTid") || !params.has("subDevTid") || !params.has("subMid")) {
                return;
            }
            String resDevTid = params.getString("devTid");
            String resSubDevTid = params.getString("subDevTid");
            String resSubMid = params.getString("subMid");
            String key = TextUtils.concat(resDevTid, resSubDevTid).toString();
            // TextUtils.equals treats two nulls as equal. Reports arriving after reset has cleared
            // devTid and subMid only match if they carry no such values, which the has() checks
            // above already rule out.
            if (TextUtils.equals(resSubMid, subMid) && TextUtils.equals(devTid, resDevTid)) {
                if (mConfigDevices.containsKey(key)) {
                    LogUtil.d(TAG, "Config devices list contains this devices, update status");
                    ConfigSubDevice configSubDevice = mConfigDevices.get(key);
                    configSubDevice.setJson(jsonObject);
                    configSubDevice.next(3);
                    if (mCallback != null) {
                        mCallback.onUpdate(configSubDevice);
                    }
                } else {
                    LogUtil.d(TAG, "Config devices list doesn't contain this devices, add device");
                    ConfigSubDevice configSubDevice = new ConfigSubDevice(key);
                    configSubDevice.setJson(jsonObject);
                    configSubDevice.next(3);
                    mConfigDevices.put(key, configSubDevice);
                    if (mCallback != null) {
                        mCallback.onAdd(configSubDevice);
                    }
                }
            } else {
                LogUtil.d(TAG, "The device is not the same mid");
            }

        } catch (JSONException e) {
            LogUtil.d(TAG, "Config subDevice received msg parse error");
            e.printStackTrace();
        }
    }

    /**
     * The defaults are restored on every call, so cmdId and overtime from an earlier run don't
     * carry over. Only key presence is checked: a key present with a null or empty value passes
     * here and is rejected by the isEmpty check in startConfig. cmdId accepts any value whose
     * toString parses as an int. For overtime, only Integer or numeric String values are read, and
     * other types keep 100.
     */
    private void setParams(Map map) {
        overtime = 100;
        cmdId = 2;
        if (!map.containsKey("devTid")
                || !map.containsKey("ctrlKey")
                || !map.containsKey("subMid")) {
            throw new IllegalArgumentException("devTid|ctrlKey|subMid is null");
        }
        devTid = (String) map.get("devTid");
        ctrlKey = (String) map.get("ctrlKey");
        if (map.containsKey("cmdId")) {
            cmdId = Integer.parseInt(map.get("cmdId").toString());
        }
        subMid = (String) map.get("subMid");
        if (map.containsKey("overtime")) {
            if (map.get("overtime") instanceof Integer) {
                overtime = (int) map.get("overtime");
            } else if (map.get("overtime") instanceof String) {
                overtime = Integer.parseInt((String) map.get("overtime"));
            }

        }
        if (map.containsKey("channel")){

            channel = (String) map.get("channel");
        }

    }

    @Override
    public void startConfig(Context context, Map map, HekrConfigSubCallback callback) {
        this.mCallback = callback;
        setParams(map);
        configHandler = new ConfigHandler();
        configTimeOut.set(true);
        configCancel.set(false);
        if (TextUtils.isEmpty(devTid) || TextUtils.isEmpty(ctrlKey) || TextUtils.isEmpty(subMid)) {
            LogUtil.d(TAG, "devTid ctrlKey or subMid is null");
            if (mCallback != null) {
                mCallback.onError();
            }
            return;
        }
        config();
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    @Override
    public List<ConfigSubDevice> getConfigSubDevices() {
        return new ArrayList<>(mConfigDevices.values());
    }

    @SuppressLint("HandlerLeak")
    private class ConfigHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer that comes after reset() has no callback to report to. Nothing shown posts
            // TIME_OUT_WHAT or GET_DEVICE_SUCCESS_WHAT.
            if (mCallback == null) {
                return;
            }
            switch (msg.what) {
                case TIME_OUT_WHAT:
                    mCallback.onResult(new ArrayList<>(mConfigDevices.values()));
                    stopConfig();
                    break;
                case GET_DEVICE_SUCCESS_WHAT:
                    mCallback.onResult(new ArrayList<>(mConfigDevices.values()));
                    stopConfig();
                    break;
                case APP_SEND_SUCCESS_WHAT:
                    // An APP_SEND message without the expected Bundle keys is ignored rather than
                    // reported with empty values.
                    if (msg.getData() != null && msg.getData().containsKey("resp")) {
                        mCallback.onAppSendSuccess(msg.getData().getString("resp"));
                    }
                    break;
                case APP_SEND_FAIL_WHAT:
                    if (msg.getData() != null && msg.getData().containsKey("errorMsg")
                            && msg.getData().containsKey("errorCode")) {
                        mCallback.onAppSendFail(msg.getData().getInt("errorCode"), msg.getData().getString("errorMsg"));
                    }
                    break;
                case APP_SEND_TIMEOUT_WHAT:
                    mCallback.onAppSendTimeout();
                    break;
            }

        }
    }

    @Override
    public void stopConfig() {
        hekrClient.deceiveMessage(messageFilter);
        configCancel.set(true);
        JSONObject jsonMsg = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmdId", cmdId);
            jsonData.put("subMid", subMid);
            jsonData.put("overtime", 0);
            jsonParams.put("devTid", devTid);
            jsonParams.put("ctrlKey", ctrlKey);
            jsonParams.put("data", jsonData);
            jsonMsg.put("action", "appSend");
            jsonMsg.put("params", jsonParams);
            hekrClient.sendMessage(devTid, jsonMsg, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    // onStop and reset() follow whatever the reply: received, timeout or error,
                    // unless a startConfig since the stop has begun a new run, which they leave.
                    if (configCancel.get() && mCallback != null) {
                        mCallback.onStop();
                    }
                    reset();
                }

                @Override
                public void onTimeout() {
                    if (configCancel.get() && mCallback != null) {
                        mCallback.onStop();
                    }
                    reset();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (configCancel.get() && mCallback != null) {
                        mCallback.onStop();
                    }
                    reset();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "stopConfig params error");
        }
    }

    @Override
    public void stopConfigSafely(long timeoutMillis) {
        List<ConfigSubDevice> configSubDevices = new ArrayList<>(mConfigDevices.values());
        if (mCallback != null) {
            mCallback.onResult(configSubDevices);
        }
        hekrClient.deceiveMessage(messageFilter);
        configCancel.set(true);
        JSONObject jsonMsg = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("cmdId", cmdId);
            jsonData.put("subMid", subMid);
            jsonData.put("overtime", 0);
            jsonParams.put("devTid", devTid);
            jsonParams.put("ctrlKey", ctrlKey);
            jsonParams.put("data", jsonData);
            jsonMsg.put("action", "appSend");
            jsonMsg.put("params", jsonParams);
            hekrClient.sendMessage(devTid, jsonMsg, new HekrMsgCallback() {
                @Override
                public void onReceived(String msg) {
                    if (configCancel.get() && mCallback != null) {
                        mCallback.onStop();
                    }
                    reset();
                }

                @Override
                public void onTimeout() {
                    if (configCancel.get() && mCallback != null) {
                        mCallback.onStop();
                    }
                    reset();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (configCancel.get() && mCallback != null) {
                        mCallback.onStop();
                    }
                    reset();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "stopConfig params error");
        }
    }

    /**
     * Drops any handler messages still waiting, so no APP_SEND callback reaches a nulled
     * mCallback. ctrlKey, cmdId and channel are kept. A run started after the stop is not reset.
     */
    private void reset() {
        if (!configCancel.get()) {
            return;
        }
        if (configHandler != null) {
            configHandler.removeCallbacksAndMessages(null);
        }
        devTid = null;
        subMid = null;
        mConfigDevices.clear();
        mCallback = null;
    }
}
