// Byte array helpers of the GM TLS encodings.
package cn.zalreria.gmtls;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

public class ByteUtils {

    public static int hashCode(byte[] bytes) {
        return Arrays.hashCode(bytes);
    }

    // value big-endian, left-padded with zeros to length bytes
    public static byte[] toBytes(int value, int length) {
        return BigIntegers.asUnsignedByteArray(length, BigInteger.valueOf(value));
    }
}
