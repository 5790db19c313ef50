package com.zalreria.fpaas.security.util;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks the compressed key files (*.ckc, gzip) that the security library loads.
 */
public class ZipUtils {

    /**
     * The gunzipped bytes; null or empty input, or input that is not gzip, gives null.
     */
    public static byte[] decompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return ConvertUtils.inputStream2Bytes(new GZIPInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return null;
        }
    }
}
