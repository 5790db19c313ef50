/*
 * Holds file helpers: an existence test, opening a file through the app's FileProvider with a
 * viewer chosen by the MIME type of its extension, and an unescape for JavaScript-style percent
 * escapes.
 */
package com.dalnovex.ehome.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        // False for null and for paths that name a directory or nothing.
        return path != null && new File(path).isFile();
    }

    /**
     * Opens the file in an app that views its type, through the app's FileProvider. False when the
     * file is outside the provider's paths or no app views it.
     */
    public static boolean openFileByPath(Context context, File file) {
        String name = file.getName();
        // Takes the text after the last dot and lower-cases it, so "Report.PDF" gives "pdf"; a
        // name with no dot yields the whole name, since lastIndexOf returns -1.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, ProviderUtil.getFileProviderName(context), file);
        } catch (IllegalArgumentException e) {
            LogUtil.e("文件不在FileProvider路径中: " + file, e);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // The read grant lets the chosen app open the content URI; NEW_TASK lets a non-Activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.e("没有可以打开该文件的应用", e);
            return false;
        }
    }

    /**
     * JavaScript's unescape: %XX and %uXXXX become their characters, the rest stays.
     */
    public static String unEscape(String src) {
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            // The %u form is tried first: "%u0041" and "%41" both give 'A', while "%u00" and "%G1"
            // stay as typed because their digits fail isHex.
            if (c == '%' && i + 1 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
                sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                i += 6;
            } else if (c == '%' && isHex(src, i + 1, 2)) {
                sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int count) {
        // A range running past the end counts as not hex, which keeps the substring calls in
        // bounds.
        if (from + count > s.length()) {
            return false;
        }
        for (int i = from; i < from + count; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
