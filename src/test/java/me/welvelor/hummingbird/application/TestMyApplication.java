package me.welvelor.hummingbird.application;

import android.support.v4.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import standin.cloud.CloudStandIn;

/**
 * The app as Robolectric runs it for every test (it picks this class, named after the manifest's
 * application): the cloud stand-in starts first, so the app's cloud addresses point at it. Each
 * test's app starts with no local receivers and no event subscribers, as a new process does (the
 * support library and EventBus keep them in static instances, which would hand this app's
 * broadcasts and events to earlier tests' screens).
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        CloudStandIn.start();
        try {
            // The field names must match the libraries' private static fields. If one is renamed,
            // every test fails here with an IllegalStateException.
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
