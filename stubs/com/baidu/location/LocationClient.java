/*
 * Stand-in for Baidu location's LocationClient (com.baidu.location), which no registry serves. It
 * locates nothing: each start answers once, on the main looper, from the JVM system property
 * "hekr.location" holding a fix as "latitude,longitude" (e.g. "39.9,116.4"), as a network fix
 * (type 161); without the property, or with one that does not parse, it answers "no fix" (type 62).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = answer(System.getProperty("hekr.location"));
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation answer(String setting) {
        String[] parts = setting == null ? new String[0] : setting.split(",");
        if (parts.length == 2) {
            try {
                return new BDLocation(BDLocation.TypeNetWorkLocation,
                        Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException e) {
                // falls through to "no fix"
            }
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
    }
}
