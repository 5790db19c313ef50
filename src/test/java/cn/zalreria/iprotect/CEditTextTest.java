package cn.zalreria.iprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;

import cn.zalreria.iprotect.plugin.CKbdJniLib;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The secure field: its secure keyboard opens, keys type into the engine, the field shows masks. */
@RunWith(RobolectricTestRunner.class)
public class CEditTextTest {

  static void tap(CKeyboard keyboard, String... labels) {
    for (String label : labels) {
      keyboard.keyboardView.layoutKeys();
      KeyArea key = null;
      for (KeyArea k : keyboard.keyboardView.keys) if (k.label.equals(label)) key = k;
      long t = SystemClock.uptimeMillis();
      keyboard.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.bounds.centerX(), key.bounds.centerY(), 0));
      keyboard.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, key.bounds.centerX(), key.bounds.centerY(), 0));
    }
  }

  @Test
  public void typedTextIsMaskedAndComesOutEncrypted() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // not attached: Robolectric's input method manager always reports the system keyboard as just
    // hidden, so focus or a tap would ask for the secure keyboard again and again
    CEditText field = new CEditText(activity);
    CAttributeSet attrs = new CAttributeSet();
    attrs.softkbdType = 2;
    field.initialize(attrs);

    X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
    ECKeyPairGenerator g = new ECKeyPairGenerator();
    g.init(new ECKeyGenerationParameters(new ECDomainParameters(p), new SecureRandom()));
    AsymmetricCipherKeyPair kp = g.generateKeyPair();
    ECPoint q = ((ECPublicKeyParameters) kp.getPublic()).getQ().normalize();
    String point = String.format("04%064x%064x", q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger());
    assertTrue(field.setPublicKey(null, point));

    field.showCKeyboard();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertTrue(field.keyboard.isShown());

    tap(field.keyboard, "2", "4", "6", "8");
    assertEquals("****", field.getText().toString());
    assertEquals(4, field.getLength());
    SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
    sm2.init(false, kp.getPrivate());
    byte[] c = Hex.decode(field.getValue("salt"));
    assertEquals("2468salt", new String(sm2.processBlock(c, 0, c.length), StandardCharsets.UTF_8));

    tap(field.keyboard, CKbdJniLib.DELETE, CKbdJniLib.DONE);
    assertEquals("***", field.getText().toString());
    assertFalse(field.keyboard.isShown());
  }
}
