package com.dalnovex.ehome.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A permission task asks only when needed and reports whether the permission was had. */
    @Test
    public void permissionTaskAsksThenReportsTheAnswer() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        String camera = Manifest.permission.CAMERA;
        activity.executeRequestPermissionTask(camera, (permissions, results, has) -> answers.add(has));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(camera);
        activity.executeRequestPermissionTask(camera, (permissions, results, has) -> answers.add(has));
        assertEquals(List.of(false, true), answers);
    }
}
