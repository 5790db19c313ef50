// An ASN.1 OCTET STRING: its octets.
package cn.zalreria.gmtls;

import java.util.Arrays;

public abstract class Asn1OctetString extends Asn1Value {

    /**
     * Held as passed, with no copy, so changing the array afterwards changes this value, its
     * equality and its hash.
     */
    final byte[] octets;

    Asn1OctetString(byte[] octets) {
        this.octets = octets;
    }

    @Override
    public boolean asn1Equals(Asn1Primitive asn1Primitive) {
        // Subclasses compare equal by their octets alone.
        return asn1Primitive instanceof Asn1OctetString && Arrays.equals(octets, ((Asn1OctetString) asn1Primitive).octets);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(octets);
    }
}
