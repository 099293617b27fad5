package me.welvelor.sdk.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app shows, as device pages expect it (e.g. zh-CN, en-US).
 */
public class HekrLanguageUtil {

    public static String getLanguageTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language when the locale has no country, e.g. "en"; else e.g. "zh-CN".
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }
}
