/*
 * Layout listener that dismisses the secure keyboard on every global layout pass in which
 * CKeyboard.isSoftInputShown returns true for this keyboard and view.
 */
package cn.zalreria.iprotect;

import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CKeyboard keyboard;
    public final View view;

    public KeyboardLayoutListener(CKeyboard keyboard, View view) {
        super();
        this.keyboard = keyboard;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (CKeyboard.isSoftInputShown(keyboard, view))
            keyboard.dismiss();
    }

}
