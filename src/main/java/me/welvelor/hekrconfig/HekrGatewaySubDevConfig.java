/*
 * Adds a sub-device to a gateway and sends it setup data through that gateway. startConfig sends
 * an appSend command carrying cmdId, subMid and overtime. It then registers a filter for addSubDev
 * messages about this gateway and sub-device, and starts a watchdog thread. A matching message
 * clears configTimeOut and passes the parsed JSON to getNewDevice. When overtime runs out,
 * ConfigHandler reports failure or success from that flag, then calls stopConfig. stopConfig
 * removes the filter, marks the run cancelled and resends the command with overtime 0, reusing the
 * cmdId, subMid, devTid and ctrlKey stored by startConfig.
 */
package me.welvelor.hekrconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.IHekrClient;
import me.welvelor.sdk.dispatcher.MessageFilter;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;
import me.welvelor.sdk.inter.HekrMsgCallback;
import me.welvelor.sdk.utils.AndroidErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hekr网关模块子设备配网实现{@link IConfig}
 * 1.添加设备到网关模块
 * 2.通过网关模块发送配网信息
 */
class HekrGatewaySubDevConfig implements IConfig {
    /**
     * The client is fetched once, when the instance is created, and is shared by the send, receive
     * and cancel calls.
     */
    private IHekrClient hekrClient = Hekr.getHekrClient();

    private int cmdId;
    private String channel;
    private String subMid;
    private String devTid;
    private String ctrlKey;

    private HekrConfigDeviceListener hekrConfigDeviceListener;

    /**
     * Message codes that the watchdog posts to ConfigHandler to choose between the failure and
     * success callbacks.
     */
    private static final int TIME_OUT_WHAT = 100861;
    private static final int GET_DEVICE_SUCCESS_WHAT = 100862;

    private ConfigHandler configHandler;

    /**
     * Stays true until an addSubDev message arrives, so the watchdog reads true as "no device
     * seen".
     */
    private AtomicBoolean configTimeOut = new AtomicBoolean(true);
    /**
     * Replaced with a new object on each startConfig, so stopConfig only cancels the watchdog of
     * the latest run.
     */
    private AtomicBoolean configCancel = new AtomicBoolean(false);

    /**
     * Kept so stopConfig can pass the same filter to deceiveMessage.
     */
    private MessageFilter messageFilter;

