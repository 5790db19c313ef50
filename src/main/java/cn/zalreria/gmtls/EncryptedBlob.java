/*
 * Holds an encrypted payload as a version, an encoded certificate, cipher parameters and
 * fixed-length cipher blocks, and converts it to and from a binary layout. parse accepts an
 * existing blob, a DataInputStream, a byte array or any InputStream; the last two are funnelled
 * into the DataInputStream branch, which reads an int version, the certificate, an int parameter
 * type, then blockCount blocks of blockLength bytes each. getEncoded writes version, certificate
 * encoding, parameter type and the raw blocks in that order. equals and hashCode compare the
 * blocks by content.
 */
package cn.zalreria.gmtls;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.bouncycastle.util.io.Streams;

public class EncryptedBlob implements Encodable {
    public final int version;
    public final EncodedCertificate certificate;
    public final CipherParams params;
    public final byte[][] blocks;

    public EncryptedBlob(int version, EncodedCertificate certificate, CipherParams params, byte[][] blocks) {
        this.version = version;
        this.certificate = certificate;
        this.params = params;
        this.blocks = blocks;
    }

    public static EncryptedBlob parse(Object source) throws IOException {
        if (source instanceof EncryptedBlob) {
            return (EncryptedBlob) source;
        }

        if (source instanceof DataInputStream) {
            DataInputStream stream = (DataInputStream) source;

            int version = stream.readInt();
            // The certificate is read from the same stream between the version and the parameter
            // type, so the layout depends on EncodedCertificate.parse consuming exactly its own
            // bytes.
            EncodedCertificate certificate = EncodedCertificate.parse(source);
            CipherParams params = CipherParams.fromType(stream.readInt());
            // the parameters decide how many blocks follow and how long each one is
            byte[][] blocks = new byte[params.blockCount][];
            for (int i = 0; i < blocks.length; ++i) {
                blocks[i] = new byte[params.blockLength];
                // readFully throws EOFException when the stream ends before a block is full, so a
                // truncated blob fails instead of yielding short blocks.
                stream.readFully(blocks[i]);
            }

            return new EncryptedBlob(version, certificate, params, blocks);
        }

        if (source instanceof byte[]) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new ByteArrayInputStream((byte[]) source));
                // The byte array is parsed through the DataInputStream branch; the finally block
                // closes the wrapper even when parsing throws, and bytes after the last block are
                // ignored.
                return parse(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }

        if (source instanceof InputStream) {
            // Reads the whole stream into memory and reparses it as a byte array.
            return parse(Streams.readAll((InputStream) source));
        }

        // Any other type, including null, ends here.
        throw new IllegalArgumentException("cannot parse " + source);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EncryptedBlob.class != o.getClass()) return false;

        EncryptedBlob that = (EncryptedBlob) o;

        if (version != that.version) return false;
        if (certificate != null ? !certificate.equals(that.certificate) : that.certificate != null)
            return false;
        if (params != null ? !params.equals(that.params) : that.params != null) return false;
        // deepEquals compares block contents rather than array identity, matching the deepHashCode
        // used in hashCode.
        return Arrays.deepEquals(blocks, that.blocks);
    }

    @Override
    public byte[] getEncoded() throws IOException {
        EncodingBuilder builder = new EncodingBuilder()
                .appendInt(version)
                .appendBytes(certificate.getEncoded())
                .appendInt(params.type);

        try {
            for (byte[] block : blocks) {
                // Blocks are written raw with no count or length prefix, since the parameter type
                // gives a reader both.
                builder.buffer.write(block);
            }
        } catch (Exception e) {
            // Any failure while appending blocks is rethrown unchecked with its message and cause
            // kept.
            throw new RuntimeException(e.getMessage(), e);
        }

        return builder.buffer.toByteArray();
    }

    @Override
    public int hashCode() {
        int result = version;
        result = 31 * result + (certificate != null ? certificate.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        result = 31 * result + Arrays.deepHashCode(blocks);
        return result;
    }
}
