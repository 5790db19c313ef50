package com.zalreria.fpaas.common.utils;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;

public class FileUtil {

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            LogUtil.e("readFile " + file + ": " + e);
            return null;
        }
    }

    /** The file's text in the given charset (empty when it cannot be read). */
    public static StringBuilder readFile(String path, String charset) {
        StringBuilder text = new StringBuilder();
        byte[] data = readFile(new File(path));
        if (data != null) {
            try {
                text.append(new String(data, charset));
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("readFile " + path + ": " + e);
            }
        }
        return text;
    }
}
