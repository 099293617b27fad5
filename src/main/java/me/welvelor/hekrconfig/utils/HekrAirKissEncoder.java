package me.welvelor.hekrconfig.utils;

import java.nio.charset.Charset;

/**
 * Encodes a Wi-Fi's name and password and a set-up's pin code into the lengths of UDP packets: a
 * device not yet on the network sees the sizes of the frames on the air, not their content. The
 * lengths, in the order they are sent (one round; the sender repeats it):
 * <ul>
 * <li>guide: 1, 2, 3, 4, five times, for the device to lock on;</li>
 * <li>magic: 0x00|n&gt;&gt;4, 0x10|n&amp;0xF, 0x20|c&gt;&gt;4, 0x30|c&amp;0xF, with n the count of
 * data bytes and c the CRC-8 of the name;</li>
 * <li>prefix: 0x40|p&gt;&gt;4, 0x50|p&amp;0xF, 0x60|q&gt;&gt;4, 0x70|q&amp;0xF, with p the byte
 * count of the password and q that of the pin code;</li>
 * <li>the data (password, pin code, name; UTF-8) in blocks of four bytes (the last may be shorter),
 * each sent as 0x80|the low 7 bits of the CRC-8 of its index and bytes, 0x80|its index, then
 * 0x100|b for each byte b.</li>
 * </ul>
 * The CRC-8 is the Dallas/Maxim one (polynomial 0x31 reflected, initial 0).
 */
public class HekrAirKissEncoder {
    private final int[] encoded;

    public HekrAirKissEncoder(String ssid, String password, String pinCode) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] name = ssid.getBytes(utf8);
        byte[] pwd = password.getBytes(utf8);
        byte[] pin = pinCode.getBytes(utf8);
        // The order is password, pin code, then name. The device splits them again using the byte
        // counts p and q sent in the prefix.
        byte[] data = new byte[pwd.length + pin.length + name.length];
        System.arraycopy(pwd, 0, data, 0, pwd.length);
        System.arraycopy(pin, 0, data, pwd.length, pin.length);
        System.arraycopy(name, 0, data, pwd.length + pin.length, name.length);
        // The count rounds up: 10 data bytes make 3 blocks of 4, 4 and 2.
        int blocks = (data.length + 3) / 4;
        // The size is 20 guide lengths, 8 magic and prefix lengths, 2 per block and 1 per byte. 10
        // data bytes give 20 + 8 + 6 + 10 = 44.
        encoded = new int[20 + 8 + 2 * blocks + data.length];
        int at = 0;
        for (int i = 0; i < 20; i++) {
            encoded[at++] = i % 4 + 1;
        }
        int[] fields = {data.length, crc8(name), pwd.length, pin.length};
        for (int i = 0; i < fields.length; i++) {
            // Field i takes the high nibbles 2i and 2i+1. Only a field's low 8 bits are sent, so a
            // count above 255 loses its high bits.
            encoded[at++] = (2 * i) << 4 | (fields[i] >> 4 & 0xF);
            encoded[at++] = (2 * i + 1) << 4 | (fields[i] & 0xF);
        }
        for (int block = 0; block < blocks; block++) {
            int from = block * 4;
            int count = Math.min(4, data.length - from);
            byte[] crcInput = new byte[count + 1];
            crcInput[0] = (byte) block;
            System.arraycopy(data, from, crcInput, 1, count);
            encoded[at++] = 0x80 | (crc8(crcInput) & 0x7F);
            // A block index above 127 runs past the 7 bits left under 0x80, so only up to 128
            // blocks (512 bytes) are told apart.
            encoded[at++] = 0x80 | block;
            for (int i = 0; i < count; i++) {
                // 0x100 marks data bytes, putting them in the range 0x100 to 0x1FF, above every
                // header length.
                encoded[at++] = 0x100 | (data[from + i] & 0xFF);
            }
        }
    }

    /**
     * The packet lengths of one round.
     */
    public int[] getEncodedData() {
        return encoded;
    }

    private static int crc8(byte[] bytes) {
        int crc = 0;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // 0x8C is 0x31 reflected. An empty input gives 0.
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return crc;
    }
}
