// A certificate carried in an EncryptedBlob, as its encoded bytes.
package cn.zalreria.gmtls;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class EncodedCertificate implements Encodable {

    public final byte[] encoded;

    public EncodedCertificate(byte[] encoded) {
        this.encoded = encoded;
    }

    // reads what EncodingBuilder.appendBytes wrote: an int length, then the bytes
    public static EncodedCertificate parse(Object source) throws IOException {
        DataInputStream stream = (DataInputStream) source;
        byte[] encoded = new byte[stream.readInt()];
        stream.readFully(encoded);
        return new EncodedCertificate(encoded);
    }

    @Override
    public byte[] getEncoded() {
        return encoded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EncodedCertificate && Arrays.equals(encoded, ((EncodedCertificate) o).encoded);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(encoded);
    }
}
