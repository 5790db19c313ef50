/*
 * Builds a vertical PIN pad: a row of circleNum hidden circle cells above a four-row digit pad.
 * Each tap goes to the CKbdJniLib engine for the given keyboard name, and that engine state is
 * shared by every instance with the same name. After a key is applied, onKeyClick shows one circle
 * for each character the engine holds. Keys 0, 1 and 4 use listener classes of their own, and the
 * other enabled keys call onKeyClick directly with the length before the tap.
 */
package cn.zalreria.iprotect.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.zalreria.iprotect.CircleView;
import cn.zalreria.iprotect.PayKeyFourListener;
import cn.zalreria.iprotect.PayKeyOneListener;
import cn.zalreria.iprotect.PayKeyZeroListener;
import cn.zalreria.iprotect.plugin.CKbdJniLib;

/**
 * PIN pad of the pay screen: one circle per digit typed over a digit pad. A digit key passes its
 * digit into the engine state of the keyboard name given.
 */
public class CPayView extends LinearLayout {

    /**
     * Lies outside 0 to 9, so it cannot collide with a digit key.
     */
    public static final int KEY_DELETE = 10;

    public CKbdJniLib jniLib;
    public CircleView[] cells;

    /** mask: the character each place shows, or null for circles. */
    public CPayView(Context context, String name, int circleNum, String mask) {
        super(context);
        setOrientation(VERTICAL);
        // Making the engine clears the text already typed under this name, so a new view starts
        // with every circle hidden.
        jniLib = new CKbdJniLib(name);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout cellRow = new LinearLayout(context);
        cells = new CircleView[circleNum];
        for (int i = 0; i < circleNum; i++) {
            cells[i] = new CircleView(context);
            // Six density units in pixels; for example, a density of 2 gives a radius of 12.
            cells[i].radius = 6 * density;
            cells[i].mask = mask;
            cells[i].setVisibility(View.INVISIBLE);
            // Zero width with weight 1 gives each cell an equal share of the row.
            cellRow.addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        addView(cellRow, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));

        // The entries fill rows of three: 1-2-3, 4-5-6, 7-8-9, then a blank, 0 and delete.
        int[] pad = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, KEY_DELETE};
        LinearLayout row = null;
        for (int i = 0; i < pad.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final int key = pad[i];
            Button b = new Button(context);
            b.setText(key == KEY_DELETE ? CKbdJniLib.DELETE : key < 0 ? "" : String.valueOf(key));
            // Only the -1 slot is disabled, which leaves it as an empty gap left of 0.
            b.setEnabled(key >= 0);
            if (key == 0) {
                b.setOnClickListener(new PayKeyZeroListener(this));
            } else if (key == 1) {
                b.setOnClickListener(new PayKeyOneListener(this));
            } else if (key == 4) {
                b.setOnClickListener(new PayKeyFourListener(this));
            } else {
                b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKeyClick(key, jniLib.getPlaitextLen());
                    }
                });
            }
            row.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * A key of the pad; len is the length before it. Digits stop when every circle is filled.
     */
    public void onKeyClick(int key, short len) {
        // Delete is always passed on, even when no characters are held.
        if (key == KEY_DELETE) {
            jniLib.deleteLast();
        } else if (len < cells.length) {
            jniLib.inputDigit(key);
        }
        // Reads the length again because the engine may have refused the digit at its own max
        // length.
        int n = jniLib.getPlaitextLen();
        for (int i = 0; i < cells.length; i++) {
            cells[i].setVisibility(i < n ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
