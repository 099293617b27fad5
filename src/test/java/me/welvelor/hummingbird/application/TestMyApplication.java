package me.welvelor.hummingbird.application;

import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import standin.cloud.CloudStandIn;

/**
 * The app as Robolectric runs it for every test (it picks this class, named after the manifest's
 * application): the cloud stand-in starts first, so the app's cloud addresses point at it. Each
 * test's app starts with no local receivers, as a new process does (the support library keeps
 * them in a static instance, which would hand this app's local broadcasts to earlier tests' apps).
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        CloudStandIn.start();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
