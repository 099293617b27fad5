/*
 * Collects network diagnostics after a device-configuration run ends and sends them, with the
 * saved log file, as a feedback report. autoUploadErrorLog stores the run's details in instance
 * fields, builds the host tables, and logs the network type and region. It then starts a chain on
 * a single-thread executor. API pings lead to TCP checks of the app hosts, then of the device
 * hosts. After a 2-second delay on the main looper, the log file is uploaded, local DNS is read,
 * and a JSON report is posted. The later steps read the fields set by the last autoUploadErrorLog
 * call, so a new call made before the chain ends replaces what the report contains.
 */
package me.welvelor.hummingbird.feedback;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.litesuits.common.utils.AndroidUtil;
import com.litesuits.common.utils.PackageUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.action.NetWorkPingCheckUtil;
import me.welvelor.hekrsdk.action.NetWorkTcpCheckUtil;
import me.welvelor.hekrsdk.bean.FileBean;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.config.model.StepTimeBean;
import me.welvelor.hummingbird.util.LocalDNSUtil;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.monitor.NetType;
import me.welvelor.sdk.utils.AppIdUtil;
import me.welvelor.sdk.Constants;
import me.welvelor.sdk.utils.NetworkUtil;
import me.welvelor.sdk.utils.OsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. It holds the application context weakly, and each run's state lives in
 * its instance fields until the chain reads them while building the feedback.
 */
@NBSInstrumented
public class AutoFeedbackErrorLogUtil {
    private static final String TAG = "AutoFeedbackErrorLogUtil";
    /**
     * volatile makes sure a thread that sees a non-null reference in the double-checked lock of
     * getInstance also sees a fully constructed object.
     */
    private static volatile AutoFeedbackErrorLogUtil autoFeedbackErrorLogUtil = null;
    /**
     * Holds the application context rather than an activity, so an Android screen is not kept
     * alive by this singleton. get() is still checked for null in getFeedBackData.
     */
    private WeakReference<Context> mContext;
    private HekrUserAction hekrUserAction;
    private ExecutorService singleThreadExecutor;
    /**
     * Host names pinged in the first stage, rebuilt from the saved domain on every run.
     */
    private ArrayList<String> apiChannel;
    /**
     * Maps each app host to the TCP port that checkCurrentAppChannel connects to.
     */
    private HashMap<String, Integer> appChannel;
    /**
     * Maps each device host to the TCP port that checkCurrentDeviceChannel connects to.
     */
    private HashMap<String, Integer> deviceChannel;
    /**
     * The fields from here down are copied from the latest autoUploadErrorLog call and read only
     * when getFeedBackData builds the report.
     */
    private String mCurrentConfigFailSSID;
    private String mCurrentPinCode;
    /**
     * One bean per configuration step. Each bean becomes one object in the report's "configStep"
     * array.
     */
    private ArrayList<ConfigFeedBackStatusBean> configFeedBackStatusList;
    private String stopType;
    private String configType;

    /**
     * Lazily creates the single instance under a class lock. The outer null check skips locking
     * once it exists, and the inner check stops two racing threads from both constructing it.
     */
    public static AutoFeedbackErrorLogUtil getInstance(Context context) {
        if (autoFeedbackErrorLogUtil == null) {
            synchronized (AutoFeedbackErrorLogUtil.class) {
                if (autoFeedbackErrorLogUtil == null) {
                    autoFeedbackErrorLogUtil = new AutoFeedbackErrorLogUtil(context.getApplicationContext());
                }
            }
        }
        return autoFeedbackErrorLogUtil;
    }

    /**
     * SpCache is initialised here because autoUploadErrorLog reads the saved domain from it on
     * every run.
     */
    private AutoFeedbackErrorLogUtil(Context context) {
        this.mContext = new WeakReference<>(context.getApplicationContext());
        SpCache.init(mContext.get());
        this.hekrUserAction = HekrUserAction.getInstance(context);
    }

