package com.dalnovex.ehome.plugin;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 原生界面插件：图片转base64 (only the members the app calls)
 */
public class CCNativeUI {

    /**
     * Images larger than this (MB) are compressed before they go to the page.
     */
    private static final double COMPRESS_SIZE_MB = 1;

    public static boolean getIsCompress(double fileSizeMB) {
        return fileSizeMB > COMPRESS_SIZE_MB;
    }

    /**
     * The bitmap as a Base64 JPEG (quality 50 when compressed, else 100); null for no bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap, boolean isCompress) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, isCompress ? 50 : 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
