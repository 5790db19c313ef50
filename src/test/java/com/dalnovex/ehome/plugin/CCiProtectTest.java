/*
 * Tests the CCiProtect secure keyboard plugin as an H5 page uses it: each call goes through the
 * page's plugin manager, the main looper is idled, and the reply is popped from the page's message
 * queue. The status field records whether the reply came through the success or the error
 * callback. Typing reaches into the plugin's kbdJSONArray by reflection to find each keyboard's
 * CKeyBoardSet and taps its keys. Events sent to the page are read from the WebView's last loaded
 * URL. Values are checked by decrypting them with SM2 or RSA keys the test supplies, and the pay
 * keyboard is driven through CKbdForPayActivity and the result it returns.
 */
package com.dalnovex.ehome.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.zalreria.iprotect.KeyboardWidgetsTest.decrypt;
import static cn.zalreria.iprotect.KeyboardWidgetsTest.point;
import static cn.zalreria.iprotect.KeyboardWidgetsTest.sm2KeyPair;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import cn.zalreria.iprotect.CircleView;
import cn.zalreria.iprotect.KeyboardWidgetsTest;
import cn.zalreria.iprotect.plugin.CKbdForPayActivity;
import cn.zalreria.iprotect.view.CKeyBoardSet;

import com.zalreria.fpaas.h5container.R;
import com.zalreria.fpaas.h5container.H5ContainerTest;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.view.CCWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CCiProtect as a page calls it: cordova.exec(ok, err, "CCiProtect", action, [args]). */
@RunWith(RobolectricTestRunner.class)
public class CCiProtectTest {
  private H5Activity activity;
  private CordovaWebView appView;
  private NativeToJsMessageQueue queue;
  private CCiProtect plugin;
  /**
   * Holds 'S' or 'F', set by reply for the most recent message it popped.
   */
  private char status;

  @Before
  public void setUp() throws Exception {
    Bundle bundle = new Bundle();
    bundle.putString("url", "about:blank");
    activity = Robolectric.buildActivity(H5Activity.class,
        new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("h5Bundle", bundle)).setup().get();
    appView = ((CCWebView) activity.findViewById(R.id.h5WebView)).getCordovaWebView();
    queue = H5ContainerTest.replies(activity);
    // The plugin must answer a dummy call with 0 before any test uses it.
    assertEquals(0, exec("dummy", "{}").getInt("ErrorCode"));
    plugin = (CCiProtect) appView.getPluginManager().getPlugin("CCiProtect");
  }

