/*
 * Draws a one-pixel line along the bottom edge of the text field after its normal drawing, and
 * offers helpers that group text into blocks of four characters and strip the spaces back out.
 * Both init paths create linePaint before calling setColor, which writes into that paint. The
 * attribute path reads only showLine (default true) and always starts the colour at black.
 */
package com.zalreria.venus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalreria.venus.R;

public class EditTextLine extends EditText {
    private Paint linePaint; // 线的画笔
    private int lineColor;
    private boolean showLine; // 是否显示线

    public EditTextLine(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        initLineFromAttributes(context, attributeSet);
    }

    public EditTextLine(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLineFromAttributes(context, attrs);
    }


    public EditTextLine(final Context context) {
        super(context);
        initLine();
    }

    public void initLine() {
        showLine = true;
        linePaint = new Paint();
        lineColor = Color.BLACK;
        setColor(lineColor);
    }

    public void initLineFromAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditView);
        showLine = typedArray.getBoolean(R.styleable.CustomEditView_showLine, true);

        linePaint = new Paint();
        lineColor = Color.BLACK;
        setColor(lineColor);
    }

    /**
     * 格式化文本内容为分块的字符串
     * @param pappername 原字符串
     * @return 带有空格的分块字符串
     */
    public String formatWithSpaces(String pappername) {
        // Appends a space after every complete four-character run: "12345678" gives "1234 5678 "
        // with a trailing space, and "123456" gives "1234 56".
        pappername = pappername.replaceAll("(.{4})", "$1 ");
        return pappername;
    }

    /**
     * 去掉空格的文字
     */
    public String getTextTrimSpace(){
        // Removes every space, so it undoes formatWithSpaces on the field's text.
        String realStr = super.getText().toString().replace(" ","");
        return realStr;
    }


    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The y coordinate is getHeight() - 1, so the line lies on the last pixel row inside the
        // view rather than just below it.
        if (showLine) {
            // 绘制线
            canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, linePaint);
        }
    }

    public void setColor(final int color) {
        this.lineColor = color;
        linePaint.setColor(color);
    }
}
