/*
 * Posts and removes a single ongoing, low-importance notification whose tap opens SettingActivity.
 * showNotification builds it and, on Android O and later, first registers its channel. clear
 * cancels it by the same fixed id, so a second show replaces the first instead of adding another.
 */
package me.welvelor.hummingbird.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.SettingActivity;

/**
 * The debug log's notification: it stays while the debug log is on (settings' "debug_log", or the
 * test site); tapping it opens the settings, where the log is turned off.
 */
public class LogNotificationAction {
    /**
     * Used as both the notify/cancel id and the PendingIntent request code; clear finds the
     * notification only because both calls use this one value.
     */
    private static final int NOTIFY_ID = 0x10c;
    private static final String CHANNEL = "debug_log";

    public static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating a channel whose id already exists does
            // not add a second one, so this may run on every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.log_notification_channel),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_UPDATE_CURRENT reuses the pending intent with this request code instead of stacking
        // new ones; FLAG_IMMUTABLE is required on recent Android versions.
        PendingIntent settings = PendingIntent.getActivity(context, NOTIFY_ID, new Intent(context, SettingActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFY_ID, builder.setSmallIcon(R.mipmap.appicon)
                .setContentTitle(context.getString(R.string.log_notification_title))
                .setContentText(context.getString(R.string.log_notification_text))
                .setOngoing(true)
                .setContentIntent(settings)
                .build());
    }

    public static void clear(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
