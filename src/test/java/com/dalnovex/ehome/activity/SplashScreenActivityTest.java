/*
 * Runs the splash screen end to end through the Launch helper. launch() opens it, acceptPrivacy()
 * answers the consent dialog, and runUntil and step advance the app until an H5Activity or a given
 * condition appears. The running list and top() let a test count and inspect the screens that are
 * open. The tests cover consent refused and accepted, storage permission refused, skip pressed
 * before the update check answers, and the homeReady broadcast that ends the countdown.
 */
package com.dalnovex.ehome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.dalnovex.ehome.Launch;
import com.dalnovex.ehome.MainApplication;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.constant.Constant;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.h5container.H5ContainerTest;
import com.zalreria.fpaas.h5container.ui.H5Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app from its launcher to the home H5 app (see Launch), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Launch launch;

    @Before
    public void setUp() throws Exception {
        launch = new Launch(false);
    }

    @Test
    public void firstLaunchAsksConsentThenOpensTheHomeAppFromTheServedPackageAndALaterOneAsksNoMore() {
        launch.launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        launch.acceptPrivacy();
        // runUntil hands back the H5Activity it waited for, so its intent and views can be checked
        // directly.
        H5Activity home = launch.runUntil(H5Activity.class, true);

        // The home app is 20000000 in both the intent and the unpacked package path, which is
        // filesDir/app/20000000/index.html.
        assertEquals("20000000", home.getIntent().getStringExtra("appId"));
        assertEquals("index.html", home.getIntent().getBundleExtra("h5Bundle").getString("url"));
        assertTrue(new File(launch.app.getFilesDir(), "app/20000000/index.html").isFile());
        // the server's meta.json replaced the one of the assets
        assertTrue(Constant.metaJson.getJSONObject("20000000").containsKey("detail.html"));
        // the splash, finished and destroyed, is no longer tracked
        assertTrue(MainApplication.getInstance().getActivityList().isEmpty());

        // The app is closed and started a second time. getLatestDialog may still return the first
        // run's dismissed dialog, so asserting it is not showing covers that case as well as the
        // case where no new consent dialog opened.
        launch.closeAll();
        launch.launch();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        launch.runUntil(H5Activity.class, true);
    }

    @Test
    public void refusedConsentLeavesTheApp() {
        Activity splash = launch.launch();
        // btn_left refuses consent, which opens a confirmation; btn_right on that second dialog
        // confirms leaving.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // exit confirmed
        assertTrue(splash.isFinishing());
        // A refusal must not store the notFirst flag, so the consent dialog comes back on the next
        // start.
        assertFalse(new SharedPrefUtil("privacy_policy_groud_id").getBooleanValue("notFirst"));
    }

    @Test
    public void refusedStoragePermissionShowsTheToastAndSkipOpensTheHomeApp() {
        Button skip = launch.launch().findViewById(R.id.btn_count_down);
        launch.acceptPrivacy();
        // No permission is granted in this test, unlike the one that grants storage below, so the
        // flow reaches the toast; the loop waits until any toast exists.
        launch.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, false);
        assertEquals("需要开通存储权限", ShadowToast.getTextOfLatestToast());
        // The 80 steps give the splash time to open the home app by itself. The assertion after
        // them shows it does not, and keeps waiting for skip.
        for (int i = 0; i < 80; i++) {
            launch.step();
        }
        assertFalse(launch.top() instanceof H5Activity);
        // the splash finishes at once; the home package arrives after it, with no activity left on top
        skip.performClick();
        assertEquals("20000000", launch.runUntil(H5Activity.class, false).getIntent().getStringExtra("appId"));
    }

    @Test
    public void skipBeforeTheUpdateCheckAnswersOpensTheHomeAppOnceFromItsPackage() throws Exception {
        // Storage is granted up front, so the flow goes on to the update check instead of stopping
        // at the toast.
        shadowOf(launch.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Button skip = launch.launch().findViewById(R.id.btn_count_down);
        launch.acceptPrivacy(); // the update check is asked; its answer waits for the main thread
        skip.performClick();
        H5Activity home = launch.runUntil(H5Activity.class, true);
        // Another 80 steps let the delayed update answer arrive. A running count of 1 afterwards
        // proves that skip and that answer together opened the home app only once.
        for (int i = 0; i < 80; i++) {
            launch.step();
        }
        assertEquals(1, launch.running.size());
        // The WebView's served page must be byte for byte the unpacked index.html, so the home app
        // loads from its package on disk.
        assertEquals(new String(Files.readAllBytes(new File(launch.app.getFilesDir(), "app/20000000/index.html").toPath()), StandardCharsets.UTF_8),
                H5ContainerTest.servedPage(home.findViewById(R.id.h5WebView)));
    }

    @Test
    public void homeReadyOpensTheHomeAppOnceAndStopsTheCountdown() {
        Button skip = launch.launch().findViewById(R.id.btn_count_down);
        launch.acceptPrivacy();
        // The label ending in the countdown suffix shows that the countdown has started before
        // homeReady is sent.
        launch.runUntil(() -> skip.getText().toString().endsWith("秒 跳过"), true);
        // This local broadcast carries ACTION_EVENT = homeReady on the action the splash listens
        // to, standing in for the home app's signal.
        LocalBroadcastManager.getInstance(launch.app).sendBroadcast(
                new Intent("com.zalreria.home.BROADCAST").putExtra("ACTION_EVENT", "homeReady"));
        launch.runUntil(H5Activity.class, true);
        for (int i = 0; i < 80; i++) {
            launch.step();
        }
        // One running screen after the countdown has had time to expire shows that homeReady
        // stopped it from opening a second home app.
        assertEquals(1, launch.running.size());
    }
}
