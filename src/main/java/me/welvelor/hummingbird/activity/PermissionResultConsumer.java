/*
 * Handles the Boolean result of a permission request for the main activity by having it call
 * getServerSite.
 */
package me.welvelor.hummingbird.activity;

import io.reactivex.functions.Consumer;

import me.welvelor.hummingbird.util.PermissionsUtil;

class PermissionResultConsumer implements Consumer<Boolean> {
    final MainActivity mainActivity;

    PermissionResultConsumer(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void accept(Boolean isAllgranted) throws Exception {

        // The three MIUI operation checks are evaluated only when the Boolean is true, because &&
        // short-circuits.
        if (isAllgranted && PermissionsUtil.isMiuiPermissionGranted(mainActivity ,"android:read_phone_state") &&
                PermissionsUtil.isMiuiPermissionGranted(mainActivity ,"android:coarse_location") &&
                PermissionsUtil.isMiuiPermissionGranted(mainActivity ,"android:fine_location")) {
            mainActivity.getServerSite();
        } else {
            mainActivity.getServerSite();
        }
    }
}
