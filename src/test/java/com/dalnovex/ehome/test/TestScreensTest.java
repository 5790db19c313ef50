/*
 * Tests the two debug screens. H5TestActivity turns an offline app id and page, or an online URL,
 * into an h5Bundle merged with page meta from Constant.metaJson and starts H5Activity for result.
 * TestWebViewActivity shows a page installed by H5AppUpdate. setUp clears the container's static
 * update info and app id list and points MPNebula at the application, so each test starts from the
 * same state.
 */
package com.dalnovex.ehome.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.constant.Constant;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.h5container.H5ContainerTest;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.updata.H5AppUpdate;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
  private Application app;
  private Activity screen;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    Utils.init(app);
    MPNebula.context = app;
    // These statics outlive a single test, so they are cleared to keep one test's installs from
    // leaking into the next.
    com.zalreria.fpaas.h5container.constant.Constant.h5AppUpdateInfo = null;
    com.zalreria.fpaas.h5container.constant.Constant.appIdList = null;
    screen = Robolectric.buildActivity(H5TestActivity.class).setup().get();
  }

  /**
   * Types text into one field, presses a button, and returns the h5Bundle of the H5Activity
   * started for result; it fails if a different screen was started.
   */
  private Bundle click(int field, String text, int button) {
    ((EditText) screen.findViewById(field)).setText(text);
    screen.findViewById(button).performClick();
    Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
    return started.getBundleExtra("h5Bundle");
  }

  @Test
  public void h5TestScreenOpensOfflineAppsAndOnlineUrlsWithTheirMeta() {
    assertTrue(H5AppUpdate.loadH5AppOffline(app));
    Constant.metaJson = JSON.parseObject("{\"98500000\":{\"main.html\":{\"public\":true,\"startupParams\":{\"transparentTitle\":\"auto\"}}},"
        + "\"20000000\":{\"index.html\":{\"navbar\":{\"showTitleBar\":\"YES\",\"bgColor\":\"#123456\"},\"config\":{\"hasNavbar\":false}}},"
        + "\"20000001\":{}}");
    ((EditText) screen.findViewById(R.id.offline_url)).setText("main.html");
    Bundle app = click(R.id.offline_appid, "98500000", R.id.offline_btn);
    assertEquals("main.html", app.getString("url"));
    // The page's startupParams from the meta reach the bundle as a JSON string.
    assertEquals("auto", JSON.parseObject(app.getString("startupParams")).getString("transparentTitle"));
    // A page whose meta is only public true gets no startupParams in its bundle.
    Constant.metaJson.getJSONObject("98500000").put("list.html", JSON.parseObject("{\"public\":true}"));
    ((EditText) screen.findViewById(R.id.offline_url)).setText("list.html");
    assertEquals("list.html", click(R.id.offline_appid, "98500000", R.id.offline_btn).getString("url")); // no startupParams

    JSONObject params = JSON.parseObject(click(R.id.online_url, "http://127.0.0.1/app/20000000", R.id.online_btn).getString("startupParams"));
    // The meta gives navbar showTitleBar YES but config hasNavbar false, and the result must be
    // showTitleBar false; bgColor becomes barBackgroundColor.
    assertEquals(false, params.getBoolean("showTitleBar"));
    assertEquals("#123456", params.getString("barBackgroundColor"));
    // an app listed without an "index.html" entry opens too
    Bundle url = click(R.id.online_url, "http://127.0.0.1/app/20000001", R.id.online_btn);
    assertEquals("http://127.0.0.1/app/20000001", url.getString("url"));

    // the inputs come back on the next visit
    Activity again = Robolectric.buildActivity(H5TestActivity.class).setup().get();
    // A fresh screen shows the last app id and URL typed, so the inputs are kept between visits.
    assertEquals("98500000", ((EditText) again.findViewById(R.id.offline_appid)).getText().toString());
    assertEquals("http://127.0.0.1/app/20000001", ((EditText) again.findViewById(R.id.online_url)).getText().toString());
  }

  @Test
  public void testWebViewShowsTheHomeAppsPageFromItsPackage() throws Exception {
    EnvBuildConfig.APP_HEADER_API_GATEWAY = StubServer.shared().url("webapi/"); // the package comes from the stand-in server
    AtomicReference<String> installed = new AtomicReference<>();
    // Installs app 20000000 from the test server's gateway; download finish records done and an
    // error records error.
    H5AppUpdate.CheckAppVersion(app, "20000000", new H5AppUpdate.onLoadDataListen() {
      @Override public void onError() { installed.set("error"); }
      @Override public void onSuccess() { }
      @Override public void onH5DownLoadFinish() { installed.set("done"); }
    });
    // Waits until the listener records an outcome, which must be done.
    assertEquals("done", H5ContainerTest.await(installed::get));

    Activity web = Robolectric.buildActivity(TestWebViewActivity.class).setup().get();
    WebView view = web.findViewById(R.id.h5WebView);
    assertEquals(app.getString(R.string.test_webview_url), shadowOf(view).getLastLoadedUrl());
    // The page served to the view must match, byte for byte, the index.html installed under
    // files/app/20000000.
    assertEquals(new String(Files.readAllBytes(new File(app.getFilesDir(), "app/20000000/index.html").toPath()), StandardCharsets.UTF_8),
        H5ContainerTest.servedPage(view));
    // The install also adds the app id to the shared appIdList.
    assertTrue(com.zalreria.fpaas.h5container.constant.Constant.appIdList.contains("20000000"));
  }
}
