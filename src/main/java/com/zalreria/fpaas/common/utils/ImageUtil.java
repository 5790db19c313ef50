package com.zalreria.fpaas.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.Utils;

public class ImageUtil {

    /** Decodes a bitmap resource of the application. */
    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(Utils.getApp().getResources(), resId);
    }
}