  /**
   * Reads a private field by reflection; c must be the declaring class, because getDeclaredField
   * does not search superclasses.
   */
  private static Object field(Object o, Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Runs an action and returns the reply's JSON; status is 'S' (success callback) or 'F' (error callback). */
  private JSONObject exec(String action, String args) throws Exception {
    appView.getPluginManager().exec("CCiProtect", action, "cb", "[" + args + "]");
    // Idling lets actions that answer on the UI thread post their reply before it is popped; reply
    // throws if nothing was queued.
    shadowOf(Looper.getMainLooper()).idle();
    return reply();
  }

  private JSONObject reply() throws Exception {
    String m = queue.popAndEncode(false);
    // The character after the first space of the encoded message is taken as the callback status.
    status = m.charAt(m.indexOf(' ') + 1);
    return new JSONObject(m.substring(m.indexOf('{')));
  }

  private String lastEvent() {
    // Events the plugin sends to the page show up as the WebView's last loaded URL, so they are
    // checked as strings.
    return shadowOf((WebView) appView.getView()).getLastLoadedUrl();
  }

  private CKeyBoardSet keyboardSet(String id) throws Exception {
    // Each entry pairs a keyboard's name, under KEYBOARD_NAME, with its widget, under
    // KEYBOARD_SET.
    JSONArray kbds = (JSONArray) field(plugin, CCiProtect.class, "kbdJSONArray");
    for (int i = 0; i < kbds.length(); i++) {
      if (kbds.getJSONObject(i).getString("KEYBOARD_NAME").equals(id)) {
        return (CKeyBoardSet) kbds.getJSONObject(i).get("KEYBOARD_SET");
      }
    }
    // No keyboard with that name exists yet, for example before any setProperty or showKeyboard
    // for it.
    throw new AssertionError(id);
  }

  private void tap(String id, String digits) throws Exception {
    // split("") turns "123" into the keys 1, 2 and 3, tapped in order.
    KeyboardWidgetsTest.tap(keyboardSet(id), digits.split(""));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Shows the keyboard as a digit pad, types, hides it. */
  private void type(String id, String digits) throws Exception {
    // The type is set before the keyboard is shown, so the keys tapped next are the ones shown.
    exec("setProperty", "{id:'" + id + "',property:'KEYBOARD_TYPE',value:2}");
    exec("showKeyboard", "{id:'" + id + "'}");
    tap(id, digits);
    exec("hideKeyboard", "{id:'" + id + "'}");
  }

  private static String eccKey(String id, AsymmetricCipherKeyPair kp) {
    String point = point(kp);
    // The point hex is split as two leading characters, then 64 characters of X (indices 2 to 65)
    // and the rest as Y.
    return "{id:'" + id + "',eccX:'" + point.substring(2, 66) + "',eccY:'" + point.substring(66) + "'}";
  }

  @Test
  public void showTypeVerifyGetValueAndClear() throws Exception {
    // Minimum length 6: verify gives -1 after three digits and 0 after six.
    exec("setProperty", "{id:'KeyboardID1',property:'KEYBOARD_MINLENGTH',value:6}");
    exec("setProperty", "{id:'KeyboardID1',property:'KEYBOARD_TYPE',value:2}");
    assertEquals(0, exec("showKeyboard", "{id:'KeyboardID1'}").getInt("ErrorCode"));
    assertTrue(keyboardSet("KeyboardID1").isShowing());
    // Showing the keyboard must send a keyboardheight event whose height is not 0.
    assertTrue(lastEvent(), lastEvent().contains("'keyboardheight', {height:'") && !lastEvent().contains("height:'0'"));

    tap("KeyboardID1", "123");
    assertTrue(lastEvent(), lastEvent().contains("'passwordchanged'") && lastEvent().contains("length:'3'"));
    assertEquals(-1, exec("verify", "{id:'KeyboardID1'}").getInt("Value"));
    // With three digits typed and no public key set yet, getValue answers ErrorCode 121 instead of
    // a value.
    assertEquals(121, exec("getValue", "{id:'KeyboardID1',timestamp:'1765950000'}").getInt("ErrorCode"));
    tap("KeyboardID1", "456");
    assertEquals(0, exec("verify", "{id:'KeyboardID1'}").getInt("Value"));

    AsymmetricCipherKeyPair sm2 = sm2KeyPair();
    exec("publicKeyECC", eccKey("KeyboardID1", sm2));
    JSONObject r = exec("getValue", "{id:'KeyboardID1',timestamp:'1765950000'}");
    assertEquals(0, r.getInt("ErrorCode"));
    // The plaintext is the typed digits followed by the timestamp: 123456 then 1765950000.
    assertEquals("1234561765950000", decrypt(sm2, r.getString("Value")));

    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    KeyPair rsa = g.generateKeyPair();
    // The modulus is passed to the plugin as hex.
    String modulus = ((java.security.interfaces.RSAPublicKey) rsa.getPublic()).getModulus().toString(16);
    exec("publicModulus", "{id:'KeyboardID1',modulus:'" + modulus + "'}");
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
    String value = exec("getValue", "{id:'KeyboardID1',timestamp:'42'}").getString("Value");
    // The RSA value is hex and PKCS#1 padded, and it again decrypts to the digits and the
    // timestamp: 123456 then 42.
    assertEquals("12345642", new String(cipher.doFinal(Hex.decode(value)), StandardCharsets.UTF_8));

    assertEquals(0, exec("clear", "{id:'KeyboardID1'}").getInt("ErrorCode"));
    // clear sends a length of 0, and verify then fails again.
    assertTrue(lastEvent(), lastEvent().contains("length:'0'"));
    assertEquals(-1, exec("verify", "{id:'KeyboardID1'}").getInt("Value"));
  }

  /** A call made before an earlier show or dummy has answered on the UI thread gets its own reply, and so does the earlier one. */
  @Test
  public void callsMadeBeforeAShowAnswersGetTheirOwnReplies() throws Exception {
    // All three calls are made on a background thread before the main looper runs, so the show and
    // dummy answers are still pending when the next call arrives.
    Thread bridge = new Thread(() -> { // the page's calls come on the bridge's thread
      appView.getPluginManager().exec("CCiProtect", "showKeyboard", "show", "[{id:'KeyboardID1'}]");
      appView.getPluginManager().exec("CCiProtect", "dummy", "dummy", "[{}]");
      appView.getPluginManager().exec("CCiProtect", "verify", "verify", "[{id:'KeyboardID1'}]");
    });
    bridge.start();
    bridge.join();
    shadowOf(Looper.getMainLooper()).idle();
    // After one idle all three replies must be queued; they are joined so that each callback id
    // can be counted.
    String replies = queue.popAndEncode(false) + queue.popAndEncode(false) + queue.popAndEncode(false);
    for (String call : new String[]{"show", "dummy", "verify"}) {
      // The limit -1 keeps trailing empty parts, so the part count minus one is exactly how often
      // " show " and the others occur.
      assertEquals(replies, 1, replies.split(" " + call + " ", -1).length - 1);
    }
  }

  @Test
  public void passwordIsEqualComparesInputs() throws Exception {
    type("KeyboardID2", "135790");
    type("KeyboardID3", "135790");
    // Both keyboards hold the same six digits, so they compare as equal.
    assertTrue(exec("passwordIsEqual", "{id1:'KeyboardID2',id2:'KeyboardID3'}").getBoolean("Value"));
    type("KeyboardID3", "1");
    // After KeyboardID3 is typed again with just 1, the inputs differ.
    assertFalse(exec("passwordIsEqual", "{id1:'KeyboardID2',id2:'KeyboardID3'}").getBoolean("Value"));
  }

  @Test
  public void payKeyboardChecksPayInfoAndReportsTheScreensResult() throws Exception {
    String payInfo = "{PayeeType:'0',TransPrice:'12.50',PayeeAcNo:'6222000011112222',PayeeName:'Li',BankName:'Bank',PayeeCost:'0.50'}";
    // This payInfo has a one-decimal price, a one-digit account and fewer payee fields than the
    // accepted one.
    JSONObject bad = exec("showPayKeyboard", "{id:'KeyboardID5',params:{},payInfo:{PayeeType:'0',TransPrice:'12.5',PayeeAcNo:'1'}}");
    assertEquals(1, bad.getInt("ErrorCode"));
    // The rejection comes through the error callback.
    assertEquals('F', status);

    AsymmetricCipherKeyPair sm2 = sm2KeyPair();
    exec("publicKeyECC", eccKey("KeyboardID5", sm2));
    // Called without exec, because the final reply comes only after the pay screen returns.
    appView.getPluginManager().exec("CCiProtect", "showPayKeyboard", "pay", "[{id:'KeyboardID5',params:{},payInfo:" + payInfo + "}]");
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(CKbdForPayActivity.class.getName(), started.getComponent().getClassName());
    CKbdForPayActivity pay = Robolectric.buildActivity(CKbdForPayActivity.class, started).setup().get();
    // Six digits are tapped by their button labels and then confirm, which must finish the screen.
    for (char c : "860417".toCharArray()) click(pay, String.valueOf(c));
    click(pay, pay.getString(cn.zalreria.iprotect.R.string.ciprotect_confirm));
    assertTrue(pay.isFinishing());
    queue.popAndEncode(false); // the kept callback
    // Only the result code is delivered, with no data, and the plugin then answers 110.
    shadowOf(activity).receiveResult(started, shadowOf(pay).getResultCode(), null);
    assertEquals(110, reply().getInt("ErrorCode"));
    // Under the same SM2 key, getPayValue decrypts to the six digits followed by the id passed,
    // 99.
    assertEquals("860417" + "99", decrypt(sm2, exec("getPayValue", "{id:'99'}").getString("Value")));

    // back on the pay screen (RESULT_CANCELED) reaches the page as Cancel, not as NoError
    appView.getPluginManager().exec("CCiProtect", "showPayKeyboard", "pay", "[{id:'KeyboardID5',params:{},payInfo:" + payInfo + "}]");
    shadowOf(Looper.getMainLooper()).idle();
    queue.popAndEncode(false);
    // The result is delivered as RESULT_CANCELED straight away, without building the screen.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    assertEquals(3, reply().getInt("ErrorCode"));
  }

  @Test
  public void vibratorSetByPropertyReachesTheKeyboardShown() throws Exception {
    exec("setProperty", "{id:'KeyboardID4',property:'KEYBOARD_VIBRATOR',value:true}");
    type("KeyboardID4", "7");
    // With KEYBOARD_VIBRATOR true, a key press vibrates for 20 ms, as the shadow vibrator records.
    assertEquals(20, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
  }

  /**
   * A payInfo that showPayKeyboard accepts, shared by the pay screen tests.
   */
  private static final String PAY_INFO = "{PayeeType:'2',TransPrice:'3.00',PayeeAcNo:'6222000011113333'}";

  /** Opens the pay screen with the params given, as the page does. */
  private CKbdForPayActivity payScreen(String params) throws Exception {
    appView.getPluginManager().exec("CCiProtect", "showPayKeyboard", "pay", "[{id:'KeyboardID5',params:" + params + ",payInfo:" + PAY_INFO + "}]");
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(activity).getNextStartedActivity();
    // A null intent means the params kept the pay screen from opening.
    assertTrue("the pay screen opens", started != null);
    return Robolectric.buildActivity(CKbdForPayActivity.class, started).setup().get();
  }

  @Test
  public void payScreenShowsThePlacesAndMaskOfItsParams() throws Exception {
    CKbdForPayActivity pay = payScreen("{KEYBOARD_MAXLENGTH:8,keyboard_mask_char:'#'}");
    // Nine digits are tapped against a maximum of 8, yet there must be exactly 8 cells, each
    // visible and masked with #.
    for (char c : "123456789".toCharArray()) click(pay, String.valueOf(c));
    assertEquals(8, pay.payView.cells.length);
    for (CircleView cell : pay.payView.cells) {
      assertEquals(View.VISIBLE, cell.getVisibility());
      assertEquals("#", cell.mask);
    }
  }

  @Test
  public void emptyParamsOpenThePayScreen() throws Exception {
    // Params given as an empty string instead of an object must still open the screen, and it must
    // stay open.
    assertFalse(payScreen("''").isFinishing());
  }

  private static void click(Activity a, String text) {
    // The search starts at the decor view so buttons anywhere in the window are found; the assert
    // fails naming the text if none matched.
    ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
    assertTrue(text, find(root, text));
  }

  private static boolean find(View v, String text) {
    if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
      // Clicks the first Button in depth-first order whose text matches, returning performClick's
      // result, which is true only when a click listener ran.
      return v.performClick();
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        if (find(((ViewGroup) v).getChildAt(i), text)) return true;
      }
    }
    return false;
  }
}
