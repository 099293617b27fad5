/*
 * Reports whether location is switched on. It returns true when the GPS or the network provider is
 * enabled, and false when both are off or the LocationManager service is unavailable.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {
    public static final boolean isEnable(Context context){
        boolean enable = false;
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetWorkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGpsEnable || isNetWorkEnable) {
                enable = true;
            }
        }
        return enable;
    }
}
