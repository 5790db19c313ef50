/*
 * Checks the gmtls encoders against BouncyCastle and against hand-built digests. The DER output of
 * the package's ASN.1 types must match BouncyCastle's byte for byte. An EncryptedBlob must survive
 * a write-and-parse round trip. Prf output must equal a digest fed the same parts by hand.
 */
package cn.zalreria.gmtls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNumericString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Xof;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHAKEDigest;
import org.junit.Test;

public class GmtlsEncodingTest {

    private static byte[] der(Asn1Object o) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        o.toPrimitive().encode(new Asn1OutputStream(out), true);
        return out.toByteArray();
    }

    // 200 octets put the sequence's length in the long form
    @Test
    public void derEncodingsAreBouncyCastles() throws Exception {
        byte[] octets = new byte[200];
        // The single nonzero byte at index 5 makes any misplaced content bytes differ from
        // BouncyCastle's encoding.
        octets[5] = 9;
        // 128 has its high bit set, so DER needs a leading zero byte and the INTEGER has two
        // content bytes, 00 80.
        assertArrayEquals(new DERSequence(new ASN1Encodable[] {new ASN1Integer(128), new DEROctetString(octets)}).getEncoded(),
                der(new OptionalIntegerOctets(128, octets)));
        assertArrayEquals(new DERSequence(new DEROctetString(octets)).getEncoded(), der(new OptionalIntegerOctets(octets)));
        // The space is a legal NumericString character; DerNumericString takes the text as bytes
        // while BouncyCastle takes a String.
        assertArrayEquals(new DERNumericString("0123 45").getEncoded(), der(new DerNumericString("0123 45".getBytes())));
    }

    // read from a stream: through Streams.readAll, the byte[] and the DataInputStream branch
    @Test
    public void encryptedBlobParsesBackWhatItWrites() throws Exception {
        byte[][] blocks = {new byte[16], new byte[16]};
        // One nonzero byte in the second block shows that block order survives the round trip.
        blocks[1][3] = 7;
        EncryptedBlob blob = new EncryptedBlob(1, new EncodedCertificate(new byte[] {1, 2, 3}), CipherParams.fromType(2), blocks);
        // The match is decided by EncryptedBlob's equals, because parse returns a separate
        // instance.
        assertEquals(blob, EncryptedBlob.parse(new ByteArrayInputStream(blob.getEncoded())));
    }

    // digest of segment id 3 padded to the output length, the key and the seed; SHAKE256 stops at 32 bytes
    @Test
    public void prfDerivesTheDigestOfPaddedIdKeyAndSeed() throws Exception {
        byte[] pad = new byte[32], key = new byte[32], seed = new byte[32];
        pad[31] = 3;
        key[0] = 1;
        seed[0] = 2;
        for (Digest digest : new Digest[] {new SHA256Digest(), new SHAKEDigest(256)}) {
            Prf prf = new Prf(new DigestAlgorithm(digest.getAlgorithmName()), 32);
            for (byte[] part : new byte[][] {pad, key, seed}) {
                digest.update(part, 0, part.length);
            }
            byte[] expected = new byte[32];
            // SHAKE256 is an extendable-output function, so its output length of 32 is given here,
            // while SHA-256 always yields exactly 32 bytes.
            if (digest instanceof Xof) {
                ((Xof) digest).doFinal(expected, 0, 32);
            } else {
                digest.doFinal(expected, 0);
            }
            assertArrayEquals(expected, prf.derive(key, seed));
            // A 16-byte key, half the 32 bytes used above, must be rejected for both digests.
            assertThrows(IllegalArgumentException.class, () -> prf.derive(new byte[16], seed));
        }
    }
}
