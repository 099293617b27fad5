/*
 * Provisions a device onto Wi-Fi by sending the ssid, password and pinCode as multicast UDP
 * packets, while polling a server for devices that came online with that pinCode. startConfig
 * resets the shared flags and lists, bumps the run counter and starts a worker thread. That worker
 * launches a one-second ping timer and a sender thread, then waits. Each ping is posted to
 * SmartConfigHandler, which queries getNewDeviceList and reports new or changed devices to the
 * listener. The wait ends on stopConfig, on a newer run or on the timeout; sending and polling
 * then stop and one success or fail result is posted.
 */
package me.welvelor.hekrconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import me.welvelor.hekrconfig.utils.HekrAirKissEncoder;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.http.GetRequest;
import me.welvelor.sdk.http.HttpRequest;
import me.welvelor.sdk.http.HttpResponse;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.inter.HekrConfigDeviceListener;
import me.welvelor.sdk.utils.AndroidErrorMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HekrCommonDevConfig implements IConfig {
    private static final String TAG = HekrCommonDevConfig.class.getSimpleName();
    /**
     * Distinct message codes for SmartConfigHandler: one for a ping tick and one each for the
     * final success or fail result.
     */
    private static final int getDeviceCheckWhat = 10086;
    private static final int getDeviceSuccessWhat = 10087;
    private static final int getDeviceFailWhat = 10088;
    /**
     * Milliseconds. During the first second of sending, the pacing formula divides by one more
     * byte (see getSleepTime).
     */
    private static final int TIMEOUT = 1000;

    private IHttpClient iHttpClient;

    private AtomicBoolean isConfigOK = new AtomicBoolean(false);// 设备是否配置完毕 true:完毕 false:未完毕
    private WifiManager manager;
    private String ssid;
    private HekrAirKissEncoder airKissEncoder;
    private AtomicBoolean isGetDevice = new AtomicBoolean(false);// 是否有新设备上线 true:有新设备上线 false:没有
    private CopyOnWriteArrayList<JSONObject> deviceList = new CopyOnWriteArrayList<>();// 设备列表
    /**
     * Holds every device already passed to the listener, so that later polls can skip repeats.
     */
    private CopyOnWriteArrayList<JSONObject> localList = new CopyOnWriteArrayList<>();// 暂存设备列表
    private AtomicBoolean isCheckDevice = new AtomicBoolean(false);// 是否停止查询新设备 true:暂停查询 false:继续查询
    private Timer timer;// 设备查询定时器
    private String pinCode;// 配网PinCode
    private WifiManager.MulticastLock lock = null;//发送udp数据申请
    private long startTime;//开始配网时间
    private volatile int run;// The current run's number: an earlier run's threads end once it changes.
    private HekrConfigDeviceListener hekrConfigDeviceListener;

    /**
     * Created in the constructor, so it binds to the Looper of the constructing thread. This
     * object must therefore be built on a thread that has a Looper, and every listener callback
     * made from handleMessage runs on that thread.
     */
    private SmartConfigHandler smartConfigHandler;

    HekrCommonDevConfig(IHttpClient iHttpClient) {
        this.iHttpClient = iHttpClient;
        smartConfigHandler = new SmartConfigHandler();
    }

    /**
     * 初始化配网数据
     */
    private void initConfig(String ssid) {
        this.ssid = ssid;
        deviceList.clear();
        localList.clear();
        isConfigOK.set(false);
        isGetDevice.set(false);
        isCheckDevice.set(false);
        // Bumping run makes the threads of an earlier startConfig see a mismatch and stop at their
        // next check.
        run++;
        Log.i(TAG, "开始配网");
        // Base for the elapsed whole seconds written to the logs.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void startConfig(Context context, Map map, HekrConfigDeviceListener hekrListener) {
        // All three keys must be present and their values are cast to String. A pinCode that maps
        // to an empty value still resets the state but starts no sending or polling.
        if (!map.containsKey("ssid") || !map.containsKey("password") || !map.containsKey("pinCode")) {
            throw new IllegalArgumentException("ssid|password|pinCode is null");
        }
        this.manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.hekrConfigDeviceListener = hekrListener;
        final String ssid = (String) map.get("ssid");
        final String password = (String) map.get("password");
        int overtime = 80;
        if (map.containsKey("overtime")) {
            // Counts seconds of the wait loop in sendMsgMain, with 80 as the default. The value
            // must be an Integer or the cast throws.
            overtime = (int) map.get("overtime");
        }
        final int finalOvertime = overtime;
        // State is reset before run is read, so thisRun is the number of the run just started.
        initConfig(ssid);
        final int thisRun = run;

        this.pinCode = (String) map.get("pinCode");
        // Runs off the calling thread because sendMsgMain blocks for up to overtime seconds.
        if (!TextUtils.isEmpty(pinCode)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMsgMain(HekrCommonDevConfig.this.ssid, password, pinCode, finalOvertime, thisRun);
                }
            }).start();
        }
    }

    @Override
    public void stopConfig() {
        // Setting isConfigOK ends the sender loop, the per-packet loop and the wait loop at their
        // next check.
        isConfigOK.set(true);
        stopFindDevice();
    }

    @Override
    public void stopFindDevice() {
        // Only stops polling: PingTask cancels the timer on its next tick, while packets keep
        // going until stopConfig.
        isCheckDevice.set(true);
    }

    /**
     * 发送UDP主方法
     */
    private void sendMsgMain(final String ssid, final String password, final String pinCode, int overtime, final int thisRun) {

        // The encoder is a field that sendMsgToDevice reads, so it must be set before the sender
        // thread starts.
        airKissEncoder = new HekrAirKissEncoder(ssid, password, pinCode);
        //开始查询新设备
        startCheckDevice();
        //循环发送udp数据
        new Thread() {
            @Override
            public void run() {
                // Only the byte length of ssid, NUL, password, NUL is used, and only for pacing.
                // For example, "home" and "12345678" give 14 bytes.
                String pwdStr = ssid + (char) 0 + password + (char) 0;
                byte[] pwdByte = pwdStr.getBytes();
                long beginTime = System.currentTimeMillis();
                long passTime = getPassTime(beginTime);
                // Loops until stopConfig sets isConfigOK or a later run starts; each pass sends one
                // full round of packets.
                while (!isConfigOK.get() && thisRun == run) {
                    // The multicast lock is taken once per run, on the first pass, with reference
                    // counting on. The wait loop releases it and nulls it after the result, so the
                    // next run creates a fresh one.
                    if (lock == null) {
                        lock = manager.createMulticastLock("localWifi");
                        lock.setReferenceCounted(true);
                        lock.acquire();
                    }

                    long sleepTime;
                    // Pacing example with 14 bytes: in the first second getSleepTime is given 15
                    // and returns 100/15 = 6 ms; at 10 s it is given 14 and returns 14 ms.
                    if (passTime > TIMEOUT) {
                        sleepTime = getSleepTime(passTime, pwdByte.length);
                    } else {
                        sleepTime = getSleepTime(passTime, pwdByte.length + 1);
                    }

                    Log.i(TAG, "sleepTime:" + sleepTime);
                    try {
                        // sleepTime serves both as the gap between packets inside the round (at
                        // least 4 ms) and as the pause after the round.
                        sendMsgToDevice(ssid, password, pinCode, (int) sleepTime, thisRun);
                        Thread.sleep(sleepTime);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    passTime = getPassTime(beginTime);
                }
            }

        }.start();


        //等待配网完成或超时（单位：秒）
        int i = 0;
        try {
            // Polls the flag once a second, so stopConfig ends the wait within about a second, or
            // overtime seconds pass. Once a later run has started, this one ends without a result.
            while (!isConfigOK.get() && thisRun == run) {
                // An overtime of zero or less skips the wait and reports at once.
                if (!(i < overtime)) {
                    break;
                }
                Thread.sleep(1000);
                i++;
            }
            // A newer run now owns the shared state, so this run posts no result and leaves the
            // lock alone.
            if (thisRun != run) {
                return;
            }
            stopConfig();

            Message msg = Message.obtain();
            // Success means that at least one poll during the run returned a non-empty device
            // list, even if those binds failed.
            if (!isGetDevice.get()) {
                msg.what = getDeviceFailWhat;
            } else {
                msg.what = getDeviceSuccessWhat;
            }
            smartConfigHandler.sendMessage(msg);

            if (lock != null && lock.isHeld()) {
                lock.release();
                lock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getPassTime(long beginTime) {
        return System.currentTimeMillis() - beginTime;
    }

    /**
     * Takes the whole seconds elapsed beyond the first three and computes (100 / length) * (1 +
     * extra / 6) with integer division, so the gap grows by one step every six seconds. Example:
     * length 14 at 10 s gives extra = 7 and 7 * (1 + 1) = 14 ms. A length over 100 gives 0.
     */
    private long getSleepTime(long passTime, int length) {
        long sleepTime;
        if (passTime / 1000 - 3 > 0) {
            sleepTime = passTime / 1000 - 3;
        } else {
            sleepTime = 0;
        }
        sleepTime = (100 / length) * (1 + (sleepTime / 6));

        return sleepTime;
    }

    /**
     * 发送UDP封包数据
     */
    private void sendMsgToDevice(String ssid, String password, String pinCode, int sleepTime, int thisRun) throws IOException {
        Log.i(TAG, "发送ssid:" + ssid + ">>>password:" + "******" + ">>>pinCode:" + pinCode);
        Log.i(TAG, "开始发包");
        DatagramSocket udpClient = new DatagramSocket();
        String str_send = ssid + "\n" + password + "\n" + pinCode;
        byte[] data = str_send.getBytes("utf-8");

        DatagramPacket pack;
        byte[] buf;
        int[] encoded_data = airKissEncoder.getEncodedData();
        try {
            Log.i(TAG, "encoded_data.length *(data.length+2):" + encoded_data.length * (data.length + 2));
            // One round is encoded_data.length * (data.length + 2) packets. The information
            // travels in the destination addresses and packet lengths, while the packet contents
            // are all ones.
            for (int i = 0; i < encoded_data.length * (data.length + 2); i++) {
                if (!isConfigOK.get() && thisRun == run) {

                    String areaAddr;
                    if (i % (data.length + 2) == 0) {
                        areaAddr = "224.127." + data.length + ".255";
                    } else if (i % (data.length + 2) == data.length + 1) {
                        areaAddr = "224.127." + data.length + ".255";
                    } else {
                        areaAddr = "224." + (i % (data.length + 2) - 1) + "." + unsignedByteToInt(data[i % (data.length + 2) - 1]) + ".255";
                    }

                    // Payload length cycles through the encoder's values independently of the
                    // address position. Destinations are built by Constants.provisioning from the
                    // address and port 7001.
                    buf = new byte[encoded_data[i % encoded_data.length]];
                    for (int j = 0; j < encoded_data[i % encoded_data.length]; j++) {
                        buf[j] = 1;
                    }
                    pack = new DatagramPacket(buf, encoded_data[i % encoded_data.length], Constants.provisioning(areaAddr, 7001));
                    udpClient.send(pack);
                    // Packets are spaced at least 4 ms apart.
                    if (sleepTime > 4) {
                        Thread.sleep(sleepTime);
                    } else {
                        Thread.sleep(4);
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.i(TAG, "单次发包结束");
            udpClient.close();
        }
    }

    /**
     * 开始新设备查询
     */
    private void startCheckDevice() {
        // Cancels any earlier timer first so that only one ping schedule runs; a new Timer is then
        // built because a cancelled one cannot be reused.
        quitCheckDevice();
        if (timer == null) {
            timer = new Timer();
        }
        // First tick runs at once, then one every second.
        TimerTask task = new PingTask();
        if (timer != null) {
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * 停止新设备查询
     */
    private void quitCheckDevice() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 查询是否有新设备上线Ping操作
     */
    private class PingTask extends TimerTask {

        @Override
        public void run() {
            // After stopFindDevice or stopConfig, the task cancels its own timer instead of
            // posting.
            if (!isCheckDevice.get()) {
                Message msg = Message.obtain();
                msg.what = getDeviceCheckWhat;
                smartConfigHandler.sendMessage(msg);
            } else {
                Log.i(TAG, "停止查询设备");
                quitCheckDevice();
            }
        }
    }

    /**
     * Maps bytes above 127 to 128..255 rather than negatives, for use as an address octet.
     */
    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    @SuppressLint("HandlerLeak")
    private class SmartConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case getDeviceCheckWhat:
                    // An empty pinCode or ssid stops the whole run, both sending and polling.
                    if (TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(ssid)) {
                        stopConfig();
                        break;
                    }
                    Log.i(TAG, "查询新设备");

                    String encodeSsid = ssid;
                    try {
                        // If encoding fails, the raw ssid is sent as is.
                        encodeSsid = URLEncoder.encode(ssid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Asks the server which devices came online with this pinCode and ssid,
                    // authorised with the current user's token.
                    CharSequence urlString = TextUtils.concat(Constants.UrlUtil.BASE_USER_URL, "getNewDeviceList?pinCode=", pinCode, "&ssid=", encodeSsid);
                    HttpRequest getRequest = new GetRequest(urlString.toString(), new HttpResponse() {
                        @Override
                        public void onSuccess(int code, Map<String, String> headers, byte[] body) {
                            final String response = new String(body);
                            Log.i(TAG, "设备列表:" + response);

                            JSONArray deviceArray;
                            try {
                                deviceArray = NBSJSONArrayInstrumentation.init(response);
                                // An empty reply changes nothing, so devices already seen stay
                                // recorded and isGetDevice keeps its value.
                                if (deviceArray.length() > 0) {
                                    deviceList.clear();
                                    for (int i = 0; i < deviceArray.length(); i++) {
                                        deviceList.add(deviceArray.getJSONObject(i));
                                    }
                                    if (deviceList.isEmpty()) {
                                        isGetDevice.set(false);
                                    } else {
                                        isGetDevice.set(true);
                                    }

                                    // 过滤掉重复回调接口的设备
                                    for (int i = localList.size() - 1; i >= 0; i--) {
                                        // For each device already reported, drops reply entries
                                        // with the same devTid and bindResultCode, so a device is
                                        // reported again only if its bind result changed. The
                                        // inner loop runs backwards so that removals do not shift
                                        // entries still to be checked.
                                        JSONObject jobLocal = localList.get(i);
                                        for (int j = deviceArray.length() - 1; j >= 0; j--) {
                                            JSONObject jobArray = deviceArray.getJSONObject(j);
                                            // A missing devTid or bindResultCode throws
                                            // JSONException, which aborts the handling of this
                                            // whole reply.
                                            if (TextUtils.equals(jobLocal.getString("devTid"), jobArray.getString("devTid")) && jobLocal.getInt("bindResultCode") == jobArray.getInt("bindResultCode")) {
                                                deviceArray.remove(j);
                                            }
                                        }
                                    }

                                    long receiveDeviceTime = System.currentTimeMillis();
                                    // Whole seconds since startConfig, used only for the log.
                                    long configTime = (receiveDeviceTime - startTime) / 1000;
                                    for (int i = 0; i < deviceArray.length(); i++) {
                                        JSONObject jsonObject = deviceArray.getJSONObject(i);
                                        if (jsonObject.getInt("bindResultCode") == 0) {
                                            Log.i(TAG, "绑定成功设备>>" + "devTid:" + jsonObject.getString("devTid") + "配网耗时：" + configTime + "秒");
                                        } else {
                                            Log.i(TAG, "绑定失败设备>>" + "devTid:" + jsonObject.getString("devTid") + "配网耗时：" + configTime + "秒");
                                        }
                                        // 回调新设备，得到设备ID
                                        Log.i(TAG, "回调新设备" + "devTid:" + jsonObject.getString("devTid") + "bindResultCode:" + jsonObject.getInt("bindResultCode"));
                                        hekrConfigDeviceListener.getNewDevice(jsonObject);
                                    }

                                    // 将回调过的所有新设备都放在本地
                                    for (int i = 0; i < deviceArray.length(); i++) {
                                        // Devices are recorded only after they have been reported,
                                        // so the next poll filters them out.
                                        localList.add(deviceArray.getJSONObject(i));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Errors are ignored, and the next ping tick sends a fresh query.
                        @Override
                        public void onError(int code, Map<String, String> headers, byte[] body) {

                        }
                    });
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", TextUtils.concat("Bearer ", Hekr.getHekrUser().getToken()).toString());
                    getRequest.setHeaders(headers);
                    iHttpClient.add(getRequest);
                    break;
                case getDeviceSuccessWhat:
                    Log.i(TAG, "配网发送udp结束getDeviceSuccessWhat");
                    long requestDeviceTime = System.currentTimeMillis();
                    long cTime = (requestDeviceTime - startTime) / 1000;
                    Log.i(TAG, "绑定成功>>配网发包耗时：" + cTime + "秒");
                    // Posted by sendMsgMain after stopConfig, so no further packets or polls
                    // follow for this run.
                    hekrConfigDeviceListener.getDeviceSuccess();
                    break;
                case getDeviceFailWhat:
                    Log.i(TAG, "配网发送udp结束getDeviceFailWhat");
                    long requestFailTime = System.currentTimeMillis();
                    long cTime1 = (requestFailTime - startTime) / 1000;
                    Log.i(TAG, "绑定失败>>配网发包耗时：" + cTime1 + "秒");
                    hekrConfigDeviceListener.getDeviceFail(20001, AndroidErrorMap.errMap.get(20001));
                    break;
            }
        }
    }
}
