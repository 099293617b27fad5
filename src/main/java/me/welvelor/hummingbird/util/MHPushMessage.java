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
        context.sendBroadcast(intent);
    }

    /**
     * True on MIUI or EMUI ROMs, as detected by RomUtil.
     */
    public static boolean isMHPhone() {
        return RomUtil.isMiui() || RomUtil.isEmui();
    }
}
