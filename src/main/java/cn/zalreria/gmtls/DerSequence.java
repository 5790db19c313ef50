// A SEQUENCE in DER: tag 0x30, then the DER of its elements in order.
package cn.zalreria.gmtls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DerSequence extends Asn1Sequence {

    public DerSequence(Asn1EncodableVector v) {
        super(v);
    }

    @Override
    public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
        // The elements are encoded into a buffer first because the definite length has to be
        // written before them. Each element keeps its own tag.
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        Asn1OutputStream elementsOut = new Asn1OutputStream(contents);
        for (Asn1Object element : elements) {
            element.toPrimitive().encode(elementsOut, true);
        }
        out.writeEncoded(withTag, 0x30, contents.toByteArray());
    }

    @Override
    public int encodedLength() {
        // Must match encode. It sums the elements' full encodings and then adds the sequence's tag
        // and length field, so two 3-byte integers give 1 + 1 + 6 = 8.
        int length = 0;
        for (Asn1Object element : elements) {
            length += element.toPrimitive().encodedLength();
        }
        return 1 + StreamUtil.calculateBodyLength(length) + length;
    }
}
