package me.welvelor.hekrsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * The phone and the process the app runs in.
 */
public class OsUtil {

    /**
     * Whether this is the app's main process (named as the package), not one of its service
     * processes, e.g. the push services'.
     */
    public static boolean isProcessStartedBySelf(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No process list, or no entry with this pid, counts as not the main process.
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    // Only this process's own entry is compared with the package name.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
