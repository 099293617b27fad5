/*
 * Reads the active network from ConnectivityManager. getConnectedType gives NONE when there is no
 * manager, no active network, or the network is not connected. It gives WIFI for a Wi-Fi network
 * and MOBILE for every other type. isConnected is true unless the type is NONE.
 */
package me.welvelor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.welvelor.sdk.monitor.NetType;

/**
 * The phone's current network connection.
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return getConnectedType(context) != NetType.NONE;
    }

    public static NetType getConnectedType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
