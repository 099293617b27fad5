/*
 * Turns a string into the lowercase hex text of its MD5 digest, 32 characters for the 16 digest
 * bytes, or an empty string if the runtime offers no MD5 provider.
 */
package me.welvelor.hekrsdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String md5(String string) {

        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(string.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 (ff) rather than a
                // sign-extended ffffffff; the loop below pads single digits, so 0x0a becomes 0a.
                StringBuilder stringBuilder = new StringBuilder(Integer.toHexString(b & 0xFF));
                while (stringBuilder.length() < 2) {
                    stringBuilder.insert(0, "0");
                }
                sb.append(stringBuilder);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
