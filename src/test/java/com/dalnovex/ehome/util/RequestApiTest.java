package com.dalnovex.ehome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;
import com.dalnovex.ehome.constant.Constant;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.h5container.H5ContainerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** RequestApi's downloads and their copies in HttpPostUtils, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestApiTest {
    private String missing;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        missing = StubServer.shared().url("files/none.zip");
    }

    /** The update is saved as an APK file of its own in Download, and that file is installed. */
    @Test
    public void updateApkInstallsTheDownloadedPackageFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = StubServer.shared().url("files/rpc/sample.txt");
        for (Runnable update : new Runnable[]{() -> RequestApi.getInstance().updateApk(activity, url),
                () -> HttpPostUtils.updateApk(activity, url)}) {
            update.run();
            Intent install = H5ContainerTest.await(() -> shadowOf(activity).getNextStartedActivity());
            assertEquals("com.dalnovex.ehome.apk", install.getData().getLastPathSegment());
        }
    }

    /** A failed icon download clears the version it stored, so the next check downloads again. */
    @Test
    public void failedIconDownloadClearsTheStoredVersion() throws Exception {
        SharedPrefUtil versions = new SharedPrefUtil("version_group_id");
        for (Runnable update : new Runnable[]{() -> RequestApi.getInstance().updateIconRes(missing, "icon.zip"),
                () -> HttpPostUtils.updateIconRes(missing, "icon.zip")}) {
            versions.insertKeyValue("iconVersion", "2");
            update.run();
            H5ContainerTest.await(() -> versions.getValue("iconVersion").isEmpty() ? true : null);
            assertEquals("", versions.getValue("iconVersion"));
        }
    }

    /** A failed meta download falls back to the meta of the assets. */
    @Test
    public void failedMetaDownloadFallsBackToTheAssets() throws Exception {
        for (Runnable update : new Runnable[]{() -> RequestApi.getInstance().updateMetaFile(missing),
                () -> HttpPostUtils.updateMetaFile(missing)}) {
            Constant.accessInfo = null;
            update.run();
            assertNotNull(H5ContainerTest.await(() -> Constant.accessInfo));
        }
    }
}
