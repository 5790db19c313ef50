// An ASN.1 object: it has a primitive form, and two objects are equal when their primitives are.
package cn.zalreria.gmtls;

public abstract class Asn1Object {

    public abstract Asn1Primitive toPrimitive();

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Asn1Object && toPrimitive().asn1Equals(((Asn1Object) o).toPrimitive());
    }

    @Override
    public int hashCode() {
        return toPrimitive().hashCode();
    }
}
