package me.welvelor.hummingbird.util;

import android.text.TextUtils;

/**
 * The phone's ROM, told by the system property that each vendor's ROM sets: "MIUI" (Xiaomi),
 * "EMUI" (Huawei), or null on any other ROM.
 */
public class RomUtil {
    private static final String MIUI = "MIUI";
    private static final String EMUI = "EMUI";

    public static String getName() {
        // MIUI is checked first, so a ROM setting both properties counts as MIUI.
        if (!TextUtils.isEmpty(getProperty("ro.miui.ui.version.name"))) {
            return MIUI;
        }
        if (!TextUtils.isEmpty(getProperty("ro.build.version.emui"))) {
            return EMUI;
        }
        // isMiui and isEmui call equals on their constant, so null is fine there.
        return null;
    }

    public static boolean isMiui() {
        return MIUI.equals(getName());
    }

    public static boolean isEmui() {
        return EMUI.equals(getName());
    }

    /**
     * A system property ("" when unset); android.os.SystemProperties is hidden, so it is reached by
     * reflection.
     */
    private static String getProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // get is static, hence the null receiver; any reflection failure gives "", read as
            // unset.
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
