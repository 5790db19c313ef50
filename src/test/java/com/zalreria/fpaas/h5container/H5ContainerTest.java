/*
 * End-to-end tests of the H5 container under Robolectric. Offline app packages are fetched,
 * checked, unzipped and served to the web view; plugins answer cordova.exec calls; themes are
 * listed and served; and the activities handle files, keys and certificate errors. setUp points
 * every gateway and base URL at one shared local StubServer and clears the static Constant state
 * that tests would otherwise carry over. Helpers drive the app without a browser: await polls for
 * a value while idling the main looper, exec runs a plugin action and reads its encoded reply from
 * the native-to-JS queue, and servedPage asks the web view client for a URL's response.
 */
package com.zalreria.fpaas.h5container;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.entity.OfllinPkgUpdateInfo;
import com.zalreria.fpaas.h5container.entity.ThemePkgUpdateInfo;
import com.zalreria.fpaas.h5container.theme.H5ThemeUtil;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.ui.H5TestActivity;
import com.zalreria.fpaas.h5container.updata.H5AppUpdate;
import com.zalreria.fpaas.h5container.view.CCWebView;
import com.zalreria.fpaas.h5container.view.H5TitleView;
import com.zalreria.fpaas.rpc.RpcUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class H5ContainerTest {
  private StubServer server;
  private Application app;
  private Activity home;

  @Before
  public void setUp() throws Exception {
    // The stub server is shared across tests: url(path) gives the address of a path on it, and
    // received(path) the requests it got for that path.
    server = StubServer.shared();
    app = RuntimeEnvironment.getApplication();
    Utils.init(app);
    // MPNebula.context is a static that the container reads, and nothing else sets it in a test.
    MPNebula.context = app;
    EnvBuildConfig.APP_HEADER_API_GATEWAY = server.url("webapi/");
    EnvBuildConfig.LOAD_HOME_BASE_URL = server.url("");
    // The RPC client is rebuilt after the gateway URL changes so its calls reach the stub server;
    // the theme test repeats this step for its unreachable gateway.
    RpcUtil.init(app).build();
    // Constant keeps static update info, URL and app lists, and indexes that outlive each test;
    // clearing them keeps one test's installed apps and page stack out of the next.
    Constant.h5AppUpdateInfo = null;
    Constant.inlayAppUpdateInfo = null;
    Constant.h5ThemeUpdateInfo = null;
    Constant.urlList = null;
    Constant.appIdList = null;
    Constant.h5pageIndex = 0;
    Constant.appIdIndex = 0;
    H5AppUpdate.setOfflineAppVerify(true);
    // A started plain Activity serves as the current screen, and startApp's launches are read back
    // from its shadow.
    home = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /**
   * Polls up to 1000 times, about ten seconds, and idles the main looper each time so posted
   * callbacks run. It returns the first non-null value, or null if none arrives. The real sleep
   * gives background threads time to work.
   */
  public static <T> T await(Supplier<T> value) throws InterruptedException {
    T result = value.get();
    for (int i = 0; i < 1000 && result == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
      result = value.get();
    }
    return result;
  }

  /** What the web view's client serves for the URL the view loaded, as text. */
  public static String servedPage(WebView view) throws java.io.IOException {
    // A GET for the last loaded URL is handed to the client's shouldInterceptRequest, so the page
    // comes from the interceptor and not the network; a null response throws here.
    WebResourceResponse served = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, get(shadowOf(view).getLastLoadedUrl()));
    return new String(served.getData().readAllBytes(), StandardCharsets.UTF_8);
  }

  /**
   * A main-frame GET with no headers and no gesture, carrying only its URL.
   */
  public static WebResourceRequest get(String url) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return false; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  @Test
  public void startAppFetchesVerifiesAndUnzipsThePackageThenServesItsPages() throws Exception {
    Bundle bundle = new Bundle();
    bundle.putString("url", "index.html");
    // Starting by app id downloads the package in the background; await waits until the activity
    // start it causes is recorded on home.
    MPNebula.startApp("20000000", bundle);
    Intent started = await(() -> shadowOf(home).getNextStartedActivityForResult()).intent;
    assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
    File index = new File(app.getFilesDir(), "app/20000000/index.html");
    assertTrue(index.isFile());
    // Once the package is unzipped into app/20000000, the downloaded zip must be gone.
    assertFalse(new File(app.getFilesDir(), "fpaasdownloadapp/20000000.zip").exists());

    H5Activity page = Robolectric.buildActivity(H5Activity.class, started).setup().get();
    WebView view = page.findViewById(R.id.h5WebView);
    // The web view loads the server's URL, but the interceptor answers with the unzipped file's
    // bytes, so the two must match.
    assertEquals(server.url("index.html"), shadowOf(view).getLastLoadedUrl());
    assertEquals(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8), servedPage(view));

    // installed at 0.9.0, then updated by its id: the new entry replaces the old one and the pages still come from the package
    Constant.h5AppUpdateInfo.getList().get(0).setResourceVersion("0.9.0");
    // The stored version and the cached list entry are both set to 0.9.0, so the check sees an
    // older install.
    new SharedPrefUtil("h5app_update_groud_id").insertKeyValue("20000000", "0.9.0");
    AtomicReference<String> updated = new AtomicReference<>();
    H5AppUpdate.CheckAppVersion(app, "20000000", new H5AppUpdate.onLoadDataListen() {
      @Override public void onError() { updated.set("error"); }
      @Override public void onSuccess() { }
      @Override public void onH5DownLoadFinish() { updated.set("done"); }
    });
    assertEquals("done", await(updated::get));
    // Counts how often the server has served index.html so far; reopening the page must not add to
    // it.
    int fetched = server.received("/h5apps/20000000/index.html").size();
    page = Robolectric.buildActivity(H5Activity.class, started).setup().get();
    view = page.findViewById(R.id.h5WebView);
    // A response with an unchanged request count shows the page still comes from the package on
    // disk after the update.
    assertNotNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, get(server.url("index.html"))));
    assertEquals(fetched, server.received("/h5apps/20000000/index.html").size());
  }

  @Test
  public void aPackageWithABadSignatureIsRefusedAndNotOpened() throws Exception {
    MPNebula.startApp("20000009", new Bundle());
    // await returns once a toast is shown, which comes only after the download has been checked.
    assertEquals("离线包没有找到", await(ShadowToast::getTextOfLatestToast));
    // The zip was requested, yet no activity starts, nothing is unzipped under app/ and the
    // downloaded zip is removed.
    assertFalse(server.received("/h5apps/20000009.zip").isEmpty());
    assertNull(shadowOf(home).getNextStartedActivity());
    assertFalse(new File(app.getFilesDir(), "app/20000009").exists());
    assertFalse(new File(app.getFilesDir(), "fpaasdownloadapp/20000009.zip").exists());
  }

  @Test
  public void inlayPackagesFromTheAssetsAreServed() throws Exception {
    // Unzips the packages bundled in the assets and reports success.
    assertTrue(H5AppUpdate.loadH5AppOffline(app));
    H5Activity page = openUrl("{}");
    WebView view = page.findViewById(R.id.h5WebView);
    // The request uses the server's URL, but the CSS must come from the bundled package.
    WebResourceResponse response = shadowOf(view).getWebViewClient()
        .shouldInterceptRequest(view, get(server.url("98500000/css/common.css")));
    assertTrue(new String(response.getData().readAllBytes(), StandardCharsets.UTF_8).contains("body"));
  }

  @Test
  public void fileInputIsAnsweredWithThePickedFile() throws Exception {
    // The storage permissions are granted before the file input is shown.
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    H5Activity page = openUrl("{}");
    WebView view = page.findViewById(R.id.h5WebView);
    AtomicReference<Uri[]> picked = new AtomicReference<>();
    ValueCallback<Uri[]> callback = picked::set;
    // Returning true means the chrome client keeps the callback and must answer it later.
    assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, accept("")));
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_album).performClick();
    // The album picker is started with request code 5173, and the result below is delivered with
    // the same code.
    assertEquals(5173, shadowOf(page).getNextStartedActivityForResult().requestCode);
    Uri file = Uri.parse("content://media/external/images/1");
    Intent result = new Intent();
    // The picked file arrives as ClipData, the form a picker that allows several files returns.
    result.setClipData(ClipData.newRawUri("", file));
    page.onActivityResult(5173, Activity.RESULT_OK, result);
    assertArrayEquals(new Uri[] {file}, picked.get());

    // a dialog closed with the back key answers too (no file), so the next file input works
    picked.set(new Uri[0]);
    shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, accept("image/*"));
    ShadowDialog.getLatestDialog().cancel();
    // Idling lets any callback posted by the cancel run before the check.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(picked.get());
  }

  @Test
  public void navigatorActionsReply() throws Exception {
    H5Activity page = openUrl("{\"defaultTitle\":\"T\"}");
    // Without a key every startup param comes back; with a key list, only those params come back,
    // in a reply with ErrorCode 0.
    assertTrue(exec(page, "CCNavigator", "getStartupParams", "[{}]").contains("\"Value\":{\"defaultTitle\":\"T\""));
    assertTrue(exec(page, "CCNavigator", "getStartupParams", "[{\"key\":[\"defaultTitle\"]}]")
        .contains("\"ErrorCode\":0,\"ErrorMessage\":\"NoError\",\"Value\":{\"defaultTitle\":\"T\"}"));
    assertTrue(exec(page, "CCNavigator", "setTitle", "[{\"title\":\"Hello\"}]").contains("\"ErrorCode\":0"));
    assertEquals("Hello", ((TextView) page.findViewById(R.id.h5_tv_title)).getText().toString());
    // An unparseable colour must give an error reply with code 4 and no success reply.
    String failed = exec(page, "CCNavigator", "setTitleColor", "[{\"color\":\"no colour\"}]");
    assertTrue(failed, failed.contains("\"ErrorCode\":4") && !failed.contains("\"ErrorCode\":0"));
    // Three menus: two text buttons shown in h5_bt_text and h5_bt_text1, and a share icon that
    // makes h5_bt_image2 visible.
    assertTrue(exec(page, "CCNavigator", "setOptionMenu", "[{\"menus\":[{\"title\":\"A\"},{\"title\":\"B\"},{\"icontype\":\"share\"}]}]")
        .contains("\"ErrorCode\":0"));
    assertEquals("A", ((TextView) page.findViewById(R.id.h5_bt_text)).getText().toString());
    assertEquals("B", ((TextView) page.findViewById(R.id.h5_bt_text1)).getText().toString());
    assertEquals(View.VISIBLE, page.findViewById(R.id.h5_bt_image2).getVisibility());
    assertTrue(exec(page, "CCNavigator", "setStopTransparentTitleHeight", "[{\"height\":100}]").contains("\"ErrorCode\":0"));
    // A pattern that no open page matches fails with code 4.
    assertTrue(exec(page, "CCNavigator", "popTo", "[{\"urlPattern\":\"nowhere.html\"}]").contains("\"ErrorCode\":4"));
    assertTrue(exec(page, "CCNavigator", "contentRefresh", "[{}]").contains("\"ErrorCode\":0"));
    // An unknown action on a known plugin returns code 2.
    assertTrue(exec(page, "CCNavigator", "noSuchAction", "[{}]").contains("\"ErrorCode\":2"));
    MPNebula.setCCPluginIntercept(null); // the plugin alone, without the app's intercept in front
    // pushWindow without a url fails with code 1.
    assertTrue(exec(page, "CCNavigator", "pushWindow", "[{\"param\":{\"a\":1}}]").contains("\"ErrorCode\":1"));
    String pushed = exec(page, "CCNavigator", "pushWindow", "[{\"url\":\"https://other.example/next.html\"}]");
    assertTrue(pushed, pushed.contains("\"ErrorCode\":0"));
    // The pushed URL travels in the started intent's h5Bundle.
    assertEquals("https://other.example/next.html",
        shadowOf(page).getNextStartedActivityForResult().intent.getBundleExtra("h5Bundle").getString("url"));

    // the page that was opened gives its data back: this page gets a 'resume' event with it
    page.onActivityResult(0xFFDC, Activity.RESULT_OK, new Intent().putExtra("data", "{\"k\":1}"));
    assertEquals("javascript:cordova.fireDocumentEvent('resume', {\"data\":{\"k\":1}});",
        shadowOf((WebView) page.findViewById(R.id.h5WebView)).getLastLoadedUrl());
    // popWindow replies with success and finishes the activity.
    assertTrue(exec(page, "CCNavigator", "popWindow", "[{\"data\":{\"k\":2}}]").contains("\"ErrorCode\":0"));
    assertTrue(page.isFinishing());
  }

  @Test
  public void themesAreListedDownloadedCheckedAndServed() throws Exception {
    // H5ThemeUtil keeps a static singleton; clearing it by reflection gives this test a fresh
    // instance with no state left by other tests.
    Field singleton = H5ThemeUtil.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
    // an earlier check listed another theme: this answer's list takes its place
    ThemePkgUpdateInfo.ListBean gone = new ThemePkgUpdateInfo.ListBean();
    gone.setResourceId("10000002");
    Constant.h5ThemeUpdateInfo = new ThemePkgUpdateInfo();
    Constant.h5ThemeUpdateInfo.setList(Collections.singletonList(gone));
    AtomicReference<String> done = new AtomicReference<>();
    H5ThemeUtil.onDownloadResult listener = new H5ThemeUtil.onDownloadResult() {
      @Override public void onResponse() {}
      @Override public void onError() { done.set("error"); }
      @Override public void onDownloadSuccess() { done.set("downloaded"); }
    };
    // Asks the gateway for theme versions and downloads what it lists; the listener reports the
    // outcome through done.
    H5ThemeUtil.getInstance().checkThemeVersion(app, listener);
    assertEquals("downloaded", await(done::get));
    assertTrue(H5ThemeUtil.getInstance().getThemeJsonStr("10000000").contains("primaryColor"));
    // Both statics are set, so findWebResourceThemeResponse can map this CSS URL to the downloaded
    // theme 10000000.
    EnvBuildConfig.LOAD_HOME_BASE_THEME_URL = server.url("theme/");
    EnvBuildConfig.LOAD_THEME_ID = "10000000";
    WebResourceResponse css = H5ThemeUtil.getInstance().findWebResourceThemeResponse(null, server.url("theme/10000000/theme.css"));
    assertTrue(new String(css.getData().readAllBytes(), StandardCharsets.UTF_8).contains("background-color"));

    // the theme in the assets (themeconfig) is unzipped for when none was downloaded
    assertTrue(H5ThemeUtil.getInstance().loadThemeOffline());
    // The bundled theme is unzipped under filesDir/inlaytheme/<themeId>.
    assertTrue(new File(app.getFilesDir(), "inlaytheme/10000000/theme.json").isFile());

    H5Activity page = openUrl("{}");
    // Only 10000000 is listed, so the earlier 10000002 entry is gone.
    assertTrue(exec(page, "CCTheme", "getThemeList", "[{}]").contains("\"Value\":[\"10000000\"]"));
    assertTrue(exec(page, "CCTheme", "getCurrentTheme", "[{\"themeId\":\"10000000\"}]").contains("primaryColor"));
    assertTrue(exec(page, "CCTheme", "setCurrentTheme", "[{\"themeId\":\"10000000\"}]").contains("\"ErrorCode\":0"));
    assertTrue(exec(page, "CCTheme", "downloadTheme", "[{\"themeId\":\"10000001\"}]").contains("\"ErrorCode\":0"));
    String theme = exec(page, "CCTheme", "getTheme", "[{}]");
    // After downloadTheme, getTheme still reports 10000000 as current and lists 10000001.
    assertTrue(theme, theme.contains("\"ThemeId\":\"10000000\"") && theme.contains("\"ThemeList\":[\"10000001\"]"));

    // a check that gets no answer says so
    EnvBuildConfig.APP_HEADER_API_GATEWAY = "http://127.0.0.1:1/webapi/";
    RpcUtil.init(app).build();
    done.set(null);
    H5ThemeUtil.getInstance().checkThemeVersion(app, listener);
    assertEquals("error", await(done::get));
  }

  @Test
  public void httpsAndPushPluginsGoThroughTheGateway() throws Exception {
    H5Activity page = openUrl("{}");
    String echo = exec(page, "CCHttps", "rpc",
        "[{\"operationType\":\"stub/echo\",\"headers\":{\"x-page\":\"p1\"},\"requestData\":[{\"_requestBody\":{\"a\":1}}]}]");
    // The echo carries the header under a capitalised name and the request body as an escaped JSON
    // string.
    assertTrue(echo, echo.contains("\"X-page\":\"p1\"") && echo.contains("\"body\":\"{\\\"a\\\":1}\""));
    assertTrue(exec(page, "CCPush", "bind", "[\"g1\"]").contains("\"ErrorCode\":0"));
    // bind posts the group id as JSON to the DeviceBind endpoint; last picks the most recent
    // request to it.
    assertEquals("{\"groupId\":\"g1\"}", last(server.received("/webapi/FPAAS-PUSH/DeviceBind/process.json")).body());
    assertTrue(exec(page, "CCPush", "unbind", "[\"g1\"]").contains("\"ErrorCode\":0"));
    assertEquals("{\"groupId\":\"g1\"}", last(server.received("/webapi/FPAAS-PUSH/DeviceUnbind/process.json")).body());
    // A blank group id is refused with code 1.
    assertTrue(exec(page, "CCPush", "bind", "[\" \"]").contains("\"ErrorCode\":1"));
  }

  @Test
  public void backKeyClosesTheSecureKeyboardWhileItIsShown() {
    CCWebView view = openUrl("{}").findViewById(R.id.h5WebView);
    AtomicReference<String> closed = new AtomicReference<>();
    // With the state false and a callback set, a back key-up must run the callback.
    view.setBackButtonState(false, () -> closed.set("closed"));
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals("closed", closed.get());
    closed.set(null);
    // With the state true, the back key no longer reaches the callback.
    view.setBackButtonState(true);
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertNull(closed.get());
  }

  @Test
  public void testActivityBuildsItsWebViewAndOpensThePage() throws Exception {
    Bundle bundle = new Bundle();
    bundle.putString("url", server.url("h5apps/20000000/index.html"));
    Intent intent = new Intent(app, H5TestActivity.class).putExtra("h5Bundle", bundle);
    H5TestActivity page = Robolectric.buildActivity(H5TestActivity.class, intent).setup().get();
    CCWebView view = page.findViewById(R.id.h5WebView);
    // The test activity builds its own Cordova web view.
    assertNotNull(view.getCordovaWebView());
    assertEquals(server.url("h5apps/20000000/index.html"), shadowOf((WebView) view).getLastLoadedUrl());

    // a page opened by URL alone leaves the app list to the app pages, and unregisters its receiver with no app page open
    Constant.appIdList.add("20000000");
    Robolectric.buildActivity(H5TestActivity.class, intent).setup().destroy();
    // Destroying this page leaves appIdList untouched.
    assertEquals(Collections.singletonList("20000000"), Constant.appIdList);
    Constant.appIdList.clear();
    // LocalBroadcastManager's receiver map is read by reflection; the same size before and after
    // setup and destroy shows the receiver registered in setup was removed.
    Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
    receivers.setAccessible(true);
    Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app));
    int before = registered.size();
    Robolectric.buildActivity(H5TestActivity.class, intent).setup().destroy();
    assertEquals(before, registered.size());
  }

  @Test
  public void anOfflineAppWithoutUrlOpensItsMainPageAfterTheProcessIsRecreated() {
    // The package list exists only in the saved state, with mainUrl index.html, and the intent
    // carries no url.
    OfllinPkgUpdateInfo.ListBean entry = new OfllinPkgUpdateInfo.ListBean();
    entry.setResourceId("20000000");
    entry.setMainUrl("index.html");
    OfllinPkgUpdateInfo info = new OfllinPkgUpdateInfo();
    info.setList(Collections.singletonList(entry));
    Bundle saved = new Bundle();
    saved.putSerializable("ofllinpkg", info);
    Bundle bundle = new Bundle();
    bundle.putString("startupParams", "{}");
    Intent intent = new Intent(app, H5Activity.class).putExtra("appId", "20000000").putExtra("h5Bundle", bundle);
    // setup(saved) passes the Bundle as savedInstanceState, as when the activity is recreated
    // after a process restart.
    H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup(saved).get();
    // The main URL is resolved against LOAD_HOME_BASE_URL.
    assertEquals(server.url("index.html"), shadowOf((WebView) page.findViewById(R.id.h5WebView)).getLastLoadedUrl());
  }

  @Test
  public void titleBarColoursAndTheWebViewsInterface() {
    // An unparseable bar colour in startupParams must not stop the page from opening.
    H5Activity page = openUrl("{\"barBackgroundColor\":\"no colour\"}");
    H5TitleView title = page.findViewById(R.id.h5title);
    title.setBackgroundColor(0xFF123456);
    assertEquals(0xFF123456, title.getBackgroundColor());
    // The activity's cordovaInterface must be the very object the web view holds.
    assertSame(page.cordovaInterface, ((CCWebView) page.findViewById(R.id.h5WebView)).getCordovaInterfaceImpl());
  }

  @Test
  public void aPageWithACertificateErrorIsRefused() {
    WebView view = openUrl("{}").findViewById(R.id.h5WebView);
    AtomicReference<String> decision = new AtomicReference<>();
    // Passing null for the error shows the client cancels without reading it.
    shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
      @Override public void proceed() { decision.set("proceed"); }
      @Override public void cancel() { decision.set("cancel"); }
    }, null);
    assertEquals("cancel", decision.get());
  }

  /** What a page's file input asks for. */
  public static WebChromeClient.FileChooserParams accept(String type) {
    // A single-file request with one accept type and no capture.
    return new WebChromeClient.FileChooserParams() {
      @Override public int getMode() { return MODE_OPEN; }
      @Override public String[] getAcceptTypes() { return new String[] {type}; }
      @Override public boolean isCaptureEnabled() { return false; }
      @Override public CharSequence getTitle() { return null; }
      @Override public String getFilenameHint() { return null; }
      @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    };
  }

  /**
   * Returns the last element; it throws on an empty list.
   */
  static <T> T last(java.util.List<T> list) {
    return list.get(list.size() - 1);
  }

  /** An H5Activity opened by URL, as MPNebula.startUrl opens it. */
  H5Activity openUrl(String startupParams) {
    Bundle bundle = new Bundle();
    bundle.putString("url", server.url("h5apps/20000000/index.html"));
    bundle.putString("startupParams", startupParams);
    Intent intent = new Intent(app, H5Activity.class).putExtra("h5Bundle", bundle);
    return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
  }

  /** The page's replies to cordova.exec; no JS bridge runs, so they stay queued. */
  public static NativeToJsMessageQueue replies(H5Activity page) throws Exception {
    CordovaWebView appView = ((CCWebView) page.findViewById(R.id.h5WebView)).getCordovaWebView();
    // The queue is a private field of the Cordova web view's class, so it is read by reflection.
    Field f = appView.getClass().getDeclaredField("nativeToJsMessageQueue");
    f.setAccessible(true);
    NativeToJsMessageQueue queue = (NativeToJsMessageQueue) f.get(appView);
    queue.setBridgeMode(0);
    return queue;
  }

  /** Runs a plugin action as a page's cordova.exec does and returns its encoded reply. */
  public static String exec(H5Activity page, String service, String action, String args) throws Exception {
    CordovaWebView appView = ((CCWebView) page.findViewById(R.id.h5WebView)).getCordovaWebView();
    NativeToJsMessageQueue queue = replies(page);
    // nanoTime makes the callback id unique, so the reply can be matched to this call; the
    // assertion below checks that the popped reply carries it.
    String callbackId = service + action + System.nanoTime();
    appView.getPluginManager().exec(service, action, callbackId, args);
    // Actions may reply from another thread, so the queue is polled through await; popAndEncode
    // gives null while the queue is empty.
    String reply = await(() -> queue.popAndEncode(false));
    assertNotNull(action, reply);
    assertTrue(reply, reply.contains(callbackId));
    return reply;
  }
}
