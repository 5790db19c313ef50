// The cipher layouts of an EncryptedBlob: its type, how many blocks follow and how long each is.
package cn.zalreria.gmtls;

public enum CipherParams {
    SM4_128(1, 1, 16), // a 128-bit key: one SM4 block
    SM4_256(2, 2, 16); // a 256-bit key: two SM4 blocks

    public final int type;
    public final int blockCount;
    public final int blockLength;

    CipherParams(int type, int blockCount, int blockLength) {
        this.type = type;
        this.blockCount = blockCount;
        this.blockLength = blockLength;
    }

    public static CipherParams fromType(int type) {
        for (CipherParams params : values()) {
            if (params.type == type) {
                return params;
            }
        }
        throw new IllegalArgumentException("unknown cipher type " + type);
    }
}
