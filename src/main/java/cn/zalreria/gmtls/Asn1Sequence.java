// An ASN.1 SEQUENCE: its elements in order.
package cn.zalreria.gmtls;

import java.util.Arrays;

public abstract class Asn1Sequence extends Asn1Primitive {

    /**
     * toArray copies the vector, so adding to the vector later leaves the sequence unchanged.
     */
    final Asn1Object[] elements;

    Asn1Sequence(Asn1EncodableVector v) {
        this.elements = v.toArray(new Asn1Object[0]);
    }

    /**
     * A sequence passes through unchanged; anything else, including null, gets
     * IllegalArgumentException.
     */
    public static Asn1Sequence getInstance(Object o) {
        if (o instanceof Asn1Sequence) {
            return (Asn1Sequence) o;
        }
        throw new IllegalArgumentException("not a sequence: " + o);
    }

    public Asn1Object getObjectAt(int index) {
        return elements[index];
    }

    public int size() {
        return elements.length;
    }

    @Override
    public boolean asn1Equals(Asn1Primitive asn1Primitive) {
        // Arrays.equals calls each element's equals, which compares the elements' primitives in
        // order.
        return asn1Primitive instanceof Asn1Sequence && Arrays.equals(elements, ((Asn1Sequence) asn1Primitive).elements);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(elements);
    }

    @Override
    public boolean isConstructed() {
        return true;
    }
}
