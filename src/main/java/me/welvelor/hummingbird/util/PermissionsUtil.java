/*
 * Checks an app-op, returning true only when its mode is MODE_ALLOWED for the calling uid. This
 * applies only when RomUtil.isMiui() holds and the API is 23 or later. Otherwise, or when no
 * AppOpsManager is available, it returns true.
 */
package me.welvelor.hummingbird.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

public class PermissionsUtil {

    public static boolean isMiuiPermissionGranted(Context context, String op) {
        if (RomUtil.isMiui()) {
            if (Build.VERSION.SDK_INT >= 23) {
                AppOpsManager appOpsManager
                        = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager != null) {
                    int result = appOpsManager.checkOp(op, Binder.getCallingUid(),
                            context.getPackageName());
                    return result == AppOpsManager.MODE_ALLOWED;
                }
            }
        }
        return true;
    }
}
