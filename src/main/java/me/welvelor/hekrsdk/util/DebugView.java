/*
 * Starts or stops a debug-view service and keeps ViewWindow.debug in step with it. At init the
 * decision comes from the "debug" flag in default shared preferences; afterwards it comes from
 * explicit debugView calls. init must run first: while debugIntent is null, debugView still sets
 * the flag but never starts or stops the service.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import me.welvelor.hekrsdk.service.HekrViewDebugService;

public class DebugView {
  private static Intent debugIntent;

  public static void init(Context context) {
    debugIntent = new Intent(context.getApplicationContext(), HekrViewDebugService.class);
    boolean debug = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug", false);
    if (debug) {
      context.startService(debugIntent);
      ViewWindow.debug = true;
    }
  }

  public static void debugView(Context context, boolean debug) {
    ViewWindow.debug = debug;
    if (debug) {
      if (debugIntent != null) {
        // Checks by full class name whether the service runs, so repeated calls do not start it
        // twice.
        if (!HekrCommonUtil.isServiceRunning(context, "me.welvelor.hekrsdk.service.HekrViewDebugService")) {
          context.startService(debugIntent);
        }
      }
    } else {
      // The view is removed even when no service is known, so turning debug off always clears the
      // window.
      ViewWindow.removeView();
      if (debugIntent != null) {
        if (HekrCommonUtil.isServiceRunning(context, "me.welvelor.hekrsdk.service.HekrViewDebugService")) {
          context.stopService(debugIntent);
        }
      }
    }
  }
}
