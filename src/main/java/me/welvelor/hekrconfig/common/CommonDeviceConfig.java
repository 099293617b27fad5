package me.welvelor.hekrconfig.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.welvelor.hekrconfig.HttpHelper;
import me.welvelor.hekrconfig.utils.HekrAirKissEncoder;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.config.ConfigDevice;
import me.welvelor.sdk.inter.HekrConfigCallback;
import me.welvelor.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Wi-Fi device's set-up run: it hands the network's name and password with the run's pin code to
 * the devices waiting to be set up, by smart config (packet lengths, see {@link HekrAirKissEncoder},
 * sent over and over to a multicast group) or through a device's own access point (soft-AP: the
 * message {"action":"apConfig","params":{"ssid","password","pinCode"}} once a second). Both go to
 * port 7001 of the address {@link Constants#provisioning} gives. A device answers the sender with
 * each step it reaches, {"action":"devConfig","params":{"devTid","STEP":0 to 3,...}}; the cloud,
 * asked each second, lists the devices that came online with the pin code and whether each was
 * bound. The callback hears of each device's steps on the main thread.
 */
public class CommonDeviceConfig implements INewConfig {
    private static final String TAG = CommonDeviceConfig.class.getSimpleName();
    private static final String GROUP = "239.0.0.1";
    private static final String ACCESS_POINT = "192.168.4.1";
    private static final int PORT = 7001;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Device reports, cloud polls and the delayed stop all run through this handler. stop()
     * empties its queue so work posted by an ended run never lands.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keyed by devTid and emptied at each start. report() is the only place that adds to it.
     */
    private final Map<String, ConfigDevice> devices = new ConcurrentHashMap<>();
    private HekrConfigCallback callback;
    private DatagramSocket socket;
    private ScheduledExecutorService timer;
    private Future<?> sender;
    private String ssid;
    private String pinCode;

    @Override
    public void startConfig(Context context, Map params, HekrConfigCallback callback) {
        start(params, callback, false);
    }

    @Override
    public void startSoftAPConfig(Context context, Map params, HekrConfigCallback callback) {
        start(params, callback, true);
    }

    /**
     * Ends a run still going, then starts one; without a name or pin code only onError is called.
     */
    private void start(Map params, HekrConfigCallback callback, boolean softAP) {
        // The previous run's threads, socket and posted work end before the fields are replaced.
        stop();
        devices.clear();
        ssid = (String) params.get("ssid");
        pinCode = (String) params.get("pinCode");
        // A missing password is sent as an empty string.
        String password = params.get("password") == null ? "" : (String) params.get("password");
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(pinCode)) {
            LogUtil.d(TAG, "ssid or pinCode is empty");
            callback.onError();
            return;
        }
        // Each run has its own socket. Tasks compare it with the socket field (run == socket) to
        // drop work of a run that has ended or been replaced.
        final DatagramSocket run;
        try {
            run = new DatagramSocket();
        } catch (IOException e) {
            LogUtil.e(TAG, "No socket: " + e);
            callback.onError();
            return;
        }
        this.callback = callback;
        socket = run;
        // There is one thread each for the reader (blocked in receive), the sender and the cloud
        // poll.
        timer = Executors.newScheduledThreadPool(3);
        timer.execute(new Runnable() {
            @Override
            public void run() {
                read(run);
            }
        });
        if (softAP) {
            // The message is built once, and the same bytes go out each second.
            final byte[] message = apMessage(password).getBytes(UTF8);
            final InetSocketAddress device = Constants.provisioning(ACCESS_POINT, PORT);
            sender = timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    send(run, message, message.length, device);
                }
            }, 0, 1, TimeUnit.SECONDS);
        } else {
            final int[] lengths = new HekrAirKissEncoder(ssid, password, pinCode).getEncodedData();
            sender = timer.submit(new Runnable() {
                @Override
                public void run() {
                    smartConfig(run, lengths);
                }
            });
        }
        // The cloud poll starts after one second and repeats each second. It is posted so askCloud
        // runs on the main thread, where report and the callback run.
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        askCloud(run);
                    }
                });
            }
        }, 1, 1, TimeUnit.SECONDS);
        // onStart comes only after the socket and all three tasks are in place. A failed start
        // calls onError instead and leaves no run.
        callback.onStart();
    }

    private String apMessage(String password) {
        try {
            return new JSONObject().put("action", "apConfig").put("params", new JSONObject()
                    .put("ssid", ssid).put("password", password).put("pinCode", pinCode)).toString();
        } catch (JSONException e) {
            // org.json throws only for a null key or a non-finite number, and neither occurs here.
            throw new IllegalStateException(e);
        }
    }

    /** Sends the packet lengths round after round, 5 ms apart, until the sender is cancelled. */
    private void smartConfig(DatagramSocket run, int[] lengths) {
        InetSocketAddress group = Constants.provisioning(GROUP, PORT);
        // The content is never read; only the length carries data. The largest encoded length is
        // 0x1FF = 511, so every length fits in these 512 bytes.
        byte[] buffer = new byte[0x200];
        try {
            // The loop ends when the socket closes, or through the interrupt of cancel(true) or
            // shutdownNow while it sleeps.
            while (!run.isClosed()) {
                for (int length : lengths) {
                    send(run, buffer, length, group);
                    // One round of n lengths takes at least 5n ms; 44 lengths take about 220 ms.
                    Thread.sleep(5);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is the normal end of sending, not a failure.
            LogUtil.d(TAG, "Smart config sent");
        }
    }

    private void send(DatagramSocket run, byte[] data, int length, InetSocketAddress to) {
        try {
            run.send(new DatagramPacket(data, length, to));
        } catch (IOException e) {
            LogUtil.e(TAG, "Not sent: " + e);
        }
    }

    /** Reads the devices' step reports until the socket closes. */
    private void read(final DatagramSocket run) {
        // The buffer is reused, which is safe because each packet is copied into a String and
        // parsed before the next receive.
        byte[] buffer = new byte[4096];
        while (!run.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                // This blocks. stop() closes the socket, which makes it throw, and the isClosed
                // check then ends the loop.
                run.receive(packet);
                final JSONObject message = new JSONObject(new String(packet.getData(), 0, packet.getLength(), UTF8));
                final JSONObject params = message.getJSONObject("params");
                final String ip = packet.getAddress().getHostAddress();
                if ("devConfig".equals(message.optString("action"))) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // A report that arrives after the run ended or a new one began is
                            // dropped.
                            if (run == socket) {
                                ConfigDevice device = device(params.optString("devTid"));
                                report(device, device.reached(params.optInt("STEP"), ip, message));
                            }
                        }
                    });
                }
            } catch (IOException | JSONException e) {
                // An error on a closed socket is the expected way out, so it is not logged.
                if (!run.isClosed()) {
                    LogUtil.e(TAG, "Device report: " + e);
                }
            }
        }
    }

    /** Asks the cloud which devices came online with the pin code, and whether each was bound. */
    private void askCloud(final DatagramSocket run) {
        // ssid and pinCode belong to this run only while its socket is still current.
        if (run != socket) {
            return;
        }
        String name = ssid;
        try {
            // UTF-8 is always supported, so the raw ssid is never sent in practice. The pin code
            // goes unencoded.
            name = URLEncoder.encode(ssid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.toString());
        }
        String url = Constants.UrlUtil.BASE_USER_URL + "getNewDeviceList?pinCode=" + pinCode + "&ssid=" + name;
        HttpHelper.getInstance(Hekr.getHttpClient()).getRequest(url, new HttpHelper.HttpDataResp() {
            @Override
            public void success(int code, String body) {
                // An answer can arrive after a stop or restart; it is then dropped.
                if (run != socket) {
                    return;
                }
                try {
                    JSONArray list = new JSONArray(body);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.getJSONObject(i);
                        ConfigDevice device = device(json.optString("devTid"));
                        report(device, device.listed(json));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "New device list: " + e);
                }
            }

            @Override
            public void fail(int code, String body) {
                LogUtil.d(TAG, "New device list: " + code + " " + body);
            }
        });
    }

    private ConfigDevice device(String devTid) {
        ConfigDevice device = devices.get(devTid);
        // A device met for the first time is not stored here. report() stores it, and its put
        // returning null is how the first meeting is told apart.
        return device != null ? device : new ConfigDevice(devTid);
    }

    /** A device's new state: onAdd for one met for the first time in this run, else onUpdate if it changed. */
    private void report(ConfigDevice device, boolean changed) {
        // A device without a devTid is neither stored nor reported.
        if (TextUtils.isEmpty(device.getDevTid())) {
            return;
        }
        if (devices.put(device.getDevTid(), device) == null) {
            callback.onAdd(device);
        } else if (changed) {
            callback.onUpdate(device);
        }
    }

    @Override
    public List<ConfigDevice> getConfigDevices() {
        return new ArrayList<>(devices.values());
    }

    @Override
    public void stopConfig() {
        // The callback is taken before stop() nulls it, so onStop still reaches the caller.
        HekrConfigCallback stopped = callback;
        stop();
        if (stopped != null) {
            stopped.onStop();
        }
    }

    /**
     * Reports the devices met, stops sending, and goes on hearing of the devices until stopConfig
     * or the given time.
     */
    @Override
    public void stopConfigSafely(long timeoutMillis) {
        // No run is going: it was never started, already stopped, or failed at start.
        if (callback == null) {
            return;
        }
        callback.onResult(getConfigDevices());
        // Only sending stops. The reader and the cloud poll go on reporting until stopConfig. For
        // soft-AP this ends the schedule; for smart config it interrupts the loop.
        sender.cancel(true);
        // stop() clears the handler, so an earlier stopConfig also drops this timer.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopConfig();
            }
        }, timeoutMillis);
    }

    private void stop() {
        // This drops pending reports, cloud polls and a delayed stopConfig of the ending run.
        main.removeCallbacksAndMessages(null);
        if (timer != null) {
            // shutdownNow interrupts the sender. Closing the socket unblocks the reader, which
            // then leaves its loop.
            timer.shutdownNow();
            socket.close();
        }
        timer = null;
        socket = null;
        callback = null;
    }
}
