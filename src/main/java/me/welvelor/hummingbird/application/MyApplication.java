/*
 * Sets up process-wide services when the application starts: logging, leak watching, the device
 * SDK, analytics, push, the image loader and an optional test server. attachBaseContext installs
 * MultiDex first. onCreate then runs the setup steps in a fixed order, but only when the process
 * is judged to be the app's own; in any other process the static context and application
 * references stay null. Later code reaches the shared state through the static context,
 * getApplication, isDebug and getRefWatcher.
 */
package me.welvelor.hummingbird.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.commonsdk.UMConfigure;

import me.welvelor.hekrsdk.util.ConfigurationUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.DebugView;
import me.welvelor.hekrsdk.util.HekrApp;
import me.welvelor.hekrsdk.util.Log;
import me.welvelor.hekrsdk.util.OsUtil;
import me.welvelor.hekrsdk.util.SpCache;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.broadcast.HekrPushReceiver;
import me.welvelor.hummingbird.util.PushAgent;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.sdk.HekrSDK;

/**
 * Application implément
 */
@NBSInstrumented
public class MyApplication extends Application {
    private final static String TAG = MyApplication.class.getSimpleName();
    public static Context context;
    /**
     * Read through isDebug(); decides whether LeakCanary is installed and whether activities are
     * watched on destroy.
     */
    private static boolean IS_DEBUG; // 是否为Debug状态
    private static Application application;

    /**
     * Either the installed LeakCanary watcher or RefWatcher.DISABLED, set in onCreate; stays null
     * in a process where setup is skipped.
     */
    private RefWatcher refWatcher; // leak canary


    @Override
    public void onCreate() {
        NBSAppInstrumentation.applicationCreateBeginIns();
        super.onCreate();
        // Order matters: the static context and SpCache are set before initThird reads preferences
        // and the cached user name, and checkDebugSite runs last, after HekrSDK.init has been
        // called.
        if (isCurrentApp()) {
            context = getApplicationContext();
            application = this;
            SpCache.init(this);
            initLog();
            initLeakCanary();
            initAppAndSdk();
            initThird();
            initImageSetting();
            checkDebugSite();
        }
        NBSAppInstrumentation.applicationCreateEndIns();
    }

    public static Application getApplication() {
        return application;
    }


    @Override
    protected void attachBaseContext(Context base) {
        NBSAppInstrumentation.attachBaseContextBeginIns(base);
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded on older platforms.
        MultiDex.install(this);
        NBSAppInstrumentation.attachBaseContextEndIns();
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Works only if the application context is this class; otherwise the cast throws
        // ClassCastException.
        MyApplication application = (MyApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * init Log settings
     */
    private void initLog() {
        Log.enableLog(true);
        Log.startFileLog(this);
    }

    private void initAppAndSdk() {
        HekrSDK.init(this, R.raw.config);
        HekrApp.init(getApplicationContext(), R.raw.config);
        DebugView.init(this);

        //初始化设置界面下的皮肤色彩
        int selectedSkin = ConfigurationUtil.getTheme(this);
        // A stored theme of 0 means no skin was chosen; other values are one higher than the skin
        // index, so a stored 3 selects skin 2.
        if (selectedSkin != 0) {
            selectedSkin -= 1;
            SkinHelper.setSkin(selectedSkin);
        }
    }

    private void initImageSetting() {

        // Must be initialised before any displayImage call, such as those in the adapters. Images
        // kept in memory are capped at 80 by 80 pixels, only one size per URI is cached, and LIFO
        // serves the newest requests first, which favours rows just scrolled into view.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(getApplicationContext())
                .memoryCacheExtraOptions(80, 80)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

    }

    private void initLeakCanary() {
        refWatcher = isDebug() ? LeakCanary.install(this) : RefWatcher.DISABLED;
    }

    private void initThird() {
        // 友盟统计
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);

        // 听云统计
        String tingyunKey = ConfigurationUtil.getTingyunKey(this);
        // Without a key the tracing agent is neither started nor given a user identifier.
        if (!TextUtils.isEmpty(tingyunKey)) {
            NBSAppAgent
                    .setLicenseKey(tingyunKey)
                    .withLocationServiceEnabled(true)
                    .startInApplication(getApplicationContext());

            String uname = SpCache.getString("uname", "");
            if (!TextUtils.isEmpty(uname)) {
                NBSAppAgent.setUserIdentifier(uname);
            }
        }

        // GeTui's messages come to the push receiver by local broadcast (GeTuiIntentService): a new
        // one for each, as for a receiver in the manifest (its fields hold one message's notification).
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new HekrPushReceiver().onReceive(context, intent);
            }
        }, new IntentFilter("me.welvelor.push.action"));
        // 友盟推送
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Push defaults to on when the preference was never written.
        boolean pushAPP = sharedPreferences.getBoolean("push_switch", true);
        if (pushAPP) {
            Log.i(TAG, "Enable push");
            PushAgent.initialize(this);
        } else
            Log.i(TAG, "Disable push");
    }

    private void checkDebugSite() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to production; when set, both the domain constants and the SDK switch to the
        // test site.
        boolean isDebugSite = sharedPreferences.getBoolean("debug_site", false);
        if (isDebugSite) {
            Log.fd(TAG, "Set test environment");
            ConstantsUtil.setDomain(true, null);
            HekrSDK.setTestSite(null);
        }
    }

    private boolean isCurrentApp() {
        return OsUtil.isProcessStartedBySelf(this);
    }

    /**
     * App是否处于Debug状态
     *
     * @return boolean
     */
    public static boolean isDebug() {
        return IS_DEBUG;
    }

    /**
     * True only when FLAG_DEBUGGABLE is set in the application info; any exception leaves the
     * result false.
     */
    private boolean isAppDebuggable() {
        boolean isDebuggable = false;
        try {
            ApplicationInfo info = getApplicationInfo();
            if (info != null) {
                if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    isDebuggable = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebuggable;
    }

}
