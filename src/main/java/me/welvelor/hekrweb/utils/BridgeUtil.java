package me.welvelor.hekrweb.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the bridges between a page's script and Java.
 */
public class BridgeUtil {

    /**
     * Escapes JSON text for a single-quoted JavaScript string literal whose value the page parses
     * again as JSON: backslashes and quotes are escaped, line breaks written as escapes.
     */
    public static String doubleEscapeString(String text) {
        // Backslashes are escaped first, so those added by the later replacements are not doubled.
        // E.g. a"b becomes a\"b. U+2028 and U+2029 would end a JavaScript string literal.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * The stream's whole text (UTF-8); the stream is closed. "" when it cannot be read.
     */
    public static String convertStreamToString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever the platform default.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