    /**
     * 添加子设备及配网信息
     *
     * @param inputParams    devTid|ctrlKey|subMid不能为null
     * @param hekrConfigDeviceListener 配置结果监听
     */
    @Override
    public void startConfig(final Context context,Map inputParams, final HekrConfigDeviceListener hekrConfigDeviceListener) {

        //默认是2
        cmdId = 2;
        // Only presence is checked: a key mapped to null passes, and null is stored.
        if (!inputParams.containsKey("devTid") || !inputParams.containsKey("ctrlKey") || !inputParams.containsKey("subMid"))
            throw new IllegalArgumentException("devTid|ctrlKey|subMid is null");

        devTid = (String) inputParams.get("devTid");
        ctrlKey = (String) inputParams.get("ctrlKey");
        // Any value whose toString parses as an int is accepted, such as "3" or 3; a non-numeric
        // value throws NumberFormatException out of startConfig.
        if (inputParams.containsKey("cmdId"))
            cmdId = Integer.parseInt(inputParams.get("cmdId").toString());
        subMid = (String) inputParams.get("subMid");
        // Seconds; the value must be an Integer object or the cast throws. The default 80 makes
        // the watchdog sleep 80,000 ms.
        int overtime = inputParams.containsKey("overtime") ? (Integer) inputParams.get("overtime") : 80;
        // When absent, channel keeps the value from an earlier run, or null on the first run.
        if (inputParams.containsKey("channel")) {
            channel = (String) inputParams.get("channel");
        }
        this.hekrConfigDeviceListener = hekrConfigDeviceListener;
        // The no-argument Handler binds to the calling thread's Looper, so startConfig must run on
        // a thread that has one.
        configHandler = new ConfigHandler();
        // Reset the result flag, and give this run its own cancel flag: a reused instance carries
        // no result or cancellation from an earlier run, whose watchdog keeps its own flag.
        configTimeOut.set(true);
        configCancel = new AtomicBoolean(false);
        final AtomicBoolean cancel = configCancel;

        // Builds
        // {"action":"appSend","params":{"devTid","ctrlKey","data":{"cmdId","subMid","overtime"}}}.
        JSONObject jsonObject = new JSONObject();
        JSONObject paramsObj = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmdId", cmdId);
            dataJson.put("subMid", subMid);
            dataJson.put("overtime", overtime);

            paramsObj.put("devTid", devTid);
            paramsObj.put("ctrlKey", ctrlKey);
            paramsObj.put("data", dataJson);

            jsonObject.put("action", "appSend");
            jsonObject.put("params", paramsObj);

            // The reply to this send is ignored; the outcome comes only from the filter and the
            // watchdog.
            hekrClient.sendMessage(jsonObject, new HekrMsgCallback() {
                @Override
                public void onReceived(String s) {

                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onTimeout() {

                }
            }, channel);

            //添加一个通用消息过滤器
            JSONObject messageJson = new JSONObject();
            // The filter template is {"action":"addSubDev","params":{"devTid","subMid"}}.
            paramsObj = new JSONObject();
            paramsObj.put("devTid", devTid);
            paramsObj.put("subMid", subMid);
            messageJson.put("action", "addSubDev");
            messageJson.put("params", paramsObj);
            messageFilter = new MessageFilter(messageJson);

            hekrClient.receiveMessage(messageFilter, new HekrMsgCallback() {
                @Override
                public void onReceived(String s) {
                    // Cleared before parsing, so even a message that fails to parse counts as
                    // success when the watchdog ends.
                    configTimeOut.set(false);
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(s);
                        // Runs on the receive callback's thread, not through ConfigHandler.
                        hekrConfigDeviceListener.getNewDevice(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onTimeout() {

                }
            });

            //超时后根据是否收到过设备回执给出结果
            // The watchdog always waits the full overtime, even after a device arrives, then
            // reports through the handler so listener callbacks run on the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // For example, overtime 80 gives 1000 * 80 = 80,000 ms.
                        Thread.sleep(1000 * overtime);
                        // Skip reporting if stopConfig ended this run first, even when a new
                        // run has started since.
                        if (!cancel.get()) {
                            // The flag is read only once the full wait is over.
                            if (configTimeOut.get())
                                configHandler.sendEmptyMessage(TIME_OUT_WHAT);
                            else
                                configHandler.sendEmptyMessage(GET_DEVICE_SUCCESS_WHAT);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        } catch (Exception e) {
            // If building the JSON fails before the thread is started, no result is ever reported
            // to the listener.
            e.printStackTrace();
        }
    }

    @Override
    public void stopConfig() {

        //清除消息拦截器
        hekrClient.deceiveMessage(messageFilter);
        // Sets the flag of the current run, which its watchdog checks before reporting.
        configCancel.set(true);

        //以0秒时长重新发送指令来结束添加设备/配网
        JSONObject jsonObject = new JSONObject();
        JSONObject paramsObj = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("cmdId", cmdId);
            dataJson.put("subMid", subMid);
            // Resending with overtime 0 tells the gateway to end the add.
            dataJson.put("overtime", 0);

            paramsObj.put("devTid", devTid);
            paramsObj.put("ctrlKey", ctrlKey);
            paramsObj.put("data", dataJson);

            jsonObject.put("action", "appSend");
            jsonObject.put("params", paramsObj);
            // Uses the sendMessage overload that takes devTid and no channel.
            hekrClient.sendMessage(devTid, jsonObject, new HekrMsgCallback() {
                @Override
                public void onReceived(String s) {

                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onTimeout() {

                }
            });
        } catch (Exception e) {
        }


    }

    /**
     * Has no effect here.
     */
    @Override
    public void stopFindDevice() {

    }

    /**
     * 配网结果回调
     */
    @SuppressLint("HandlerLeak")
    private class ConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT_WHAT:
                    // Reports error 20002, with its text looked up in AndroidErrorMap.
                    hekrConfigDeviceListener.getDeviceFail(20002, AndroidErrorMap.errMap.get(20002));
                    // Stopping after the report removes the filter and sends the overtime-0
                    // command.
                    stopConfig();
                    break;
                case GET_DEVICE_SUCCESS_WHAT:
                    hekrConfigDeviceListener.getDeviceSuccess();
                    stopConfig();
                    break;
                default:
            }
        }
    }


}
