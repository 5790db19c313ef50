/*
 * A FrameLayout with only the XML inflation constructor and no behaviour of its own.
 */
package com.dalnovex.ehome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 裁剪区域容器（ClipImageActivity hides it and shows CropImageView）
 */
public class ClipViewLayout extends FrameLayout {

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
