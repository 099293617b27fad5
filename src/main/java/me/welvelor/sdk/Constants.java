package me.welvelor.sdk;

import java.net.InetSocketAddress;
import java.util.Map;

/**
 * The SDK's cloud addresses and storage names.
 */
public class Constants {

    /**
     * Folders and file names of the device pages (H5) that hekrweb downloads and unpacks.
     */
    public static final String DOWNLOAD_DIR = "download";
    public static final String SOURCE_DIR = "source";
    public static final String ZIP_FIlE = "h5.zip";

    /**
     * Changed only in setSite, which rewrites the URLs at the same time, so the flag and UrlUtil
     * stay in step.
     */
    private static boolean testSite = false;

    public static class UrlUtil {
        /**
         * These start at the hekr.me online site and setSite replaces them, so read them at each
         * use rather than keeping a copy.
         */
        public static String BASE_UAA_URL = cloud("uaa", "https://uaa-openapi.hekr.me/");
        public static String BASE_USER_URL = cloud("user", "https://user-openapi.hekr.me/");
        public static String BASE_CONSOLE_URL = cloud("console", "https://console-openapi.hekr.me/");
    }

    /**
     * The address of a cloud service ("uaa", "user", "console"): the given URL, or, where the system
     * property hekr.cloud names another server (a stand-in on this machine), that server's path for it.
     */
    public static String cloud(String service, String url) {
        // The service name is appended directly, so hekr.cloud should end in '/': "X/" gives
        // "X/uaa/".
        String cloud = System.getProperty("hekr.cloud");
        return cloud == null ? url : cloud + service + "/";
    }

    /**
     * The long connection's address on a cloud node (e.g. asia.app.hekr.me), or, where the system
     * property hekr.cloud.ws names another (a stand-in on this machine), that one.
     */
    public static String longConnection(String host) {
        String ws = System.getProperty("hekr.cloud.ws");
        return ws == null ? "ws://" + host + ":86" : ws;
    }

    /**
     * Where a set-up run reaches the devices waiting to be set up (the smart config's multicast
     * groups, a device's access point): the given address, or, where the system property
     * hekr.provision names another ("host:port", a stand-in on this machine), that one.
     */
    public static InetSocketAddress provisioning(String host, int port) {
        String address = System.getProperty("hekr.provision");
        if (address == null) {
            return new InetSocketAddress(host, port);
        }
        // Split at the last colon, so only the final part is the port; the value must contain a
        // colon.
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    public static boolean isTestSite() {
        return testSite;
    }

    /**
     * Points the SDK at the test site, or at the online site of the given domain (e.g. welvelor.me).
     */
    static void setSite(boolean test, String domain) {
        testSite = test;
        // Each URL passes through cloud() again, so hekr.cloud overrides either site. The test
        // site uses plain http.
        UrlUtil.BASE_UAA_URL = cloud("uaa", test ? "http://test-uaa-openapi.hekr.me/" : "https://uaa-openapi." + domain + "/");
        UrlUtil.BASE_USER_URL = cloud("user", test ? "http://test-user-openapi.hekr.me/" : "https://user-openapi." + domain + "/");
        UrlUtil.BASE_CONSOLE_URL = cloud("console", test ? "http://test-console-openapi.hekr.me/" : "https://console-openapi." + domain + "/");
    }

    /**
     * Where the setting hekr.hubs (host:app port:device port,...) names other hubs of the cloud,
     * puts them in place of the given hubs of the app and device channels.
     */
    public static void hubs(Map<String, Integer> appChannel, Map<String, Integer> deviceChannel) {
        // Each comma-separated entry is host:appPort:devicePort; "a:1:2" puts a→1 in the app map
        // and a→2 in the device map. Both maps are cleared first, so the property replaces the
        // given hubs rather than adding to them.
        String hubs = System.getProperty("hekr.hubs");
        if (hubs != null) {
            appChannel.clear();
            deviceChannel.clear();
            for (String hub : hubs.split(",")) {
                String[] part = hub.split(":");
                appChannel.put(part[0], Integer.valueOf(part[1]));
                deviceChannel.put(part[0], Integer.valueOf(part[2]));
            }
        }
    }
}
