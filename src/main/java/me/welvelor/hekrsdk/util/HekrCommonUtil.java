package me.welvelor.hekrsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers: a raw resource as text, whether a service runs, a URL with query values.
 */
public class HekrCommonUtil {

    /**
     * The raw resource's text (UTF-8), or "" when it cannot be read.
     */
    public static String convertStreamToString(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at -1, the end of the stream. A read into a 4096-byte buffer never returns 0,
            // so the > 0 test ends the loop only there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Integer.MAX_VALUE asks for every running service, not just the first few.
            for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                // The full class name must match exactly.
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The URL with the values added to its query, encoded.
     */
    public static String getUrl(String url, HashMap<String, String> params) {
        // Values are appended, not replaced, so a key already in the url stays and may then appear
        // twice.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
