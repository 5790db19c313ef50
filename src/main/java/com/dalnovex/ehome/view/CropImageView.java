/*
 * Loads an image from a Uri on a background thread, shows it fitted and centred, and draws a white
 * frame of the set aspect ratio over it. cropRect computes the frame in bitmap pixels. onDraw maps
 * that frame to view coordinates, and getCroppedImage cuts the same rectangle from the full
 * decoded bitmap.
 */
package com.dalnovex.ehome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.xutils.common.util.LogUtil;

import java.io.InputStream;

/**
 * 图片裁剪：shows the image with the largest centred frame of the set aspect ratio and crops to it.
 */
public class CropImageView extends ImageView {
    private int aspectX = 1;
    private int aspectY = 1;
    private Bitmap bitmap;
    private final Paint framePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
    }

    /**
     * Both values must be non-zero, since cropRect divides by them.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    /**
     * Decodes the image off the UI thread and shows it when done.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap decoded = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtil.e("加载图片失败: " + uri, e);
            }
            final Bitmap result = decoded;
            // The bitmap field is written only on the UI thread; a failed decode stores null,
            // which clears the image.
            post(() -> {
                bitmap = result;
                setImageBitmap(result);
            });
        }).start();
    }

    /**
     * The part of the image inside the crop frame, or null while no image is loaded.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = cropRect(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    private Rect cropRect(int w, int h) {
        int cw = w;
        // The long product avoids int overflow. For example, 400x300 at 1:1 gives a height of 400,
        // which is too tall, so the frame becomes 300x300 at left 50, top 0.
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF frame = new RectF(cropRect(bitmap.getWidth(), bitmap.getHeight()));
            // The image matrix maps bitmap pixels into the drawable area, which starts after the
            // padding, so the frame is then offset by it.
            getImageMatrix().mapRect(frame);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }
}
