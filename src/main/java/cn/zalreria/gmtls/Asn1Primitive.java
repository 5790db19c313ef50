// An ASN.1 primitive: encodes itself in DER as tag, definite length and contents.
package cn.zalreria.gmtls;

import java.io.IOException;

public abstract class Asn1Primitive extends Asn1Object {

    @Override
    public Asn1Primitive toPrimitive() {
        return this;
    }

    public abstract void encode(Asn1OutputStream out, boolean withTag) throws IOException;

    public abstract boolean asn1Equals(Asn1Primitive asn1Primitive);

    // tag, length and contents
    public abstract int encodedLength();

    public boolean isConstructed() {
        return false;
    }

    @Override
    public abstract int hashCode();
}
