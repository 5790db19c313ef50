/*
 * Hit area for one key, holding its code, its label and its rectangle.
 */
package cn.zalreria.iprotect;

import android.graphics.Rect;

public class KeyArea {
    public int code;
    public String label;
    public Rect bounds;

    /**
     * Edges arrive in the order left, right, top, bottom, unlike Rect's left, top, right, bottom.
     */
    public KeyArea(int code, String label, int left, int right, int top, int bottom) {
        super();
        this.code = code;
        this.label = label;
        this.bounds = new Rect();
        this.bounds.left = left;
        this.bounds.right = right;
        this.bounds.top = top;
        this.bounds.bottom = bottom;
    }

}
