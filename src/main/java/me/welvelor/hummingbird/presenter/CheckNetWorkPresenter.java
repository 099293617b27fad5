/*
 * Runs a one-shot network diagnosis and reports each finding to a CheckNetWorkView: whether the
 * connection is Wi-Fi, which data center the saved domain maps to, whether three API hosts built
 * from that domain answer a shell ping, and whether two groups of hub hosts answer a TCP check.
 * init() must run before check(), since it registers for EventBus and builds the host array and
 * maps that check() reads. Pings run one at a time on a single-thread executor and come back as
 * PingMessageEvents on the main thread, where onUserEvent gathers them in apiResult. destroy()
 * unregisters and stops the executor.
 */
package me.welvelor.hummingbird.presenter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.litesuits.android.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.action.NetWorkTcpCheckUtil;
import me.welvelor.hekrsdk.event.PingMessageEvent;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.sdk.monitor.NetType;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.utils.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Site domain check network
 */

public class CheckNetWorkPresenter {
    private static final String TAG = CheckNetWorkPresenter.class.getSimpleName();
    private Context context;
    private CheckNetWorkView checkNetWorkView;
    /**
     * Ping outcome per host, keyed by host name and reset only by init(), so a host reported twice
     * overwrites its entry instead of adding a second one.
     */
    private HashMap<String, Boolean> apiResult;
    /**
     * Hosts pinged by checkApi; its length is the number of distinct hosts onUserEvent waits for
     * before reporting.
     */
    private String[] pingStr;
    /**
     * Maps each hub host to the number passed with it to telnet in the app check; the
     * constructor's empty map is replaced in init().
     */
    private HashMap<String, Integer> appChannel;
    private HashMap<String, Integer> deviceChannel;
    /**
     * Runs pings one after another, so a slow host delays the ones queued behind it.
     */
    private ExecutorService singleThreadExecutor;

