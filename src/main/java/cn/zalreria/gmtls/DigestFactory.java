// The BouncyCastle digest implementation of a DigestAlgorithm.
package cn.zalreria.gmtls;

import org.bouncycastle.crypto.Digest;

public final class DigestFactory {

    public static Digest create(DigestAlgorithm algorithm) {
        return org.bouncycastle.jcajce.provider.util.DigestFactory.getDigest(algorithm.name);
    }
}
