/*
 * Turns the device's default Locale into language strings and compares it with given locales or
 * tags. getAcceptLanguage returns the default locale as its language, plus "-" and the country
 * when there is one. getLanguageTag first narrows the default to Chinese (China), English, German,
 * French, Italian or Spanish and otherwise falls back to US English. The comparison helpers read
 * Locale.getDefault() on each call, so a changed default applies to the next call.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";
    private static final String LANGUAGE_SPANISH = "es";

    public LanguageUtil() {
    }

    public static String getAcceptLanguage() {
        return getLanguage();
    }

    /**
     * Checks run in order and the first match wins. Chinese needs both zh and CN, so zh_TW falls
     * through to "en-US". Any English locale becomes "en-US". German, French and Italian come back
     * without a country, so de_AT gives "de", and Spanish gives "es".
     */
    public static String getLanguageTag(Context context) {
        if (equalsWithCountry(Locale.CHINA)) {
            return getLanguage(Locale.CHINA);
        } else if (equals(Locale.ENGLISH)) {
            return getLanguage(Locale.US);
        } else if (equals(Locale.GERMAN)) {
            return getLanguage(Locale.GERMAN);
        } else if (equals(Locale.FRENCH)) {
            return getLanguage(Locale.FRENCH);
        } else if (equals(Locale.ITALIAN)) {
            return getLanguage(Locale.ITALIAN);
        } else {
            return equalsByLanguage(LANGUAGE_SPANISH) ? getLanguage(new Locale(LANGUAGE_SPANISH)) : getLanguage(Locale.US);
        }
    }

    /**
     * Matches on language and country only, so a default locale that differs just in variant or
     * script still counts as equal.
     */
    public static boolean equalsWithCountry(Locale locale) {
        Locale localDefault = Locale.getDefault();
        return localDefault != null && (localDefault.equals(locale) || TextUtils.equals(localDefault.getLanguage(), locale.getLanguage()) && TextUtils.equals(localDefault.getCountry(), locale.getCountry()));
    }

    private static String getLanguage() {
        return getFormattedLanguage();
    }

    private static String getLanguage(Locale locale) {
        return getFormattedLanguage(locale);
    }

    private static String getFormattedLanguage() {
        return getFormattedLanguage(Locale.getDefault());
    }

    /**
     * For example, zh_CN gives "zh-CN", and a language-only locale such as fr gives "fr".
     */
    private static String getFormattedLanguage(Locale locale) {
        return !TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() + "-" + locale.getCountry() : locale.getLanguage();
    }

    /**
     * A language-only match, so en_GB counts as Locale.ENGLISH.
     */
    private static boolean equals(Locale locale) {
        Locale localDefault = Locale.getDefault();
        if (localDefault != null) {
            return localDefault.equals(locale) || TextUtils.equals(localDefault.getLanguage(), locale.getLanguage());
        }

        return false;
    }

    /**
     * Compares the bare language code only, as with "es" for Spanish in getLanguageTag.
     */
    private static boolean equalsByLanguage(String languageCode) {
        Locale localDefault = Locale.getDefault();
        return localDefault != null ? TextUtils.equals(localDefault.getLanguage(), languageCode) : false;
    }

    /**
     * Requires a full Locale.equals match with the default, variant included. From Lollipop the
     * tag is parsed by Locale.forLanguageTag. Earlier versions split on "-", or else "_", into up
     * to three parts. A tag with neither separator leaves locale null and returns false. Any
     * exception, such as one from a null tag, also yields false.
     */
    public static boolean equals(String languageTag) {
        try {
            Locale locale = null;
            boolean isEqual = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                locale = Locale.forLanguageTag(languageTag);
            } else {
                String[] languageArrays;
                if (languageTag.contains("-")) {
                    languageArrays = languageTag.split("-");
                    if (languageArrays.length > 2) {
                        locale = new Locale(languageArrays[0], languageArrays[1], languageArrays[2]);
                    } else if (languageArrays.length > 1) {
                        locale = new Locale(languageArrays[0], languageArrays[1]);
                    } else if (languageArrays.length == 1) {
                        locale = new Locale(languageArrays[0]);
                    }
                } else if (languageTag.contains("_")) {
                    languageArrays = languageTag.split("_");
                    if (languageArrays.length > 2) {
                        locale = new Locale(languageArrays[0], languageArrays[1], languageArrays[2]);
                    } else if (languageArrays.length > 1) {
                        locale = new Locale(languageArrays[0], languageArrays[1]);
                    } else if (languageArrays.length == 1) {
                        locale = new Locale(languageArrays[0]);
                    }
                }
            }

            if (Locale.getDefault() != null && locale != null && Locale.getDefault().equals(locale)) {
                isEqual = true;
            }

            return isEqual;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
