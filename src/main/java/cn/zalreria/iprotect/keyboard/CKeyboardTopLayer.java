package cn.zalreria.iprotect.keyboard;

import android.content.Context;
import android.view.View;

import cn.zalreria.iprotect.CAttributeSet;

/**
 * The layer over the keyboard's title bar; it only shades the bar in dark mode and lets touches
 * through.
 */
public class CKeyboardTopLayer extends View {

    public CKeyboardTopLayer(Context context) {
        super(context);
    }

    public void setSecure(boolean secure) {
        setFilterTouchesWhenObscured(secure);
    }

    public void onInitialize(CAttributeSet attributes) {
        setBackgroundColor(attributes.isDarkMode ? 0x33000000 : 0);
    }
}
