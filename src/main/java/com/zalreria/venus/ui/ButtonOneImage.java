/*
 * Each constructor lets Button apply its attributes and background first, then replaces a bitmap
 * background with a state list built from it. The pressed image is a new bitmap of the same size,
 * drawn through a colour matrix that lowers red, green and blue by a fixed amount and leaves alpha
 * alone. The swap runs only during construction, so a background set later from code gets no
 * pressed variant.
 */
package com.zalreria.venus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A bitmap background becomes a state list: a darkened copy of the original bitmap while pressed
 * and enabled, and the original bitmap in every other state. Any other background is kept as is.
 */
public class ButtonOneImage extends Button {
    public ButtonOneImage(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        // Must follow super, since only then does getBackground return the background from the XML
        // attributes or style.
        applyStateBackground();
    }

    public ButtonOneImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyStateBackground();
    }

    public ButtonOneImage(final Context context) {
        super(context);
        applyStateBackground();
    }

    private Drawable createDarkenedDrawable(final Bitmap bitmap) {
        final Bitmap darkened = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // 创建颜色矩阵
            ColorMatrix colorMatrix = new ColorMatrix();
            // Each of R, G and B gets -67 added and the result is clamped to 0–255, while alpha
            // passes through unchanged. Example: a pixel (200, 100, 50) becomes (133, 33, 0).
            colorMatrix.set(new float[] {
                1, 0, 0, 0, -67,
                0, 1, 0, 0, -67,
                0, 0, 1, 0, -67,
                0, 0, 0, 1, 0.0f
            });

            // 创建画笔，并应用颜色矩阵
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            // 创建画布，并使用画笔绘制位图
            Canvas canvas = new Canvas(darkened);
            canvas.drawBitmap(bitmap, 0, 0, paint);

        return new BitmapDrawable(darkened);
    }

    private StateListDrawable buildButtonStateDrawable() {
        final StateListDrawable stateDrawable = new StateListDrawable();
        final Drawable normalDrawable = getBackground();
        // Called only when the current background is a BitmapDrawable.
        final Drawable pressedDrawable = createDarkenedDrawable(((BitmapDrawable) getBackground()).getBitmap());

        // The first entry whose states all match wins, so pressed-and-enabled must come before the
        // enabled-only entry, or a press would show the normal image.
        stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        // An empty state set matches every state, including disabled, so it has to stay last.
        stateDrawable.addState(new int[]{}, normalDrawable);

        return stateDrawable;
    }

    private void applyStateBackground() {
        if (getBackground() instanceof BitmapDrawable) {
            setBackgroundDrawable(buildButtonStateDrawable());
        }
    }

}
