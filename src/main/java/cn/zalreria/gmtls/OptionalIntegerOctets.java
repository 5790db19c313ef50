/*
 * Holds an octet string, optionally preceded by an integer, mirroring a sequence of one or two
 * elements. toPrimitive writes the integer only when it is set.
 */
package cn.zalreria.gmtls;

public class OptionalIntegerOctets extends Asn1Object
{
    public Asn1Integer         integer;
    public Asn1OctetString  octets;

    public OptionalIntegerOctets(int integer, byte[] octets)
    {
        this.integer = new Asn1Integer(integer);
        this.octets = new DerOctetString(octets);
    }

    public OptionalIntegerOctets(byte[] octets)
    {
        this.integer = null;
        this.octets = new DerOctetString(octets);
    }

    public OptionalIntegerOctets(
            Asn1Sequence v)
    {
        // Size alone decides the layout. One element is read as the octets. Any other size takes
        // the integer at index 0 and the octets at index 1, and later elements are ignored.
        if (v.size() == 1)
        {
            this.integer = null;
            this.octets = (Asn1OctetString)v.getObjectAt(0);
        }
        else
        {
            this.integer = (Asn1Integer)v.getObjectAt(0);
            this.octets = (Asn1OctetString)v.getObjectAt(1);
        }
    }

    @Override
    public Asn1Primitive toPrimitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(2);

        if (integer != null)
        {
             v.add(integer);
        }
        v.add(octets);

        return new DerSequence(v);
    }
}
