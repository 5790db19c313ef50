/*
 * Touch listener that lets a CEditText handle the touch with its input type temporarily set to
 * TYPE_NULL, then restores the saved type.
 */
package cn.zalreria.iprotect;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;


public class NoSoftInputTouchListener implements View.OnTouchListener {
    public final CEditText editText;

    public NoSoftInputTouchListener(CEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int inType = editText.getInputType();
        editText.setInputType(InputType.TYPE_NULL);
        editText.onTouchEvent(event);
        editText.setInputType(inType);
        // Returning true consumes the event, so the default handling does not process it a second
        // time.
        return true;
    }
}
