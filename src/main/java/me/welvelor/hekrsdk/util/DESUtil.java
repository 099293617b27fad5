/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, and passes ciphertext
 * around as uppercase hex through EncryptUtil. Both methods catch every exception and return an
 * empty string, so callers cannot tell a failure apart from an empty result.
 */
package me.welvelor.hekrsdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密解密
 */
public class DESUtil {
    private static final String DES = "DES";
    private static final String DES_PADDING = "DES/ECB/PKCS5Padding";


    /**
     * Description 根据键值进行加密,data,key需都是UTF-8编码,本方法内部会byte[]编码转String-》HEX,加密后data也是HEX编码
     */
    public static String encrypt(String content, String keyStr) {
        String result = "";
        try {
            // The key is the UTF-8 bytes of keyStr. A key shorter than 8 bytes makes cipher.init
            // throw, which ends in the catch and returns "".
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes("utf-8"), DES);
            final Cipher cipher = Cipher.getInstance(DES_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] dataBytes = cipher.doFinal(content.getBytes("utf-8"));
            result = EncryptUtil.byte2hex(dataBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Description 根据键值进行解密,data是HEX编码,key是UTF8编码
     */
    public static String decrypt(String content, String keyStr) {
        String result = "";
        try {
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes("utf-8"), DES);
            final Cipher cipher = Cipher.getInstance(DES_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The hex text is read as single-byte characters, and odd-length or non-hex input
            // throws inside the try, giving "". The decrypted bytes are turned into a String with
            // the platform default charset.
            result = new String(cipher.doFinal(EncryptUtil.hex2byte(content.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
