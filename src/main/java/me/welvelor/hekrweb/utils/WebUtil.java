/*
 * Helpers for the web view: a platform-level check, and conversion of a background colour read
 * from a page into a #-hex string.
 */
package me.welvelor.hekrweb.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import me.welvelor.sdk.utils.LogUtil;

public class WebUtil {

    private static final String TAG = WebUtil.class.getSimpleName();

    public static boolean isChromiumKernel(Context context) {
        // True only above API 22 (LOLLIPOP_MR1), that is, from API 23 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * The page's background colour as #rrggbb or #rrggbbaa, from what the engine returns for its
     * data-app-color (hex; "null" when the page has none) or else its computed colour (rgb); ""
     * when neither reads as a colour.
     */
    public static String parseBackgroundColor(String hex, String rgb) {
        String parsedColor = "";
        String preParseColor;
        // The hex value wins unless it is empty or the literal "null"; only then is rgb used.
        if (!TextUtils.isEmpty(hex) && !"null".equals(hex)) {
            preParseColor = hex;
        } else {
            preParseColor = rgb;
        }
        LogUtil.d(TAG, "BackgroundColor is:" + preParseColor);
        if (TextUtils.isEmpty(preParseColor)) {
            return parsedColor;
        }
        // Double quotes are removed and the ends trimmed, so a quoted engine value still matches
        // the prefixes below.
        preParseColor = preParseColor.replace("\"", "").trim();
        if (preParseColor.startsWith("rgba(") && preParseColor.endsWith(")")) {
            String colorValue = preParseColor.replace("rgba(", "");
            colorValue = colorValue.replace(")", "").trim();
            String[] rgba = colorValue.split(",");
            if (rgba.length == 4) {
                try {
                    int r = Integer.parseInt(rgba[0].trim());
                    int g = Integer.parseInt(rgba[1].trim());
                    int b = Integer.parseInt(rgba[2].trim());
                    // Alpha arrives in the range 0 to 1 and is scaled to a byte: rgba(255, 0, 0,
                    // 0.5) gives a = round(127.5) = 128 and "#ff000080".
                    int a = Math.round(Float.parseFloat(rgba[3].trim()) * 255);
                    // A component outside 0..255, or any number that fails to parse, leaves the
                    // result as "".
                    if (r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255
                            && a >= 0 && a <= 255) {
                        parsedColor = String.format("#%02x%02x%02x%02x", r, g, b, a);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (preParseColor.startsWith("rgb(") && preParseColor.endsWith(")")) {
            String colorValue = preParseColor.replace("rgb(", "");
            colorValue = colorValue.replace(")", "").trim();
            String[] rgbValues = colorValue.split(",");
            if (rgbValues.length == 3) {
                try {
                    int r = Integer.parseInt(rgbValues[0].trim());
                    int g = Integer.parseInt(rgbValues[1].trim());
                    int b = Integer.parseInt(rgbValues[2].trim());
                    if (r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255) {
                        // Example: rgb(0, 128, 255) becomes "#0080ff".
                        parsedColor = String.format("#%02x%02x%02x", r, g, b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (preParseColor.startsWith("#") &&
                (preParseColor.length() == 7 || preParseColor.length() == 9)) {
            // A # value passes through untouched once its length fits #rrggbb or #rrggbbaa; its
            // digits are not checked, and "#fff" gives "".
            parsedColor = preParseColor;
        }
        return parsedColor;
    }
}
