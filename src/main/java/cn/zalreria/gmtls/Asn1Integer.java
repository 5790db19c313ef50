// An ASN.1 INTEGER in DER: tag 2, minimal two's-complement contents.
package cn.zalreria.gmtls;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

public class Asn1Integer extends Asn1Value {

    /**
     * The minimal big-endian two's-complement form from BigInteger.toByteArray: 127 gives one byte
     * 0x7F, 128 gives 0x00 0x80 so the sign bit stays clear, and -1 gives 0xFF.
     */
    final byte[] bytes;

    public Asn1Integer(long value) {
        this.bytes = BigInteger.valueOf(value).toByteArray();
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 2, bytes);
    }

    @Override
    public boolean asn1Equals(Asn1Primitive asn1Primitive) {
        return asn1Primitive instanceof Asn1Integer && Arrays.equals(bytes, ((Asn1Integer) asn1Primitive).bytes);
    }

    @Override
    public int encodedLength() {
        // For 128: 1 tag byte, 1 length byte and 2 contents bytes make 4.
        return 1 + StreamUtil.calculateBodyLength(bytes.length) + bytes.length;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