    /**
     * Entry point. It stores the config-failure details, rebuilds the host tables for the saved
     * domain, and logs the network type and node. It then starts the chain API ping → app TCP →
     * device TCP → log upload → feedback. Each call creates a new single-thread executor, which
     * ends once its task has run.
     */
    public void autoUploadErrorLog(String currentSSID, String currentPinCode, ArrayList<ConfigFeedBackStatusBean> configFeedBackStatusList, String stopType, String configType) {
        this.mCurrentConfigFailSSID = currentSSID;
        this.mCurrentPinCode = currentPinCode;
        this.configFeedBackStatusList = configFeedBackStatusList;
        this.stopType = stopType;
        this.configType = configType;
        // A fresh executor is needed each time because configAndNetworkStatusLogUpload shuts it
        // down right after submitting, and a shut-down executor rejects any further task.
        this.singleThreadExecutor = Executors.newSingleThreadExecutor();
        // Falls back to "welvelor.me" when no domain has been saved. Only the three API hosts are
        // built from this domain; the app and device hosts are fixed.
        String domain = SpCache.getString("domain", "welvelor.me");
        // For example, with the default domain the first entry becomes "user-openapi.welvelor.me".
        apiChannel = new ArrayList<>();
        apiChannel.add(TextUtils.concat("user-openapi.", domain).toString());
        apiChannel.add(TextUtils.concat("uaa-openapi.", domain).toString());
        apiChannel.add(TextUtils.concat("console-openapi.", domain).toString());
        // Keyed by host, so a host put twice keeps only its last port. HashMap iteration order is
        // unspecified, so the checks run in no set order.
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
        // Both logging calls run on the caller's thread before any network check starts.
        getCurrentNetworkType();
        getCurrentNode(domain);
        configAndNetworkStatusLogUpload();
    }


