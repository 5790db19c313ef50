// An ASN.1 primitive carrying one value (an integer, an octet string).
package cn.zalreria.gmtls;

public abstract class Asn1Value extends Asn1Primitive {

    public static Asn1Value getInstance(Object o) {
        if (o instanceof Asn1Value) {
            return (Asn1Value) o;
        }
        throw new IllegalArgumentException("not an ASN.1 value: " + o);
    }
}
