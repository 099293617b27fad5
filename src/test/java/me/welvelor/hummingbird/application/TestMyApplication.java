package me.welvelor.hummingbird.application;

import standin.cloud.CloudStandIn;

/**
 * The app as Robolectric runs it for every test (it picks this class, named after the manifest's
 * application): the cloud stand-in starts first, so the app's cloud addresses point at it.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        CloudStandIn.start();
        super.onCreate();
    }
}
