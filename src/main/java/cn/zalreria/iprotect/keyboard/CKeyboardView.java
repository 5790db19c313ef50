/*
 * Draws a secure keyboard's keys and hit-tests them, leaving what each key does to the native
 * CKbdJniLib engine. onInitialize must run first: until it creates the engine, drawing shows only
 * the background and touches go to the plain View handling. Each draw and each hit test asks the
 * engine for its current rows and labels, so a page change shows on the next invalidate. A
 * released key is sent on as a row and column. A text result is reported to the edit text and the
 * web callback; a done result finishes input or dismisses the owning CKeyboard, unless the state
 * callback refuses.
 */
package cn.zalreria.iprotect.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.zalreria.iprotect.CAttributeSet;
import cn.zalreria.iprotect.CEditText;
import cn.zalreria.iprotect.CKeyboard;
import cn.zalreria.iprotect.KeyArea;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.plugin.CKbdJniLib;

import java.util.ArrayList;
import java.util.List;

/**
 * The key grid of the secure keyboard. It draws the keys of the engine's current page and passes
 * the position of a tapped key into CKbdJniLib, which does the input itself.
 */
public class CKeyboardView extends View {

    public CKbdJniLib jniLib;
    public CEditText editText;
    public CStateCallback stateCallback;
    public CKeyboard keyboard;
    public CWebStateCallback webCallback;
    public String webId;
    public boolean darkMode;
    public final List<KeyArea> keys = new ArrayList<KeyArea>();
    /**
     * The key under the finger since ACTION_DOWN, highlighted in onDraw by matching code; null
     * while nothing is held.
     */
    public KeyArea pressed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CKeyboardView(Context context) {
        super(context);
    }

    /** Touches are ignored while another window covers this one. */
    public void setSecure(boolean secure) {
        setFilterTouchesWhenObscured(secure);
    }

    public void onInitialize(CEditText editText, CAttributeSet attributes, CStateCallback callback) {
        // Each call replaces the engine with a new one for the keyboard named in the attributes.
        this.jniLib = new CKbdJniLib(attributes.name);
        this.editText = editText;
        this.stateCallback = callback;
        this.darkMode = attributes.isDarkMode;
        setBackgroundColor(darkMode ? 0xFF202124 : 0xFFD1D5DB);
    }

    public void setCWebStateCallback(CKeyboard keyboard, CWebStateCallback callback, String id) {
        this.keyboard = keyboard;
        this.webCallback = callback;
        this.webId = id;
    }

    /**
     * Unlike setCWebStateCallback, this leaves webId as it was.
     */
    public void registerCKeyBoardName(CKeyboard keyboard, CWebStateCallback callback) {
        this.keyboard = keyboard;
        this.webCallback = callback;
    }

    /** Hit boxes of the current page: equal rows, equal keys in a row; code = row * 100 + column. */
    public void layoutKeys() {
        keys.clear();
        int rows = jniLib.getKeyRows();
        for (int r = 0; r < rows; r++) {
            int n = jniLib.getRowLength(r);
            for (int c = 0; c < n; c++) {
                // Integer division covers the width exactly: with a width of 1000 and three keys
                // the x ranges are 0-333, 333-666 and 666-1000. Row 2, column 5 gets code 205,
                // which onKey splits back into 2 and 5 while a row has fewer than 100 keys.
                keys.add(new KeyArea(r * 100 + c, jniLib.getKeyLabel(r, c), getWidth() * c / n, getWidth() * (c + 1) / n,
                        getHeight() * r / rows, getHeight() * (r + 1) / rows));
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (jniLib == null) {
            return;
        }
        // Laid out on every draw so the keys follow the engine's current page and the view's
        // current size.
        layoutKeys();
        paint.setTextAlign(Paint.Align.CENTER);
        for (KeyArea k : keys) {
            paint.setColor(pressed != null && pressed.code == k.code ? 0xFF9AA0A6 : (darkMode ? 0xFF3C4043 : 0xFFFFFFFF));
            RectF r = new RectF(k.bounds);
            // The inset leaves a gap between neighbouring keys.
            r.inset(4, 4);
            canvas.drawRoundRect(r, 8, 8, paint);
            paint.setColor(darkMode ? 0xFFFFFFFF : 0xFF000000);
            paint.setTextSize(Math.min(r.height(), r.width()) * 0.45f);
            // Subtracting half of descent plus ascent centres the text vertically on the key.
            canvas.drawText(k.label, r.centerX(), r.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (jniLib == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = find(event.getX(), event.getY());
                CKeyboard owner = owner();
                // Vibrates only when a key was hit and the owning CKeyboard has a vibrator.
                if (pressed != null && owner != null && owner.vibrator != null) {
                    owner.vibrator.vibrate(20);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The key under the finger at release is the one sent, not the one pressed:
                // sliding onto another key enters that key, and releasing outside every key enters
                // nothing.
                KeyArea key = find(event.getX(), event.getY());
                pressed = null;
                invalidate();
                if (key != null) {
                    onKey(key.code);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                invalidate();
                return true;
        }
        // Moves and any other actions are consumed without effect.
        return true;
    }

    private KeyArea find(float x, float y) {
        // Laid out again so the hit test uses the current page even when no draw has happened
        // since it changed.
        layoutKeys();
        for (KeyArea k : keys) {
            if (k.bounds.contains((int) x, (int) y)) {
                return k;
            }
        }
        return null;
    }

    private void onKey(int code) {
        int result = jniLib.pressKey(code / 100, code % 100);
        if (result == CKbdJniLib.KEY_TEXT) {
            // Only the length of the entered text is passed on here.
            int len = jniLib.getPlaitextLen();
            if (editText != null) {
                editText.updateContent(len);
            }
            if (webCallback != null) {
                webCallback.state(webId, jniLib.kbd_name, "update", len);
            }
        } else if (result == CKbdJniLib.KEY_DONE) {
            // the state callback can keep the keyboard open, as with CKeyboard's done zone
            if (stateCallback != null && !stateCallback.onFinish()) {
                return;
            }
            // With an edit text attached, finishing is left to it; otherwise the owning keyboard
            // is dismissed, and nothing happens when there is neither.
            if (editText != null) {
                editText.onFinishInput();
            } else if (owner() != null) {
                owner().dismiss();
            }
        }
    }

    private CKeyboard owner() {
        if (keyboard != null) {
            return keyboard;
        }
        // Without an assigned keyboard, the nearest CKeyboard among the ancestors is used; the
        // result is null when the view is not inside one.
        ViewParent p = getParent();
        while (p != null && !(p instanceof CKeyboard)) {
            p = p.getParent();
        }
        return (CKeyboard) p;
    }
}
