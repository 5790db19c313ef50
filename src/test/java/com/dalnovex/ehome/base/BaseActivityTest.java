/*
 * Unit tests of BaseActivity under Robolectric. One checks the permission-task helper, one the
 * isBackground flag that MainApplication keeps from utilcode's foreground count, and one that
 * RequestCallBackImpl closes the progress dialog. Each test builds its own activity with
 * Robolectric.buildActivity.
 */
package com.dalnovex.ehome.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.dalnovex.ehome.MainApplication;
import com.dalnovex.ehome.util.ProgressDialogUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xutils.common.Callback;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A permission task asks only when needed and reports whether the permission was had. */
    @Test
    public void permissionTaskAsksThenReportsTheAnswer() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        String camera = Manifest.permission.CAMERA;
        // The camera is not granted yet, so this task issues a request and waits for
        // onRequestPermissionsResult before calling back.
        activity.executeRequestPermissionTask(camera, (permissions, results, has) -> answers.add(has));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request code and permissions are fed back from the shadow's record, with DENIED as
        // the answer, so the first callback gets has = false.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(camera);
        // Once the permission is granted, this task calls back without a new request, so answers
        // ends as [false, true].
        activity.executeRequestPermissionTask(camera, (permissions, results, has) -> answers.add(has));
        assertEquals(List.of(false, true), answers);
    }

    /** More than five seconds with no screen of the app in front flag it as in background; coming back clears it. */
    @Test
    public void backgroundFlagAfterFiveSecondsAway() throws Exception {
        // Registers utilcode's lifecycle tracking on the application, which is what counts the
        // screens in front.
        Utils.init(RuntimeEnvironment.getApplication());
        // utilcode counts the screens in front for the whole run: only this test's screen counts
        Class<?> screens = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl");
        Field instance = screens.getDeclaredField("INSTANCE"), count = screens.getDeclaredField("mForegroundCount");
        instance.setAccessible(true);
        count.setAccessible(true);
        // INSTANCE is a static singleton whose mForegroundCount survives between tests in one run.
        // Resetting it to 0 through reflection stops an earlier screen from keeping the app
        // counted as in front.
        count.setInt(instance.get(null), 0);
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        MainApplication app = MainApplication.getInstance();
        screen.pause().stop();
        // Two seconds away is under the five-second limit, so the flag must still be clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(app.isBackground);
        // Six seconds in all now, past the limit, so the delayed check has run and set the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(app.isBackground);
        // Coming back to the front clears the flag at once, with no looper time needed.
        screen.restart().resume();
        assertFalse(app.isBackground);
    }

    /** A request that fails or is cancelled closes the progress dialog. */
    @Test
    public void failedOrCancelledRequestClosesTheProgressDialog() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ProgressDialogUtils.showProgressDialog(activity, "加载中");
        // The error path with false as its second argument must dismiss the dialog shown just
        // before.
        activity.new RequestCallBackImpl().onError(new Exception("offline"), false);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A fresh dialog is shown so that the cancel path is checked on its own.
        ProgressDialogUtils.showProgressDialog(activity, "加载中");
        activity.new RequestCallBackImpl().onCancelled(new Callback.CancelledException("closed"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
