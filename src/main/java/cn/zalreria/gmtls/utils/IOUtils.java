/*
 * Reads the stream to its end in 1024-byte chunks and returns every byte read as one array; the
 * stream is left open.
 */
package cn.zalreria.gmtls.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

  public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
    int len;
    int size = 1024;
    byte[] buf;

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    buf = new byte[size];
    while ((len = is.read(buf, 0, size)) != -1)
      bos.write(buf, 0, len);
    buf = bos.toByteArray();
    return buf;
  }
}
