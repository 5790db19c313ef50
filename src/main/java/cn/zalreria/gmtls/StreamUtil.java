// DER length arithmetic.
package cn.zalreria.gmtls;

public class StreamUtil {

    // bytes taken by the definite length field of contents this long
    public static int calculateBodyLength(int length) {
        int count = 1;
        if (length > 127) {
            for (int rest = length; rest != 0; rest >>>= 8) {
                count++;
            }
        }
        return count;
    }
}
