// An OCTET STRING in DER: tag 4, then the octets.
package cn.zalreria.gmtls;

import java.io.IOException;

public class DerOctetString extends Asn1OctetString {

    public DerOctetString(byte[] octets) {
        super(octets);
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        // Tag 4 is written only when withTag is true.
        out.writeEncoded(withTag, 4, octets);
    }

    @Override
    public int encodedLength() {
        // For 200 octets: 1 tag byte, a 2-byte length field and the octets make 203.
        return 1 + StreamUtil.calculateBodyLength(octets.length) + octets.length;
    }
}
