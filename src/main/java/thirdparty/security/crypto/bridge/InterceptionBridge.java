package thirdparty.security.crypto.bridge;

/**
 * Byte encoding helper of the fingerprint key setup.
 */
public class InterceptionBridge {

    /**
     * data XOR key, the key repeated over the length of data.
     */
    public static byte[] encode(byte[] key, byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
