/*
 * Stand-in for LiteSuits common's Base64 (com.litesuits.common.assist), which no registry serves:
 * encodes with Android's own android.util.Base64, whose flags it shares.
 */
package com.litesuits.common.assist;

public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
