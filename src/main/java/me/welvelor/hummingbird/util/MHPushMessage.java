package me.welvelor.hummingbird.util;

import android.content.Context;
import android.content.Intent;

public class MHPushMessage {

    /**
     * Rebroadcasts the caller's intent with the action replaced. The passed intent is modified in
     * place.
     */
    public static void onMessageClick(Context context, Intent intent) {
        intent.setAction("me.welvelor.push.action");
        // From Android O on (the manifest's target SDK 26) a receiver declared in the manifest gets
        // no implicit broadcast, so it is addressed to this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * True on MIUI or EMUI ROMs, as detected by RomUtil.
     */
    public static boolean isMHPhone() {
        return RomUtil.isMiui() || RomUtil.isEmui();
    }
}