    /**
     * init() must be called before check(), since pingStr, apiResult and deviceChannel are only
     * assigned there.
     */
    public CheckNetWorkPresenter(Context context, CheckNetWorkView checkNetWorkView) {
        this.context = context;
        this.checkNetWorkView = checkNetWorkView;
        appChannel = new HashMap<>();
        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public void init() {
        EventBus.getDefault().register(this);

        // Falls back to the default domain when none is saved; the three hosts are then
        // user-openapi., uaa-openapi. and console-openapi. followed by that domain.
        String defaultSite = SpCache.getString("domain", "welvelor.me");
        pingStr = new String[]{
                TextUtils.concat("user-openapi.", defaultSite).toString(),
                TextUtils.concat("uaa-openapi.", defaultSite).toString(),
                TextUtils.concat("console-openapi.", defaultSite).toString()
        };
        apiResult = new HashMap<>();

        appChannel = new HashMap<>();
        appChannel.put("hub.hekr.me", 86);
        appChannel.put("hub.hekrus.me", 86);
        appChannel.put("hub.hekreu.me", 86);

        deviceChannel = new HashMap<>();
        deviceChannel.put("hub.hekr.me", 83);
        deviceChannel.put("hub.hekrus.me", 83);
        deviceChannel.put("hub.hekreu.me", 83);

        // A setting may put other hubs in their place.
        Constants.hubs(appChannel, deviceChannel);
    }

    /**
     * checkNetwork and checkNode report before this returns; checkApi only queues pings whose
     * result arrives later through onUserEvent, and the two TCP checks report from their own
     * callbacks.
     */
    public void check() {
        checkNetwork();

        checkNode();

        checkApi();

        checkAppChannel();

        checkDeviceChannel();
    }

    /**
     * Any connection type other than Wi-Fi, mobile data included, is reported with the
     * disconnected text.
     */
    private void checkNetwork() {
        if (context != null) {
            NetType type = NetworkUtil.getConnectedType(context);
            if (type == NetType.WIFI) {
                checkNetWorkView.currentNetworkType(context.getString(R.string.check_network_connected));
            } else {
                checkNetWorkView.currentNetworkType(context.getString(R.string.check_network_dis_connected));
            }
        }
    }

    private void checkNode() {
        String defaultSite = SpCache.getString("domain", "welvelor.me");
        if (context != null) {
            // Any domain other than the three listed, such as a custom one, shows the other data
            // center text.
            switch (defaultSite) {
                case "hekrus.me":
                    checkNetWorkView.currentNode(context.getString(R.string.america_data_center));
                    break;
                case "welvelor.me":
                    checkNetWorkView.currentNode(context.getString(R.string.asia_data_center));
                    break;
                case "hekreu.me":
                    checkNetWorkView.currentNode(context.getString(R.string.europe_data_center));
                    break;
                default:
                    checkNetWorkView.currentNode(context.getString(R.string.other_data_center));
                    break;
            }
        }
    }

    /**
     * Queues one ping per host; once destroy() has shut the executor down, nothing is queued and
     * no API result is reported for this round.
     */
    private void checkApi() {
        for (final String aPingStr : pingStr) {
            if (!singleThreadExecutor.isShutdown()) {
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ping(aPingStr);
                    }
                });
            }
        }
    }

    private void checkAppChannel() {
        // keySet() and values() of the same unchanged HashMap iterate in the same order, so index
        // i in both lists refers to one host and its number.
        final List<String> hostList = new ArrayList<>(appChannel.keySet());
        final List<Integer> valueList = new ArrayList<>(appChannel.values());
        final HashMap<String, Integer> failAppChannel = new HashMap<>();
        // Callbacks come in any order: the result is reported once all hosts have answered.
        final int[] answers = new int[1];
        // Example with three hosts where one fails: its doFail records it and counts one answer,
        // and whichever callback brings the count to 3 reports, here false with that host in the
        // map.
        for (int i = 0; i < valueList.size(); i++) {
            final int finalI = i;
            new NetWorkTcpCheckUtil(context).telnet(hostList.get(i), valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
                @Override
                public void doSuccess() {
                    // A success reports only when it is the last answer, and the status is then
                    // true only if no earlier callback recorded a failure.
                    if (++answers[0] == hostList.size()) {
                        if (failAppChannel.isEmpty()) {
                            checkNetWorkView.currentAppStatus(true, failAppChannel);
                        } else {
                            checkNetWorkView.currentAppStatus(false, failAppChannel);
                        }
                    }
                }

                @Override
                public void doFail(int errorCode, String errorMsg) {
                    // A failure always makes the overall status false, so the last-answer report
                    // here needs no empty check.
                    failAppChannel.put(hostList.get(finalI), valueList.get(finalI));
                    if (++answers[0] == hostList.size()) {
                        checkNetWorkView.currentAppStatus(false, failAppChannel);
                    }
                }
            });
        }
    }

    /**
     * Same counting scheme as checkAppChannel, over deviceChannel and reporting through
     * currentDeviceStatus.
     */
    private void checkDeviceChannel() {
        final List<String> hostList = new ArrayList<>(deviceChannel.keySet());
        final List<Integer> valueList = new ArrayList<>(deviceChannel.values());
        final HashMap<String, Integer> failDeviceChannel = new HashMap<>();
        // A one-element array lets the anonymous callbacks increment a shared count held in an
        // effectively final local.
        final int[] answers = new int[1];
        for (int i = 0; i < valueList.size(); i++) {
            final int finalI = i;
            new NetWorkTcpCheckUtil(context).telnet(hostList.get(i), valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
                @Override
                public void doSuccess() {
                    if (++answers[0] == hostList.size()) {
                        if (failDeviceChannel.isEmpty()) {
                            checkNetWorkView.currentDeviceStatus(true, failDeviceChannel);
                        } else {
                            checkNetWorkView.currentDeviceStatus(false, failDeviceChannel);
                        }
                    }
                }

                @Override
                public void doFail(int errorCode, String errorMsg) {
                    failDeviceChannel.put(hostList.get(finalI), valueList.get(finalI));
                    if (++answers[0] == hostList.size()) {
                        checkNetWorkView.currentDeviceStatus(false, failDeviceChannel);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the current Wi-Fi frequency lies strictly between 4900 and 5900 MHz,
     * e.g. 5180 gives true and 2437 false; with no WifiManager or no connection info it returns
     * false.
     */
    private boolean isWifi5G(Context mContext) {
        boolean is5G = false;
        int freq = 0;
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = null;
        if (wifiManager != null) {
            connectionInfo = wifiManager.getConnectionInfo();
        }
        if (connectionInfo == null)
            return is5G;
        // Above API 21 the frequency comes from WifiInfo; on older versions it is taken from the
        // scan result whose SSID matches the connected one, and stays 0, giving false, if none
        // matches.
        if (android.os.Build.VERSION.SDK_INT > 21) {
            freq = connectionInfo.getFrequency();
        } else {
            String s = connectionInfo.getSSID();
            if (s != null && s.length() > 2) {
                // The SSID from getSSID() is treated as wrapped in double quotes, so its first and
                // last characters are stripped before comparing with scan results.
                String ssid = s.substring(1, s.length() - 1);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.equals(ssid)) {
                        freq = scanResult.frequency;
                        break;
                    }
                }
            }
        }
        // Range of frequency 2.4G 2400MHz to 2500MHz, 5G 4900 MHz to 5900 MHz
        if (freq > 4900 && freq < 5900) {
            return true;
        }
        return is5G;
    }

    /**
     * Pings the host once and posts a PingMessageEvent: on exit status 0 it carries the command
     * output and true; on any other status, or when the process cannot start or is interrupted, it
     * carries the host name and false.
     */
    private void ping(String url) {
        try {
            String line = null;
            int status = 0;
            // -c 1 sends a single packet and -w 5 caps the whole run at five seconds, so each
            // queued ping ends within about that time.
            String cmd = "ping -c 1 -w 5 " + url;
            Process p = Runtime.getRuntime().exec(cmd);
            // The output is read only after the process has exited, and the exit status, not the
            // output, decides success.
            status = p.waitFor();
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            p.destroy();
            Log.i(TAG, "Return ============" + buffer.toString());
            String result = buffer.toString();
            if (status == 0) {
                EventBus.getDefault().post(new PingMessageEvent(result, true, url));
            } else {
                EventBus.getDefault().post(new PingMessageEvent(url, false, url));
            }
        } catch (IOException | InterruptedException e) {
            // shutdownNow() in destroy() interrupts a running waitFor, which lands here; by then
            // this presenter is unregistered, so it does not receive the event.
            EventBus.getDefault().post(new PingMessageEvent(url, false, url));
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so apiResult is only touched there even though pings run on
     * the executor thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(PingMessageEvent event) {
        if (event != null) {
            apiResult.put(event.getHost(), event.getPingResult());

            // Reports once every host in pingStr has an entry; with three hosts, the third
            // distinct host's event triggers currentApiStatus, which is true only if all three
            // answered.
            if (apiResult.size() == pingStr.length) {
                List<String> urls = new ArrayList<>(apiResult.keySet());
                // Both lists come from the same unchanged map and share its order, so
                // results.get(i) belongs to urls.get(i).
                List<Boolean> results = new ArrayList<>(apiResult.values());

                boolean result = true;
                List<String> failList = new ArrayList();
                for (int i = 0; i < results.size(); i++) {
                    if (!results.get(i)) {
                        result = false;
                        failList.add(urls.get(i));
                    }
                }
                checkNetWorkView.currentApiStatus(result, failList);
            }
        }
    }

    public void destroy(){
        EventBus.getDefault().unregister(this);
        // Interrupts a ping in progress and drops queued ones; the executor is only created in the
        // constructor, so checkApi queues nothing after this.
        singleThreadExecutor.shutdownNow();
    }
}
