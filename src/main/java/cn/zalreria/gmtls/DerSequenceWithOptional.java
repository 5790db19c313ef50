/*
 * Models a sequence of two digest algorithms followed by an optional third. getInstance returns an
 * existing instance as is, parses any other non-null object through Asn1Sequence.getInstance, and
 * returns null for null. toPrimitive writes a DerSequence of two or three elements, depending on
 * whether the third is set.
 */
package cn.zalreria.gmtls;

public class DerSequenceWithOptional extends Asn1Object
{
    public DigestAlgorithm                    first;
    public DigestAlgorithm                    second;
    public DigestAlgorithm                    optional;

    public static DerSequenceWithOptional getInstance(Object o)
    {
        if (o instanceof DerSequenceWithOptional)
        {
            return (DerSequenceWithOptional)o;
        }
        else if (o != null)
        {
            return new DerSequenceWithOptional(Asn1Sequence.getInstance(o));
        }

        return null;
    }

    public DerSequenceWithOptional(
        DigestAlgorithm first,
        DigestAlgorithm second)
    {
        this.first = first;
        this.second = second;
        this.optional = null;
    }

    public DerSequenceWithOptional(
        DigestAlgorithm first,
        DigestAlgorithm second,
        DigestAlgorithm optional)
    {
        this.first = first;
        this.second = second;
        this.optional = optional;
    }

    public DerSequenceWithOptional(
            Asn1Sequence v)
    {
       first = (DigestAlgorithm )v.getObjectAt(0);
       second = (DigestAlgorithm )v.getObjectAt(1);

       // Only a third element is read, so any further ones are dropped. A two-element sequence
       // leaves optional null. Each element must already be a DigestAlgorithm, or the cast throws
       // ClassCastException.
       if (v.size() > 2)
       {
           optional = (DigestAlgorithm )v.getObjectAt(2);
       }
    }

    @Override
    public Asn1Primitive toPrimitive()
    {
        Asn1EncodableVector v = new Asn1EncodableVector(3);

        v.add(first);
        v.add(second);

        // Leaving out a null optional keeps the encoding at two elements, so a sequence parsed
        // from two elements encodes back to two.
        if (optional != null)
        {
            v.add(optional);
        }

        return new DerSequence(v);
    }
}
