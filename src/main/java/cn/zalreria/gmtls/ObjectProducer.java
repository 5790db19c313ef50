/*
 * Declares a single callback that yields an ASN.1 primitive and may fail with IOException.
 */
package cn.zalreria.gmtls;

import java.io.IOException;

public interface ObjectProducer {

    Asn1Primitive produce() throws IOException;

}
