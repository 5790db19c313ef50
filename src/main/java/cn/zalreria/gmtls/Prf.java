/*
 * Derives a fixed-length value by hashing a segment id encoded by ByteUtils.toBytes to
 * outputLength bytes, a source key and a seed with a digest made from the given algorithm. derive
 * checks that the key is outputLength bytes and the seed 32 bytes, then hashes with segment id 3.
 */
package cn.zalreria.gmtls;

import java.util.Objects;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Xof;

public final class Prf {

    /**
     * The digest keeps state between update calls, so one Prf must not hash from two threads at
     * once.
     */
    public final Digest digest;
    public final int outputLength;

    public Prf(DigestAlgorithm algorithm, int outputLength) {
        Objects.requireNonNull(algorithm, "digest == null");
        this.digest = DigestFactory.create(algorithm);
        this.outputLength = outputLength;
    }

    // hashes the padded segment id, then the source and the seed
    public final byte[] hashBlock(int segmentId, byte[] source, byte[] seed) {
        byte[] data = ByteUtils.toBytes(segmentId, outputLength);
        digest.update(data, 0, data.length);
        digest.update(source, 0, source.length);
        digest.update(seed, 0, seed.length);
        byte[] hash = new byte[outputLength];
        if (digest instanceof Xof) {
            ((Xof) digest).doFinal(hash, 0, outputLength);
        } else {
            // For a non-XOF digest, doFinal writes its own digest size, so outputLength must be at
            // least that size; doFinal also resets the digest for the next call.
            digest.doFinal(hash, 0);
        }
        return hash;
    }

    public byte[] derive(byte[] source, byte[] seed) {
        if (source.length != outputLength) {
            throw new IllegalArgumentException("wrong key length");
        }

        if (seed.length != 32) {
            throw new IllegalArgumentException("wrong address length");
        }

        return hashBlock(3, source, seed);
    }

}
