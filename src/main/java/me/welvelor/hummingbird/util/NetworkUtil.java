/*
 * Wi-Fi helpers that read the connected network's SSID, test whether it is on the 5 GHz band, and
 * check location access. checkLocationPermission combines LocationUtil's provider check, the two
 * runtime location permissions and PermissionsUtil's app-op check into one of three status codes.
 */
package me.welvelor.hummingbird.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Iterator;
import java.util.List;

public class NetworkUtil {
    /**
     * These are the results of checkLocationPermission. A location switch that is off is reported
     * before any permission state is looked at.
     */
    public static final int WIFI_LOCATION_NO_PERMISSION = 10001;
    public static final int WIFI_LOCATION_CLOSED_FUNCITON = 10002;
    public static final int WIFI_LOCATION_GRANTED = 10003;

    public static String getCurrentSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String SSID = "";
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // getSSID returns a readable name in double quotes, and the quotes are stripped
                // here. An unreadable SSID is reported by the system as <unknown ssid>, which
                // isValidSSID tests for.
                SSID = wifiInfo.getSSID().replace("\"", "");
            }
        }
        return SSID;
    }

    public static boolean isValidSSID(String SSID) {
        return !TextUtils.equals("<unknown ssid>", SSID);
    }



    public static int checkLocationPermission(Activity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // With location turned off, the method returns WIFI_LOCATION_CLOSED_FUNCITON without
        // checking permissions.
        if (!LocationUtil.isEnable(activity)) {
            return WIFI_LOCATION_CLOSED_FUNCITON;
        }
        // All four checks must pass for WIFI_LOCATION_GRANTED. Off the ROM that RomUtil.isMiui()
        // detects, the two app-op checks always return true.
        if (rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                && rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionsUtil.isMiuiPermissionGranted(activity, AppOpsManager.OPSTR_COARSE_LOCATION)
                && PermissionsUtil.isMiuiPermissionGranted(activity, AppOpsManager.OPSTR_FINE_LOCATION)) {
            return WIFI_LOCATION_GRANTED;
        } else {
            return WIFI_LOCATION_NO_PERMISSION;
        }
    }

    /**
     * 判断当前wifi是否是5Ghz
     */
    public static boolean isWifi5G(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        if (wifiInfo == null) {
            return false;
        } else {
            int frequency;
            // Above API 21, WifiInfo gives the frequency directly. Otherwise the code matches the
            // connected SSID against the last scan results, leaving 0 if nothing matches.
            if (Build.VERSION.SDK_INT > 21) {
                frequency = wifiInfo.getFrequency();
            } else {
                String SSID = wifiInfo.getSSID();
                frequency = 0;

                if (SSID != null && SSID.length() > 2) {
                    // Strips the surrounding quotes, so "Home" becomes Home. A length of 2 or less
                    // cannot hold a quoted name and is skipped.
                    String targetSsid = SSID.substring(1, SSID.length() - 1);
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    Iterator<ScanResult> iterator = scanResults.iterator();

                    while (iterator.hasNext()) {
                        ScanResult scanResult = iterator.next();
                        if (scanResult.SSID.equals(targetSsid)) {
                            frequency = scanResult.frequency;
                            break;
                        }
                    }
                }
            }

            // Frequencies strictly between 4900 and 5900 MHz count as 5 GHz, e.g. 5180 gives true
            // and 2437 gives false. The fallback of 0 gives false.
            return frequency > 4900 && frequency < 5900;
        }
    }
}
