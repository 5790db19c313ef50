/*
 * Fits a BigInteger's two's-complement bytes into a fixed 32-byte big-endian array.
 */
package cn.zalreria.gmtls;

import java.math.BigInteger;

public class BigIntegerUtils {

    public static final byte[] defaultIv = "1234567812345678".getBytes();

    public static byte[] toBytes32(BigInteger num) {
        byte[] bytes = num.toByteArray();

        byte[] bytes32 = null;
        if (bytes.length < 32) {
            bytes32 = new byte[32];
            // Short values are zero-padded on the left, so 31 bytes fill indices 1 to 31.
            System.arraycopy(bytes, 0, bytes32, 32 - bytes.length, bytes.length);
        } else {
            bytes32 = bytes;
            if (bytes.length > 32) {
                bytes32 = new byte[32];
                // Longer input keeps only its last 32 bytes, e.g. a 33-byte array loses its
                // leading sign byte.
                System.arraycopy(bytes, bytes.length - 32, bytes32, 0, 32);
            }
        }
        return bytes32;
    }
}
