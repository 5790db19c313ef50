/*
 * Maps file names, bare extensions and URLs to MIME type strings through the platform MimeTypeMap
 * singleton. The two-argument getMimeType sends either kind of input to getMimeTypeFromExtension,
 * which adds a fixed fallback table for web and font extensions. The one-argument getMimeType
 * queries the platform map directly and so skips that table.
 */
package com.zalreria.fpaas.common.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeUtil {

    private MimeTypeUtil() {

    }

    /**
     * Takes the text after the last dot, so "a.tar.gz" looks up "gz". An unrecognised extension
     * gives the map's null, and only a name with no dot gets the generic binary type.
     */
    public static String getMimeType(String filename) {
        String dotExt;
        int lastDot = filename.lastIndexOf(".");
        if (lastDot != -1) {
            dotExt = filename.substring(lastDot + 1);
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(dotExt);
        } else {
            return "application/octet-stream";
        }
    }

    public static String getMimeTypeFromExtension(String dotExt) {
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        String mimeType = singleton.getMimeTypeFromExtension(dotExt);
        if (mimeType != null) {
            return mimeType;
        }
        // Reached only when the platform map has no entry. Comparisons ignore case, and an
        // extension outside this list returns null.
        if (dotExt.equalsIgnoreCase("js")) {
            return "application/x-javascript";
        } else if (dotExt.equalsIgnoreCase("css")) {
            return "text/css";
        } else if (dotExt.equalsIgnoreCase("eot")) {
            return "application/vnd.ms-fontobject";
        } else if (dotExt.equalsIgnoreCase("svg")) {
            return "image/svg+xml";
        } else if (dotExt.equalsIgnoreCase("ttf")) {
            return "application/x-font-ttf";
        } else if (dotExt.equalsIgnoreCase("woff")) {
            return "application/font-woff";
        } else if (dotExt.equalsIgnoreCase("otf")) {
            return "application/x-font-opentype";
        } else if (dotExt.equalsIgnoreCase("htm")) {
            return "text/html";
        } else if (dotExt.equalsIgnoreCase("html")) {
            return "text/html";
        }
        return mimeType;
    }

    public static String getMimeType(String str, boolean isExtension) {
        if (isExtension) {
            return getMimeTypeFromExtension(str);
        } else {
            return getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(str));
        }
    }
}
