package me.welvelor.hekrsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DESUtilTest {

    /** The Wi-Fi password a device gets is DES-encrypted to hex and decrypted back by the same key. */
    @Test
    public void encryptsToHexAndDecryptsBack() {
        // The same key has to be used by encrypt and decrypt.
        String secret = DESUtil.encrypt("wifi-pass", "12345678");
        assertNotEquals("wifi-pass", secret);
        // DES works in 8-byte blocks and each byte becomes two hex characters, so the text length
        // is a multiple of 16; the 9 bytes of "wifi-pass" fill two blocks, 32 characters.
        assertEquals(0, secret.length() % 16);
        assertEquals("wifi-pass", DESUtil.decrypt(secret, "12345678"));
    }

    /** The app's resources come from the APK aapt made, at the ids the given R files hold. */
    @Test
    public void readsResourcesAtTheGivenIds() {
        // The same string read through the ids of two R classes must agree.
        String name = RuntimeEnvironment.getApplication().getString(me.welvelor.hekrconfig.R.string.app_name);
        assertEquals(RuntimeEnvironment.getApplication().getString(me.welvelor.hummingbird.R.string.app_name), name);
    }
}
