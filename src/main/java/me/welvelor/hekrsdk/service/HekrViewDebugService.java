package me.welvelor.hekrsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import me.welvelor.hekrsdk.util.ViewWindow;

/**
 * Runs while the debug overlay is on; the overlay ({@link ViewWindow}) lives in its context.
 */
public class HekrViewDebugService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any overlay is shown, because ViewWindow works in this service's context.
        ViewWindow.setContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Remove the view before dropping the context it was added with.
        ViewWindow.removeView();
        ViewWindow.setContext(null);
        super.onDestroy();
    }
}
