package me.welvelor.hekrsdk.util;

import android.content.Context;

import java.io.File;

/**
 * The SDK's log: to logcat while enabled, and, for fd/fe, also to the file log ({@link FileLog})
 * once startFileLog has run, so a failed setup's log can be zipped and sent.
 */
public class Log {
    private static boolean enabled;
    private static FileLog fileLog;

    /**
     * This gates logcat only. fd and fe still write to the file log while logging is disabled,
     * because toFile checks only fileLog.
     */
    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void startFileLog(Context context) {
        // Only the first call starts the file log. Later calls keep it, even with another context.
        if (fileLog == null) {
            fileLog = FileLog.getInstance(context);
            fileLog.start();
        }
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * Logs and writes the line to the file log.
     */
    public static void fd(String tag, String msg) {
        d(tag, msg);
        toFile("D/" + tag + ": " + msg);
    }

    public static void fe(String tag, String msg) {
        e(tag, msg);
        toFile("E/" + tag + ": " + msg);
    }

    /**
     * The file log zipped, the zip locked with the two given values (e.g. the user id and the
     * setup's pin code; both empty: not locked); null before startFileLog or when zipping fails.
     */
    public static File shareFile(String key1, String key2) {
        return fileLog == null ? null : fileLog.share(key1, key2);
    }

    /**
     * Before startFileLog, lines are dropped, not kept for later.
     */
    private static void toFile(String line) {
        if (fileLog != null) {
            fileLog.log(line);
        }
    }
}
