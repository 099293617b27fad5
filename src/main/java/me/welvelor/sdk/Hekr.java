package me.welvelor.sdk;

import me.welvelor.hekrconfig.HekrConfig;
import me.welvelor.hekrweb.HekrWeb;
import me.welvelor.sdk.http.IHttpClient;
import me.welvelor.sdk.user.HekrUser;

/**
 * Static access to the SDK's parts, set up by {@link HekrSDK#init}.
 */
public class Hekr {
    private static HekrUser hekrUser;
    private static IHttpClient httpClient;
    private static IHekrClient hekrClient;
    private static HekrLANControl lanControl;
    private static IHekrConfig hekrConfig;
    private static IHekrWeb hekrWeb;

    /**
     * Not synchronized; HekrSDK.init calls it once, before the other init.
     */
    static void init(HekrUser user) {
        hekrUser = user;
    }

    /**
     * A new client set drops the cached config and web libraries, so the next getter builds them
     * again with the new HTTP client.
     */
    static synchronized void init(IHttpClient http, IHekrClient client, HekrLANControl lan) {
        httpClient = http;
        hekrClient = client;
        lanControl = lan;
        hekrConfig = null;
        hekrWeb = null;
    }

    public static HekrUser getHekrUser() {
        return hekrUser;
    }

    /** The SDK's HTTP client, which the set-up runs reach the cloud with. */
    public static IHttpClient getHttpClient() {
        return httpClient;
    }

    public static IHekrClient getHekrClient() {
        return hekrClient;
    }

    public static HekrLANControl getHekrLANControl() {
        return lanControl;
    }

    /** The device set-up library (me.welvelor.hekrconfig) with the SDK's HTTP client. */
    public static synchronized IHekrConfig getHekrConfig() {
        // Built at the first call after init, so it gets the HTTP client of the latest init.
        if (hekrConfig == null) {
            hekrConfig = new HekrConfig();
            hekrConfig.setHttp(httpClient);
        }
        return hekrConfig;
    }

    /** The device page library (me.welvelor.hekrweb). */
    public static synchronized IHekrWeb getHekrWeb() {
        if (hekrWeb == null) {
            hekrWeb = new HekrWeb();
        }
        return hekrWeb;
    }
}
