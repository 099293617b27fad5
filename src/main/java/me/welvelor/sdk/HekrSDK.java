package me.welvelor.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import me.welvelor.sdk.dispatcher.Dispatcher;
import me.welvelor.sdk.http.HekrHttpClient;
import me.welvelor.sdk.monitor.NetworkMonitor;
import me.welvelor.sdk.user.HekrUser;

/**
 * Starts the SDK: reads the app's raw config (its "Hekr" part names the app id, the pid) and sets up
 * the parts that {@link Hekr} hands out: the user, the cloud's long connection and the LAN control,
 * which share one {@link Dispatcher} for what they receive.
 */
public class HekrSDK {
    private static Context context;
    private static String pid = "";

    public static void init(Context context, int rawConfig) {
        // The application context, so the SDK's long-lived parts hold no activity.
        HekrSDK.context = context.getApplicationContext();
        try {
            InputStream in = HekrSDK.context.getResources().openRawResource(rawConfig);
            // The "\\A" delimiter makes the whole stream one token.
            String config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            // Hekr.AppId becomes the pid; a missing file, bad JSON or missing key all end in the
            // same IllegalArgumentException.
            pid = new JSONObject(config).getJSONObject("Hekr").getString("AppId");
        } catch (Exception e) {
            throw new IllegalArgumentException("config.json has no Hekr.AppId", e);
        }
        HekrHttpClient http = new HekrHttpClient(HekrSDK.context);
        // The user comes first, since HekrClient takes it from Hekr.getHekrUser() below.
        Hekr.init(new HekrUser(HekrSDK.context, http));
        // Before HekrLANControl, whose constructor registers with the monitor and checks the
        // network.
        NetworkMonitor.getInstance().init(HekrSDK.context);
        // One dispatcher for the cloud and the LAN, so an answer on either path reaches the same
        // callback.
        Dispatcher dispatcher = new Dispatcher();
        Hekr.init(http, new HekrClient(HekrSDK.context, Hekr.getHekrUser(), dispatcher), new HekrLANControl(HekrSDK.context, dispatcher));
    }

    public static Context getContext() {
        return context;
    }

    public static String getPid() {
        return pid;
    }

    public static boolean isTestSite() {
        return Constants.isTestSite();
    }

    /**
     * Uses the test site; the argument is not read (the test site has one address).
     */
    public static void setTestSite(String domain) {
        Constants.setSite(true, domain);
    }

    public static void setOnlineSite(String domain) {
        Constants.setSite(false, domain);
    }
}
