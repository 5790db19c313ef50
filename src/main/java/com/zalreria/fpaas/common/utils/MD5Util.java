package com.zalreria.fpaas.common.utils;

import com.blankj.utilcode.util.FileUtils;
import com.zalreria.venus.utils.DigestUtils;

import java.io.File;

public class MD5Util {

    /** Lower-case hex MD5 of the file's content, or null when it cannot be read. */
    public static String getFileMD5String(File file) {
        byte[] md5 = FileUtils.getFileMD5(file);
        return md5 == null ? null : new String(DigestUtils.encodeHex(md5));
    }
}
