/*
 * Renders the UI widgets with Robolectric's native graphics so that drawing produces real pixels.
 * Dialogs from CustomDialogUtils are fetched via ShadowDialog.getLatestDialog and checked for
 * width, labels, visibility and cancelability. ButtonOneImage's pressed look and EditTextLine's
 * underline are checked by reading pixels. AppUtils and DeviceUtils are checked against the app's
 * version and a shadowed Wi-Fi MAC address.
 */
package com.zalreria.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import com.zalreria.venus.ui.ButtonOneImage;
import com.zalreria.venus.ui.EditTextLine;
import com.zalreria.venus.utils.AppUtils;
import com.zalreria.venus.utils.CustomDialogUtils;
import com.zalreria.venus.utils.DeviceUtils;
import com.zalreria.view.CustomProgressDialog;
import com.zalreria.view.CustomProgressDialogWebView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VenusWidgetsTest {

  @Test
  public void dialogsShowTheirButtonsAndReport() {
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    int width = a.getWindowManager().getDefaultDisplay().getWidth();
    List<Object> reported = new ArrayList<>();
    CustomDialogUtils.alertDialogWithCheckbox(a, "标题", "请阅读", "不再提示", "同意", "不同意",
        v -> reported.add(v.getTag()), v -> reported.add("cancel"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog width is 90 percent of the display width, truncated; a display 320 wide gives
    // 288.
    assertEquals((int) (width * 0.9), dialog.getWindow().getAttributes().width);
    assertEquals("同意", ((TextView) dialog.findViewById(R.id.btnleft)).getText().toString());
    assertEquals("不同意", ((TextView) dialog.findViewById(R.id.btnright)).getText().toString());
    assertEquals("不再提示", ((TextView) dialog.findViewById(R.id.dialog_checkbox_text)).getText().toString());
    assertEquals(View.GONE, dialog.findViewById(R.id.btncenter).getVisibility());
    ((CheckBox) dialog.findViewById(R.id.dialog_checkbox)).setChecked(true);
    // A confirm click dismisses the dialog and reports true because the box was checked first.
    dialog.findViewById(R.id.btnleft).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(List.of(true), reported);

    // The one-message alert shows only the centre button, hides the checkbox bar and cannot be
    // cancelled.
    CustomDialogUtils.alertDialog(a, "短消息", v -> reported.add("ok"));
    dialog = ShadowDialog.getLatestDialog();
    assertEquals(View.GONE, dialog.findViewById(R.id.btnleft).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.dialog_checkbox_bar).getVisibility());
    assertFalse(shadowOf(dialog).isCancelable());
    dialog.findViewById(R.id.btncenter).performClick();
    // Index 1, because the first dialog already added true.
    assertEquals("ok", reported.get(1));

    // An empty message hides the prompt; the dialog is half the display width by integer division,
    // so 320 gives 160.
    CustomProgressDialog progress = CustomDialogUtils.createProgressDialog(a, "");
    progress.show();
    assertEquals(width / 2, progress.getWindow().getAttributes().width);
    assertEquals(View.GONE, progress.findViewById(R.id.prompt).getVisibility());
    assertFalse(shadowOf(progress).isCancelable());
    progress.setMessage("加载中");
    assertEquals("加载中", ((TextView) progress.findViewById(R.id.prompt)).getText().toString());
    // The web-view variant follows the same empty-message and non-cancelable rules.
    CustomProgressDialogWebView web = CustomDialogUtils.createProgressDialog4Webview(a, "");
    web.show();
    assertEquals(View.GONE, web.findViewById(R.id.prompt).getVisibility());
    assertFalse(shadowOf(web).isCancelable());
  }

  @Test
  public void widgetsAndDeviceInfo() {
    Application app = RuntimeEnvironment.getApplication();
    Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
    // The background is a mipmap bitmap, so ButtonOneImage can supply a darker bitmap for the
    // pressed state.
    ButtonOneImage button = new ButtonOneImage(ctx, Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.background, "@mipmap/ic_title_brush").build());
    Bitmap normal = ((BitmapDrawable) button.getBackground().getCurrent()).getBitmap();
    button.setPressed(true);
    Bitmap pressed = ((BitmapDrawable) button.getBackground().getCurrent()).getBitmap();
    int x = 0, y = 0;
    // Scans row by row, wrapping x to 0 and moving down a row, for the first fully opaque pixel
    // whose red is at least 67, so that subtracting 67 cannot go below zero.
    while (Color.alpha(normal.getPixel(x, y)) != 255 || Color.red(normal.getPixel(x, y)) < 67) {
      x = (x + 1) % normal.getWidth();
      y += x == 0 ? 1 : 0;
    }
    // The pressed bitmap's red is exactly 67 lower; red 200 becomes 133.
    assertEquals(Color.red(normal.getPixel(x, y)) - 67, Color.red(pressed.getPixel(x, y)));
    // the theme's background (not a bitmap) stays
    assertEquals(new Button(ctx).getBackground().getClass(), new ButtonOneImage(ctx).getBackground().getClass());

    EditTextLine lined = new EditTextLine(ctx);
    EditTextLine plain = new EditTextLine(ctx, Robolectric.buildAttributeSet().addAttribute(R.attr.showLine, "false").build());
    // formatWithSpaces groups digits in fours, so "123456789" becomes "1234 5678 9", and
    // getTextTrimSpace removes the spaces again.
    lined.setText(lined.formatWithSpaces("123456789"));
    assertEquals("1234 5678 9", lined.getText().toString());
    assertEquals("123456789", lined.getTextTrimSpace());
    // OR-ing in full alpha ignores the line's transparency and checks only that its colour is
    // black; without showLine nothing is drawn there.
    assertEquals(Color.BLACK, bottomPixel(lined) | 0xFF000000);
    assertEquals(Color.TRANSPARENT, bottomPixel(plain));

    assertEquals("1.1.0", AppUtils.getAppVersionName(app));
    WifiInfo wifi = ShadowWifiInfo.newInstance();
    shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:01");
    shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    // The id is "a_wifi" followed by the MAC address in upper case.
    assertEquals("a_wifiAA:BB:CC:DD:EE:01", DeviceUtils.getDeviceId(app));
  }

  /**
   * Removes the background so that only the widget's own drawing shows, lays it out at 100 by 40,
   * draws it into a bitmap and reads the middle of the last row (y 39).
   */
  private static int bottomPixel(EditTextLine edit) {
    edit.setBackground(null);
    edit.layout(0, 0, 100, 40);
    Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
    edit.draw(new Canvas(bitmap));
    return bitmap.getPixel(50, 39);
  }
}
