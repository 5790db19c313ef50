/*
 * Holds the raw bytes of an ASN.1 NumericString and encodes them as a primitive value that is
 * never constructed. The bytes are kept as given and turned into text through
 * Strings.fromByteArray for both getString and toString, while equality and hashing go by byte
 * content.
 */
package cn.zalreria.gmtls;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.util.Strings;

public class DerNumericString extends Asn1Primitive implements Asn1String {
   public final byte[] value;

   public DerNumericString(byte[] value) {
      this.value = value;
   }

   @Override
   public String getString() {
      return Strings.fromByteArray(this.value);
   }

   @Override
   public void encode(Asn1OutputStream out, boolean withTag) throws IOException {
      // tag 18: NumericString
      out.writeEncoded(withTag, 18, this.value);
   }

   @Override
   public int hashCode() {
      return ByteUtils.hashCode(this.value);
   }

   @Override
   public boolean asn1Equals(Asn1Primitive asn1Primitive) {
      if (!(asn1Primitive instanceof DerNumericString)) {
         return false;
      } else {
         DerNumericString other = (DerNumericString) asn1Primitive;
         return Arrays.equals(this.value, other.value);
      }
   }

   @Override
   public int encodedLength() {
      // One tag byte, plus the bytes StreamUtil counts for the length field of a body this long,
      // plus the content bytes themselves.
      return 1 + StreamUtil.calculateBodyLength(this.value.length) + this.value.length;
   }

   @Override
   public String toString() {
      return Strings.fromByteArray(this.value);
   }

   @Override
   public boolean isConstructed() {
      return false;
   }
}
