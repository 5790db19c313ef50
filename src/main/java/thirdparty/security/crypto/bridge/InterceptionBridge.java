package thirdparty.security.crypto.bridge;

/**
 * Byte encoding helper of the fingerprint key setup.
 */
public class InterceptionBridge {

    /**
     * data XOR key, the key repeated over the length of data.
     */
    public static byte[] encode(byte[] key, byte[] data) {
        return shared.security.common.util.InterceptionBridge.xor(data, key);
    }
}
