package me.welvelor.hummingbird.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service GeTui's push runs in, named to PushManager.initialize; it binds to nothing.
 */
public class GeTuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Never bound: the push runs inside the started service.
        return null;
    }
}
