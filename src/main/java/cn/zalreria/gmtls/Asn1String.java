// An ASN.1 string type: its value as a Java string.
package cn.zalreria.gmtls;

public interface Asn1String {

    String getString();
}
