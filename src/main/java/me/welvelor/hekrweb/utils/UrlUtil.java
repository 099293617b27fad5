/*
 * String helpers for page URLs: cutting off the last path part, hashing a URL to a hex MD5 key,
 * and making random strings of lowercase letters and digits.
 */
package me.welvelor.hekrweb.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class UrlUtil {
    //截取URL 最后一个/之前的字符串返回
    public static String deletingLastPathComponent(String url) {
        if (url == null || "".equals(url)) {
            return url;
        }
        // Example: "a/b/c.html" gives "a/b" and "a/b/" also gives "a/b"; a string with no slash
        // comes back unchanged.
        int index = url.lastIndexOf('/');
        if (index == -1) return url;
        return url.substring(0, index);
    }

    public static String getUrlMD5(String url) {
        if (url == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(url.getBytes(Charset.forName("UTF-8")));
            byte[] temp = digest.digest();
            // Signum 1 reads the 16 digest bytes as a non-negative number; toString(16) drops
            // leading zeros, so the loop pads back to 32 hex digits.
            BigInteger bigInteger = new BigInteger(1, temp);
            String result = bigInteger.toString(16);
            while (result.length() < 32) {
                result = "0" + result;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null is returned for a null URL or when MD5 is unavailable.
        return null;
    }

    public static String getRandomString(int length) {
        // Each of the length characters is drawn uniformly from these 36; a zero or negative
        // length gives "".
        String str="abcdefghijklmnopqrstuvwxyz0123456789";
        Random random=new Random();
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<length;i++){
            int number=random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
