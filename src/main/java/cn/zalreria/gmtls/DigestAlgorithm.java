// A digest algorithm by its BouncyCastle name (SHA-256, SHAKE256, ...); in DER its object identifier.
package cn.zalreria.gmtls;

import java.io.IOException;
import java.util.Arrays;

public class DigestAlgorithm extends Asn1Primitive {

    /**
     * DigestFactory uses the name to create the BouncyCastle digest; equality and hashing go by
     * oid instead.
     */
    public final String name;
    final byte[] oid;

    public DigestAlgorithm(String name) throws IOException {
        this.name = name;
        byte[] der = org.bouncycastle.jcajce.provider.util.DigestFactory.getOID(name).getEncoded();
        // Keeps only the contents octets by dropping the tag byte and a one-byte length from the
        // DER. That holds while the contents are under 128 bytes. encode writes tag 6 and the
        // length back.
        this.oid = Arrays.copyOfRange(der, 2, der.length);
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 6, oid);
    }

    @Override
    public boolean asn1Equals(Asn1Primitive asn1Primitive) {
        return asn1Primitive instanceof DigestAlgorithm && Arrays.equals(oid, ((DigestAlgorithm) asn1Primitive).oid);
    }

    @Override
    public int encodedLength() {
        return 1 + StreamUtil.calculateBodyLength(oid.length) + oid.length;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(oid);
    }
}
