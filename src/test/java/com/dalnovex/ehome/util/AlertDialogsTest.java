/*
 * Robolectric tests for the app's dialog helpers on a plain Activity: AlertDialogUtils' button
 * dialog, AlertDialogUtil's confirm dialog and CustomDialogView's setButtonsType. Each test either
 * shows a dialog and takes it with ShadowDialog.getLatestDialog or builds the view itself, then
 * reads texts through the text helper and checks clicks and cancelability.
 */
package com.dalnovex.ehome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dalnovex.ehome.R;
import com.dalnovex.ehome.view.CustomDialogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads a TextView's text from the dialog by id; an id the dialog lacks fails with a
     * NullPointerException, not an assertion.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The style CBuildConfig selects (iOS): each label goes with its own listener. */
    @Test
    public void buttonDialogPairsEachLabelWithItsListener() {
        List<String> tapped = new ArrayList<>();
        AlertDialogUtils.showButtonCustomDialog(activity, "发现新版本", "修复问题", "更新", "取消",
                v -> tapped.add("update"), v -> tapped.add("cancel"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(dialog, R.id.ios_dialog_title));
        assertEquals("更新", text(dialog, R.id.ios_dialog_pos));
        // Clicking the positive button must run the update listener alone and close the dialog.
        dialog.findViewById(R.id.ios_dialog_pos).performClick();
        assertEquals(Arrays.asList("update"), tapped);
        assertFalse(dialog.isShowing());
    }

    /** Title and message land in their own places; the flags and a custom label are kept. */
    @Test
    public void confirmDialogShowsTitleAndMessageWithItsFlagsAndLabels() {
        // The third argument ends up in alert_tips and the fourth in alert_content, as the
        // assertions below check.
        AlertDialogUtil.showConfirmDialog(activity, Arrays.asList("cancel", "confirm"), "请确认", "标题", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("标题", text(dialog, R.id.alert_content));
        assertEquals("请确认", text(dialog, R.id.alert_tips));

        CustomDialogView view = new CustomDialogView(activity);
        // With one label, the button is alert_btn showing that label; flags false, true, false
        // give a dialog that is not cancelable, while true, false, true below give a cancelable
        // one.
        view.setButtonsType(null, "内容", Arrays.asList("知道了"), false, true, false);
        assertEquals("知道了", ((TextView) view.findViewById(R.id.alert_btn)).getText().toString());
        assertFalse(shadowOf(view).isCancelable());
        CustomDialogView two = new CustomDialogView(activity);
        two.setButtonsType("标题", "内容", Arrays.asList("cancel", "confirm"), true, false, true);
        assertTrue(shadowOf(two).isCancelable());
    }
}
