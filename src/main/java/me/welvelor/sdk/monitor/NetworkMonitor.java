/*
 * Passes connectivity broadcasts on to a shared list of observers. init registers a receiver for
 * CONNECTIVITY_ACTION. On each broadcast, that receiver asks NetworkUtil whether any network is
 * connected and calls onNetOn or onNetOff on every observer. add and remove change the same list
 * the receiver walks.
 */
package me.welvelor.sdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.welvelor.sdk.utils.NetworkUtil;

/**
 * Watches the phone's connectivity (set up by HekrSDK.init) and tells its observers, on the main
 * thread, when a network connection comes or goes.
 */
public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    /**
     * Copy-on-write, so an observer may add or remove itself inside onNetOn or onNetOff without
     * breaking the loop, which walks the list as it was when the broadcast began.
     */
    private final List<NetObservable> observers = new CopyOnWriteArrayList<>();

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean on = NetworkUtil.isConnected(context);
                for (NetObservable observer : observers) {
                    if (on) {
                        observer.onNetOn();
                    } else {
                        observer.onNetOff();
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void add(NetObservable observer) {
        observers.add(observer);
    }

    public void remove(NetObservable observer) {
        observers.remove(observer);
    }
}
