// Writes ASN.1 primitives in DER: tag, definite length, contents.
package cn.zalreria.gmtls;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Asn1OutputStream extends FilterOutputStream {

    public Asn1OutputStream(OutputStream out) {
        super(out);
    }

    /**
     * With withTag false the tag byte is left out, but the length and the contents are still
     * written.
     */
    public void writeEncoded(boolean withTag, int tag, byte[] contents) throws IOException {
        if (withTag) {
            out.write(tag);
        }
        int length = contents.length;
        if (length < 128) {
            out.write(length);
        } else {
            // Lengths below 128 take one byte; longer ones take 0x80 ORed with a count of length
            // bytes, then those bytes big-endian. For 300 the count is 2, so 0x82 0x01 0x2C is
            // written.
            int count = StreamUtil.calculateBodyLength(length) - 1;
            out.write(0x80 | count);
            for (int shift = 8 * (count - 1); shift >= 0; shift -= 8) {
                // write keeps only the low 8 bits, so no mask is needed.
                out.write(length >>> shift);
            }
        }
        out.write(contents);
    }
}
