// Something with a binary encoding.
package cn.zalreria.gmtls;

import java.io.IOException;

public interface Encodable {

    byte[] getEncoded() throws IOException;
}
