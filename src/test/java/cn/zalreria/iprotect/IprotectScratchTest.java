package cn.zalreria.iprotect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.zalreria.iprotect.keyboard.CKeyboardView;
import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKeyBoard;
import cn.zalreria.iprotect.view.CKeyBoardSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IprotectScratchTest {
  @Test
  public void scratch() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    CKeyBoard kb = new CKeyBoard(a, "K1");
    CEditTextAttrSet at = new CEditTextAttrSet();
    at.outsideClose = true;
    kb.initCSoftKeyBoard(at);
    CKeyBoardSet set = new CKeyBoardSet(a);
    set.onInitialize(at);
    final StringBuilder log = new StringBuilder();
    set.showCKeyBoardSet((id, len, deg) -> log.append(id + ":" + len + deg + ";"), () -> { log.append("fin;"); return true; });
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(set.isShowing());
    CKeyboardView kv = set.keyboardView;
    System.out.println("size " + kv.getWidth() + "x" + kv.getHeight() + " log " + log);
    kv.layoutKeys();
    for (KeyArea k : kv.keys) System.out.print(k.label + "@" + k.bounds + " ");
    System.out.println();
    tap(kv, "123");
    tap(kv, "1"); tap(kv, "2");
    System.out.println("log " + log + " len " + kb.getLength() + " measure " + kb.getMeasureValue());
    assertEquals(2, kb.getLength());
    tap(kv, "完成");
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("log " + log + " showing " + set.isShowing());
  }

  static void tap(CKeyboardView kv, String label) {
    kv.layoutKeys();
    for (KeyArea k : kv.keys) {
      if (k.label.equals(label)) {
        long t = SystemClock.uptimeMillis();
        kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, k.bounds.centerX(), k.bounds.centerY(), 0));
        kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, k.bounds.centerX(), k.bounds.centerY(), 0));
        return;
      }
    }
    fail("no key " + label);
  }
}
