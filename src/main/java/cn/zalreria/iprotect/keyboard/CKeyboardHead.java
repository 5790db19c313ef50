package cn.zalreria.iprotect.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.zalreria.iprotect.CAttributeSet;
import cn.zalreria.iprotect.CEditText;
import cn.zalreria.iprotect.CKeyboard;
import cn.zalreria.iprotect.R;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.callback.CWebStateCallback;

/**
 * The title bar over the keys. It takes no touches itself: CKeyboard decides what a touch on the
 * header does (the done zone, or passing it on to the activity).
 */
public class CKeyboardHead extends TextView {

    public CKeyboardHead(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.ciprotect_keyboard_title);
    }

    public void setSecure(boolean secure) {
        setFilterTouchesWhenObscured(secure);
    }

    public void onInitialize(CEditText editText, CAttributeSet attributes, CStateCallback callback) {
        setBackgroundColor(attributes.isDarkMode ? 0xFF303134 : 0xFFF1F3F4);
        setTextColor(attributes.isDarkMode ? 0xFFFFFFFF : 0xFF5F6368);
    }

    /** The title bar reports no state of its own. */
    public void setCWebStateCallback(CKeyboard keyboard, CWebStateCallback callback, String id) {
    }

    public void registerCKeyBoardName(CKeyboard keyboard, CWebStateCallback callback) {
    }
}
