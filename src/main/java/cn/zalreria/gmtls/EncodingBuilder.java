// Builds a binary encoding: big-endian ints and int-length-prefixed byte strings, as DataInputStream reads them.
package cn.zalreria.gmtls;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class EncodingBuilder {

    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    public EncodingBuilder appendInt(int value) throws IOException {
        out.writeInt(value);
        return this;
    }

    public EncodingBuilder appendBytes(byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
        return this;
    }
}
