/*
 * Robolectric tests of the secure text field (CEditText) and the page bridge (CWebBridge). Each
 * test uses a fresh SM2 key pair, passes its public point in as hex, and decrypts getValue's
 * output with BouncyCastle. The check is that the typed keys followed by the given suffix come
 * back out. Keys are pressed by sending down and up touch events at the centre of a key's laid-out
 * bounds. The helper methods are public static so other tests can type and decrypt the same way.
 */
package cn.zalreria.iprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;

import cn.zalreria.iprotect.plugin.CKbdJniLib;

import org.bouncycastle.asn1.gm.GMNamedCurves;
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

/** The secure field and the page bridge: keys of the secure keyboard type into the engine, values come out encrypted. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardWidgetsTest {

  /**
   * Each label is typed in turn, and keys are laid out again before every one so the bounds used
   * are current. When several keys share a label, the last one in the list is pressed. A label
   * with no key leaves key null and the tap throws.
   */
  public static void tap(CKeyboard keyboard, String... labels) {
    for (String label : labels) {
      keyboard.keyboardView.layoutKeys();
      KeyArea key = null;
      for (KeyArea k : keyboard.keyboardView.keys) if (k.label.equals(label)) key = k;
      long t = SystemClock.uptimeMillis();
      // A down and an up at the same instant and point make one tap.
      keyboard.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.bounds.centerX(), key.bounds.centerY(), 0));
      keyboard.keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, key.bounds.centerX(), key.bounds.centerY(), 0));
    }
  }

  public static AsymmetricCipherKeyPair sm2KeyPair() {
    ECKeyPairGenerator g = new ECKeyPairGenerator();
    g.init(new ECKeyGenerationParameters(new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")), new SecureRandom()));
    return g.generateKeyPair();
  }

  public static String point(AsymmetricCipherKeyPair kp) {
    ECPoint q = ((ECPublicKeyParameters) kp.getPublic()).getQ().normalize();
    // Gives the uncompressed point form: "04" then X and Y, each zero-padded to 64 hex digits (32
    // bytes). For example, an X of 0x1f becomes 62 zeros followed by 1f.
    return String.format("04%064x%064x", q.getAffineXCoord().toBigInteger(), q.getAffineYCoord().toBigInteger());
  }

  public static String decrypt(AsymmetricCipherKeyPair kp, String hex) throws Exception {
    // The C1C3C2 layout must match how the field orders its ciphertext, or the block does not
    // decrypt. The false argument selects decryption.
    SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
    sm2.init(false, kp.getPrivate());
    byte[] c = Hex.decode(hex);
    return new String(sm2.processBlock(c, 0, c.length), StandardCharsets.UTF_8);
  }

  @Test
  public void secureFieldShowsMasksAndGivesTheValueEncrypted() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // not attached: Robolectric's input method manager always reports the system keyboard as just
    // hidden, so focus or a tap would ask for the secure keyboard again and again
    CEditText field = new CEditText(activity);
    CAttributeSet attrs = new CAttributeSet();
    attrs.softkbdType = 2;
    field.initialize(attrs);

    AsymmetricCipherKeyPair kp = sm2KeyPair();
    String point = point(kp);
    // setPublicKey reports whether the point was taken. Without it, getValue below could not
    // produce a ciphertext.
    assertTrue(field.setPublicKey(null, point));

    field.showCKeyboard();
    // The keyboard is shown through posted work, so 300 ms of looper time is run before checking
    // it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertTrue(field.keyboard.isShown());

    tap(field.keyboard, "2", "4", "6", "8");
    assertEquals("****", field.getText().toString());
    assertEquals(4, field.getLength());
    // The plaintext is the typed digits with the given string appended: "2468" + "salt" gives
    // "2468salt".
    assertEquals("2468salt", decrypt(kp, field.getValue("salt")));

    // DELETE removes one character (4 masks become 3) and DONE hides the keyboard.
    tap(field.keyboard, CKbdJniLib.DELETE, CKbdJniLib.DONE);
    assertEquals("***", field.getText().toString());
    assertFalse(field.keyboard.isShown());
  }

  @Test
  public void fieldMeasuredBeforeInitializeGetsAKeyboardThatWatchesOutsideTouches() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CEditText field = new CEditText(activity);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // portrait measurement, no engine yet
    CAttributeSet attrs = new CAttributeSet();
    attrs.outsideClose = true;
    field.initialize(attrs);
    field.showCKeyboard();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    // The flag is set from outsideClose even though the field was measured before initialize gave
    // it its settings.
    assertTrue((field.keyboard.windowParams.flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0);
  }

  @Test
  public void webBridgeKeyboardReportsToThePageAndGivesValuesToIt() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    WebView web = new WebView(activity);
    CWebBridge bridge = new CWebBridge(activity);
    bridge.initialBridge(web);
    assertTrue(bridge.createKeyboard("pin"));
    bridge.setKeyboardType("pin", (short) 2);
    bridge.setStateCallback("pin", "onKbd");
    bridge.showCKeyboard("pin");
    shadowOf(Looper.getMainLooper()).idle();
    // State changes reach the page as a javascript: URL naming the callback, the keyboard name,
    // the event and the current length.
    assertEquals("javascript:onKbd('pin','update',0)", shadowOf(web).getLastLoadedUrl());

    tap(bridge.entries.get("pin").keyboard, "1", "3", "5", "7");
    // The length passed to the page follows the typing: 4 after four taps.
    assertEquals("javascript:onKbd('pin','update',4)", shadowOf(web).getLastLoadedUrl());
    AsymmetricCipherKeyPair kp = sm2KeyPair();
    assertTrue(bridge.setPublicKey("pin", point(kp), null));
    assertEquals("1357t1", decrypt(kp, bridge.getValue("pin", "t1")));
    // the page reads a ciphertext as the return value
    assertTrue(bridge.getCipherText("abc", "0123456789abcdef0123456789abcdef", "", "ECB", "PKCS5Padding").length() > 0);

    // a keyboard made again under the name starts without the old one's state (its key)
    assertTrue(bridge.createKeyboard("pin"));
    // null because the new keyboard under the same name has no public key set.
    assertNull(bridge.getValue("pin", "t2"));
  }
}
