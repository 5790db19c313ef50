/*
 * Turns a string into its MD5 digest written as lowercase hex, with encodeHex mapping each byte to
 * two characters from a 16-entry table.
 */
package com.zalreria.venus.utils;

import java.security.MessageDigest;

public class DigestUtils {

    private DigestUtils() {
        throw new AssertionError();
    }

    /**
     * Output is twice the input length; byte -1 gives 'f','f' because the high nibble is masked to
     * 0xF0 and shifted down to 15.
     */
    public static char[] encodeHex(byte[] data) {
        int l = data.length;
        char[] out = new char[l << 1];
        int i = 0;
        for (int j = 0; i < l; i++) {
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return out;
    }

    /**
     * 小写MD5加密
     */
    public static String md5(String source) {
        if (source == null) {
            return null;
        } else {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII input hashes
                // differently across charsets; a null source returns null and any digest error
                // becomes a RuntimeException.
                md5.update(source.getBytes());
                return new String(DigestUtils.encodeHex(md5.digest()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
