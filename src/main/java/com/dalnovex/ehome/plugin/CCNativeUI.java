package com.dalnovex.ehome.plugin;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;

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
        return EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, isCompress ? 50 : 100));
    }
}
