/*
 * Converts between byte arrays and hex text. byte2hex emits two uppercase digits per byte, and
 * hex2byte reads ASCII hex character pairs back into bytes.
 */
package me.welvelor.hekrsdk.util;

public class EncryptUtil {
    /**
     * 二进制转十六进制的时候，注意，当字符是负数的时候，需要转换下
     */
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps negative bytes into 0 to 255, so -1 becomes "ff". Single
            // digits get a leading zero, so 10 gives "a" and then "0a".
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        return hs.toUpperCase();

    }

    public static byte[] hex2byte(byte[] b) {
        if ((b.length % 2) != 0) {
            throw new IllegalArgumentException("Length is not even");
        }
        byte[] b2 = new byte[b.length / 2];

        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            // Each pair is parsed base 16 and cast, so "FF" gives 255 and then byte -1. A non-hex
            // pair throws NumberFormatException.
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }
}
