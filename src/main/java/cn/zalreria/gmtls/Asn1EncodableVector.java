// The elements of a sequence being built, in order.
package cn.zalreria.gmtls;

import java.util.ArrayList;

public class Asn1EncodableVector extends ArrayList<Asn1Object> {

    public Asn1EncodableVector(int initialCapacity) {
        super(initialCapacity);
    }
}