    /**
     * shutdown() only blocks new submissions; the queued check still runs. The later stages are
     * started from the ping and TCP callbacks, not as further executor tasks.
     */
    private void configAndNetworkStatusLogUpload() {
        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                checkCurrentApiStatus();
            }
        };
        singleThreadExecutor.submit(checkTask);
        singleThreadExecutor.shutdown();
    }

    /**
     * For a non-Wi-Fi connection it logs just the NetType name. For Wi-Fi it appends the band, for
     * example "WIFI-5G" when isWifi5G reports a 5 GHz frequency.
     */
    private void getCurrentNetworkType() {
        if (NetworkUtil.getConnectedType(mContext.get()) != NetType.WIFI) {
            Log.fd(TAG, NetworkUtil.getConnectedType(mContext.get()).name());
        } else {
            String wifiType = "2.4G";
            if (isWifi5G(mContext.get())) {
                wifiType = "5G";
            }
            Log.fd(TAG, TextUtils.concat(NetworkUtil.getConnectedType(mContext.get()).name(), "-", wifiType).toString());
        }
    }

    /**
     * Logs a fixed region label for each of the three known domains. Any other saved domain gets
     * the fallback label, and the default "welvelor.me" falls into the first case.
     */
    private void getCurrentNode(String domain) {
        switch (domain) {
            case "welvelor.me":
                Log.fd(TAG, "亚太节点");
                break;
            case "hekrus.me":
                Log.fd(TAG, "美洲节点");
                break;
            case "hekreu.me":
                Log.fd(TAG, "欧非节点");
                break;
            default:
                Log.fd(TAG, "其他节点");
                break;
        }
    }


    /**
     * Sends one ping per API host. The count sits in a one-element array because the anonymous
     * callbacks can only capture effectively final locals but must share a counter they can
     * increment. With three hosts, the third answer, whether success or failure, logs the overall
     * status and starts the app check.
     */
    private void checkCurrentApiStatus() {
        final ArrayList<String> failApiChannel = new ArrayList<>();
        // Callbacks come in any order: the chain moves on once all hosts have answered.
        final int[] answers = new int[1];
        for (int i = 0; i < apiChannel.size(); i++) {
            final int finalI = i;
            new NetWorkPingCheckUtil().ping(apiChannel.get(i), new NetWorkPingCheckUtil.PingCallback() {
                @Override
                public void doSuccess(String info) {
                    if (++answers[0] == apiChannel.size()) {
                        if (failApiChannel.isEmpty()) {
                            Log.fd(TAG, "currentApiStatus true");
                        } else {
                            Log.fe(TAG, "currentApiStatus false " + failApiChannel.toString());
                        }
                        checkCurrentAppChannel();
                    }
                }

                @Override
                public void doFail(String info) {
                    // finalI ties this callback to the host it pinged, so the failure list names
                    // the hosts that actually failed.
                    failApiChannel.add(apiChannel.get(finalI));
                    // The last answer advances the chain, so the app-channel check runs exactly
                    // once, whichever way that ping ends.
                    if (++answers[0] == apiChannel.size()) {
                        Log.fe(TAG, "currentApiStatus false " + failApiChannel.toString());
                        checkCurrentAppChannel();
                    }
                }
            });
        }
    }

    /**
     * Builds key and value lists from the same unmodified HashMap. Its keySet and values iterate
     * in matching order, so index i pairs each host with its own port. Each host gets one TCP
     * connect attempt, and failed hosts are collected with their ports for the log line.
     */
    private void checkCurrentAppChannel() {
        final List<String> ketList = new ArrayList<>(appChannel.keySet());
        final List<Integer> valueList = new ArrayList<>(appChannel.values());
        HashMap<String, Integer> failAppChannel = new HashMap<>();
        final int[] answers = new int[1];
        for (int i = 0; i < valueList.size(); i++) {
            final int finalI = i;
            new NetWorkTcpCheckUtil(mContext.get()).telnet(ketList.get(i), valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
                @Override
                public void doSuccess() {
                    // As with the API check, the last answer moves on to the device check.
                    if (++answers[0] == ketList.size()) {
                        if (failAppChannel.isEmpty()) {
                            Log.fd(TAG, "currentAppStatus true ");
                        } else {
                            Log.fe(TAG, "currentAppStatus fail " + failAppChannel.toString());
                        }
                        checkCurrentDeviceChannel();
                    }
                }

                @Override
                public void doFail(int times, String target) {
                    // The failure map records host and port, so the log reads like {host=port}.
                    failAppChannel.put(ketList.get(finalI), valueList.get(finalI));
                    if (++answers[0] == ketList.size()) {
                        Log.fe(TAG, "currentAppStatus fail " + failAppChannel.toString());
                        checkCurrentDeviceChannel();
                    }
                }
            });
        }
    }

    /**
     * Same counting pattern as the app check over the device hosts. When the last answer arrives,
     * either callback logs the status and posts httpFeedBack to the main looper after 2000 ms.
     */
    private void checkCurrentDeviceChannel() {
        final List<String> ketList = new ArrayList<>(deviceChannel.keySet());
        final List<Integer> valueList = new ArrayList<>(deviceChannel.values());
        HashMap<String, Integer> failDeviceChannel = new HashMap<>();
        final int[] answers = new int[1];
        for (int i = 0; i < valueList.size(); i++) {
            final int finalI = i;
            new NetWorkTcpCheckUtil(mContext.get()).telnet(ketList.get(i), valueList.get(i), new NetWorkTcpCheckUtil.TelNetCallback() {
                @Override
                public void doSuccess() {
                    // Reaching this point starts the feedback upload. It happens exactly once per
                    // run, from either the success or the fail path of the last answer.
                    if (++answers[0] == ketList.size()) {
                        if (failDeviceChannel.isEmpty()) {
                            Log.fd(TAG, "currentDeviceStatus true ");
                        } else {
                            Log.fe(TAG, "currentDeviceStatus fail " + failDeviceChannel.toString());
                        }
                        // The Handler is bound to the main looper, so httpFeedBack and the calls
                        // it makes start on the main thread no matter which thread delivered this
                        // callback.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The user id is read when the delayed task runs, not when the
                                // checks started.
                                httpFeedBack(Hekr.getHekrUser().getUserId(), mCurrentPinCode);
                            }
                        }, 2000);
                    }
                }

                @Override
                public void doFail(int times, String target) {
                    failDeviceChannel.put(ketList.get(finalI), valueList.get(finalI));
                    if (++answers[0] == ketList.size()) {
                        Log.fe(TAG, "currentDeviceStatus fail " + failDeviceChannel.toString());
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                httpFeedBack(Hekr.getHekrUser().getUserId(), mCurrentPinCode);
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    /**
     * Asks Log.shareFile for a log file tied to the uid and pin code, and stops with a logged
     * error when none is returned. A successful upload triggers building the report and reading
     * local DNS, then sending the feedback with the file's CDN URL. A failed upload is only
     * logged, and no feedback is sent. FileNotFoundException from uploadFile is caught and logged.
     */
    private void httpFeedBack(String uid, String pinCode) {
        final File file = Log.shareFile(uid, pinCode);
        try {
            if (file != null) {
                hekrUserAction.uploadFile(mContext.get(), TAG, file, new HekrUser.UploadFileListener() {
                    @Override
                    public void uploadFileSuccess(final FileBean fileBean) {
                        // Concatenating a single value just yields "Android Config Feedback", the
                        // fixed title of every report.
                        final String title = TextUtils.concat("Android Config Feedback").toString();
                        android.util.Log.d(TAG, fileBean.toString());
                        // The report is built only after the upload succeeds, so it reflects the
                        // fields as they stand at that moment.
                        final JSONObject jsonObject = getFeedBackData();
                        LocalDNSUtil localDNSUtil = new LocalDNSUtil(mContext.get());
                        localDNSUtil.getLocalDNS(new LocalDNSUtil.DNSListener() {
                            @Override
                            public void onGetDNSSuccess(String localDnsList) {
                                Log.d(TAG, "onGetDNSSuccess");
                                try {
                                    // localDNS is added only on this path. A DNS failure still
                                    // sends the same report, just without this key.
                                    jsonObject.put("localDNS", localDnsList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                hekrUserAction.configFeedback(mContext.get(), TAG, jsonObject.toString(), title, fileBean.getFileCDNUrl(), new HekrUser.FeedbackListener() {
                                    @Override
                                    public void feedbackSuccess() {
                                        Log.d(TAG, "feedbackSuccess");
                                    }

                                    @Override
                                    public void feedFail(int error) {
                                        Log.fe(TAG, "feedback fail error is " + String.valueOf(error));
                                    }
                                });
                            }

                            @Override
                            public void onGetDNSFail(String error) {
                                Log.d(TAG, "onGetDNSFail");
                                hekrUserAction.configFeedback(mContext.get(), TAG, jsonObject.toString(), title, fileBean.getFileCDNUrl(), new HekrUser.FeedbackListener() {
                                    @Override
                                    public void feedbackSuccess() {
                                        Log.d(TAG, "feedbackSuccess");
                                    }

                                    @Override
                                    public void feedFail(int error) {
                                        Log.fe(TAG, "feedback fail error is " + String.valueOf(error));
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void uploadFileFail(int error) {
                        Log.fe(TAG, "upload file fail error is " + String.valueOf(error));
                    }

                    @Override
                    public void uploadProgress(int progress) {

                    }
                });
            } else {
                Log.fe(TAG, "log upload file is null");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.fe(TAG, TextUtils.concat("log upload is fail error is", e.getMessage()).toString());
        }
    }

    /**
     * Builds the report root. The configStep array holds one object per status bean, and the root
     * carries network, device, app and user fields. A JSONException stops the remaining puts, but
     * the partly filled root is still returned.
     */
    private JSONObject getFeedBackData() {
        JSONArray array = new JSONArray();
        JSONObject root = new JSONObject();
        HashMap<String, String> netMap = new HashMap<>();
        // netMap stays empty when the context is gone, so the three wifi keys below are simply
        // left out.
        if (mContext != null && mContext.get() != null) {
            netMap = getWifiNetInfo(mContext.get());
        }
        try {
            for (int i = 0; i < configFeedBackStatusList.size(); i++) {
                ConfigFeedBackStatusBean configFeedBackStatusBean = configFeedBackStatusList.get(i);
                JSONObject object = new JSONObject();
                // A current type of -1 leaves curStep out of the step object.
                if (configFeedBackStatusBean.getCurrentType() != -1) {
                    object.put("curStep", configFeedBackStatusBean.getCurrentType());
                }
                // Step times are written only when there are exactly five. Keys "1" to "5" take
                // the times at indexes 0 to 4.
                if (configFeedBackStatusBean.getStepTimeBeanArrayList() != null &&
                    !configFeedBackStatusBean.getStepTimeBeanArrayList().isEmpty() &&
                    configFeedBackStatusBean.getStepTimeBeanArrayList().size() == 5) {
                    ArrayList<StepTimeBean> stepTimeBeanArrayList = configFeedBackStatusBean.getStepTimeBeanArrayList();
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("1", stepTimeBeanArrayList.get(0).getTime());
                    dataObject.put("2", stepTimeBeanArrayList.get(1).getTime());
                    dataObject.put("3", stepTimeBeanArrayList.get(2).getTime());
                    dataObject.put("4", stepTimeBeanArrayList.get(3).getTime());
                    dataObject.put("5", stepTimeBeanArrayList.get(4).getTime());
                    object.put("time", dataObject);
                }
                // Firm info is parsed as a JSON array string. A parsed empty array leaves
                // configList out, while text that fails to parse writes an empty configList. So
                // "[]" adds no key, but unparsable text yields "configList": [].
                if (!TextUtils.isEmpty(configFeedBackStatusBean.getFirmInfo())) {
                    try {
                        JSONArray tempArray = NBSJSONArrayInstrumentation.init(configFeedBackStatusBean.getFirmInfo());
                        if (tempArray.length() > 0) {
                            object.put("configList", tempArray);
                        }
                    } catch (Exception e) {
                        object.put("configList", new JSONArray());
                    }
                }
                if (!TextUtils.isEmpty(configFeedBackStatusBean.getDevTid())) {
                    object.put("devTid", configFeedBackStatusBean.getDevTid());
                }
                // The error text depends on the current type. Types 1 and 5 get fixed text. Type 0
                // is split further by error code, with a generic text plus the code as fallback.
                // Every other type stores the raw numeric error code.
                if (configFeedBackStatusBean.getCurrentType() == 1) {
                    object.put("error", "未获取到任何设备");
                } else if (configFeedBackStatusBean.getCurrentType() == 0) {
                    if (configFeedBackStatusBean.getErrorCode() == -400) {
                        object.put("error", "未获取到pinCode");
                    } else if (configFeedBackStatusBean.getErrorCode() == ConfigFeedBackStatusBean.PAGE_DESTROY_ERROR_CODE) {
                        object.put("error", "配网页面销毁");
                    } else if (configFeedBackStatusBean.getErrorCode() == ConfigFeedBackStatusBean.AP_CONFIG_PINCODE_IS_EMPTY) {
                        object.put("error", "软Ap未获取到pinCode");
                    } else if (configFeedBackStatusBean.getErrorCode() == ConfigFeedBackStatusBean.PINCODE_ILLEGAL) {
                        object.put("error", "云端获取的pinCode长度不为6或为空");
                    } else {
                        object.put("error", "获取pinCode错误 " + configFeedBackStatusBean.getErrorCode());
                    }
                } else if (configFeedBackStatusBean.getCurrentType() == 5) {
                    object.put("error", "成功获取设备");
                } else {
                    object.put("error", configFeedBackStatusBean.getErrorCode());
                }
                array.put(object);
            }
            JSONObject appRoot = new JSONObject();
            JSONObject osRoot = new JSONObject();
            // Each wifi key is present only when getWifiNetInfo found a WifiManager.
            if (netMap.containsKey("wifi-dns")) {
                root.put("wifiDNS", netMap.get("wifi-dns"));
            }
            if (netMap.containsKey("wifi-gateway")) {
                root.put("wifiGateway", netMap.get("wifi-gateway"));
            }
            if (netMap.containsKey("wifi-ip")) {
                root.put("wifiIp", netMap.get("wifi-ip"));
            }
            root.put("ssid", mCurrentConfigFailSSID);
            root.put("pinCode", mCurrentPinCode);
            root.put("stopType", stopType);
            root.put("configType", configType);
            // Country comes from the default locale, for example "US", not from the network.
            root.put("country", Locale.getDefault().getCountry());
            // phoneType joins the brand and model with a space.
            root.put("phoneType", TextUtils.concat(android.os.Build.BRAND, " ", OsUtil.getSystemModel()));
            osRoot.put("type", "Android");
            osRoot.put("version", OsUtil.getSystemVersion());
            root.put("os", osRoot);
            // dc falls back to an empty string when nothing is saved.
            root.put("dc", SpCache.getString("dc", ""));
            appRoot.put("code", String.valueOf(PackageUtil.getAppVersionCode(mContext.get())));
            appRoot.put("name", PackageUtil.getAppPackageInfo(mContext.get()).versionName);
            appRoot.put("sdkVersion", "2.0.0");
            root.put("appVersion", appRoot);
            root.put("configStep", array);
            root.put("uid", Hekr.getHekrUser().getUserId());
            if (hekrUserAction != null) {
                // userName uses the cached email and falls back to the phone number when the email
                // is empty.
                if (TextUtils.isEmpty(hekrUserAction.getUserCache().getEmail())) {
                    root.put("userName", hekrUserAction.getUserCache().getPhoneNumber());
                } else {
                    root.put("userName", hekrUserAction.getUserCache().getEmail());
                }
            }
            root.put("pid", HekrSDK.getPid());
            if (mContext != null && mContext.get() != null) {
                root.put("appId", AppIdUtil.getAppId(mContext.get()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Reads the current DHCP lease as dotted IPv4 strings. Both DNS servers are joined as
     * "dns1;dns2", and the lease time is kept as a plain number. Returns an empty map when no
     * WifiManager is available.
     */
    private static HashMap<String, String> getWifiNetInfo(Context context) {
        HashMap<String, String> netMap = new HashMap<>();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            DhcpInfo di = wifiManager.getDhcpInfo();
            netMap.put("wifi-dns", intToIp(di.dns1) + ";" + intToIp(di.dns2));
            netMap.put("wifi-gateway", intToIp(di.gateway));
            netMap.put("wifi-ip", intToIp(di.ipAddress));
            netMap.put("wifi-netmask", intToIp(di.netmask));
            netMap.put("wifi-leaseTime", String.valueOf(di.leaseDuration));
            netMap.put("wifi-dhcpServer", intToIp(di.serverAddress));
        }
        return netMap;
    }

    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
            ((i >>= 8) & 0xFF) + "." +
            ((i >>= 8) & 0xFF) + "." +
            ((i >> 8) & 0xFF);
    }


    /**
     * On API levels above Lollipop, the band comes from the connection's frequency. On older
     * levels it looks up the connected SSID in the scan results, using the first match. A
     * frequency left at 0 means no match and returns false. The 4900–5900 MHz window, both ends
     * exclusive, counts as 5 GHz: 5180 returns true and 2437 returns false.
     */
    private boolean isWifi5G(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        if (connectionInfo == null) {
            return false;
        }
        int frequency = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            frequency = connectionInfo.getFrequency();
        } else {
            String ssid = connectionInfo.getSSID();
            // getSSID wraps the name in double quotes, so only a value longer than the two quotes
            // can be stripped to a real name.
            if (ssid != null && ssid.length() > 2) {
                // strip the surrounding quotes from the SSID
                ssid = ssid.substring(1, ssid.length() - 1);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult result : scanResults) {
                    if (result.SSID.equals(ssid)) {
                        frequency = result.frequency;
                        break;
                    }
                }
            }
        }
        return frequency > 4900 && frequency < 5900;
    }


    /**
     * Builds a multi-line text block: system info first, then app details with padded labels, then
     * the cached user's toString. The line labelled IMEI carries the value from
     * AppIdUtil.getAppId.
     */
    private String phoneInformation() {
        String imei = AppIdUtil.getAppId(mContext.get());
        String systemInfo = AndroidUtil.printSystemInfo();
        String info = TextUtils.concat(systemInfo,
                                       "\n_______ APP_INFO _______",
                                       "\nIMEI                :", imei,
                                       "\nAPP_CODE            :", String.valueOf(PackageUtil.getAppVersionCode(mContext.get())),
                                       "\nAPP_Version         :", PackageUtil.getAppPackageInfo(mContext.get()).versionName,
                                       "\nSDK_Version         :", "2.0.0",
                                       "\nPid                 :", HekrSDK.getPid(),
                                       "\n**************************************", "\n",
                                       hekrUserAction.getUserCache().toString()
        ).toString();
        return info;
    }
}
