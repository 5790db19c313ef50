package com.zalreria.fpaas.common.utils;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;

public class FileUtil {

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFile(File file) {
        return FileIOUtils.readFile2BytesByStream(file);
    }

    /** The file's text in the given charset (empty when it cannot be read). */
    public static StringBuilder readFile(String path, String charset) {
        String text = FileIOUtils.readFile2String(path, charset);
        return new StringBuilder(text == null ? "" : text);
    }
}
