package me.welvelor.sdk;

import me.welvelor.sdk.user.HekrUser;

/**
 * Static access to the SDK's parts, set up by {@link HekrSDK#init}.
 */
public class Hekr {
    private static HekrUser hekrUser;

    static void init(HekrUser user) {
        hekrUser = user;
    }

    public static HekrUser getHekrUser() {
        return hekrUser;
    }
}
