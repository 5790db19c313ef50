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
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
