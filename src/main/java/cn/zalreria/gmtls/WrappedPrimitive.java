/*
 * Wraps an Asn1Value so it can serve as an Asn1Object. getInstance returns an existing wrapper as
 * is, wraps anything else non-null, and returns null for null. toPrimitive hands back the wrapped
 * value unchanged.
 */
package cn.zalreria.gmtls;

public class WrappedPrimitive extends Asn1Object {

    public Asn1Value value;

    public static WrappedPrimitive getInstance(Object o)
    {
        if (o instanceof WrappedPrimitive)
        {
            return (WrappedPrimitive)o;
        }
        else if (o != null)
        {
            return new WrappedPrimitive(Asn1Value.getInstance(o));
        }

        return null;
    }

    public WrappedPrimitive(Asn1Value value)
    {
        this.value = value;
    }

    @Override
    public Asn1Primitive toPrimitive()
    {
        return value;
    }
}
