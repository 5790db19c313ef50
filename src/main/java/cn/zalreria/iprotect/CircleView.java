/*
 * Custom view that draws one placeholder centred in its bounds: a filled circle of the given
 * radius and colour, or the mask text instead when mask is set.
 */
package cn.zalreria.iprotect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CircleView extends View {

    //半径
    public float radius = 0.f;
    //颜色
    public int color = Color.BLACK;
    //掩码字符，为空时画圆
    public String mask = null;

    public CircleView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cy = getHeight() / 2;
        int cx = getWidth() / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);

        paint.setColor(color);
        if (mask != null) {
            // Text size is four times the radius, so radius 5 gives 20. Subtracting half of
            // descent plus ascent (ascent is negative) centres the glyphs vertically on cy instead
            // of placing the baseline there.
            paint.setTextSize(radius * 4);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mask, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            return;
        }
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
