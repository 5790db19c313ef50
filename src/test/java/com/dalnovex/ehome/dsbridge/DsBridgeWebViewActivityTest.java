/*
 * Tests DsBridgeWebViewActivity's JavaScript bridge without a real page. openPage opens the
 * activity on a StubServer URL and takes the object the WebView registered as _dsbridge. send
 * invokes its call method reflectively with the JSON a page would pass, and answer and awaitJs run
 * the main looper until the WebView evaluates the script for that callback, then parse the value
 * out of it. Device, network, wifi, location, camera, album and file-provider state come from
 * Robolectric shadows set up within each test.
 */
package com.dalnovex.ehome.dsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.util.AppUtil;
import com.dalnovex.ehome.util.BaiduMapUtils;
import com.zalreria.venus.utils.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stub.server.StubServer;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class DsBridgeWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DsBridgeWebViewActivity activity;
    private DWebView webView;
    private Object bridge;
    /**
     * Counts the calls made through send within one test, so that callback names are unique: cb1,
     * cb2 and so on.
     */
    private int calls;

    /** FileProvider keeps its roots in a static cache; each test has its own external storage dir. */
    public static void clearFileProviderRoots() throws Exception {
        // sCache is private and static, so reflection is needed. Clearing it makes the next URI
        // lookup rebuild the provider roots from the current external storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void openPage() throws Exception {
        // This runs before the activity opens, so nothing can resolve a URI against a stale root
        // first.
        clearFileProviderRoots();
        Intent intent = new Intent(app, DsBridgeWebViewActivity.class)
                .putExtra("url", StubServer.shared().url("web/index.html")).putExtra("title", "桥");
        activity = Robolectric.buildActivity(DsBridgeWebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.dwebview);
        // The shadow hands back the object the activity added to the WebView under the _dsbridge
        // name.
        bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
    }

    /** Calls the method as a page does; returns the name of the page's callback. */
    private String send(String method, Object data) throws Exception {
        // The first send in a test gives cb1, the second cb2.
        String cb = "cb" + (++calls);
        Method m = bridge.getClass().getMethod("call", String.class, String.class);
        m.setAccessible(true);
        // The payload is {"data": ..., "_dscbstub": "cb1"}. A null data value is sent as JSON null
        // so that the data key is still present.
        m.invoke(bridge, method, new JSONObject().put("data", data == null ? JSONObject.NULL : data).put("_dscbstub", cb).toString());
        return cb;
    }

    /** Calls the method as a page does and returns the value the page's callback gets. */
    private Object call(String method, Object data) throws Exception {
        return answer(send(method, data));
    }

    private Object answer(String cb) throws Exception {
        // The answer script looks like window.cb1&&window.cb1(["4G"][0]). Cutting this prefix and
        // the trailing four characters "[0])" leaves ["4G"], and get(0) returns 4G.
        String prefix = "window." + cb + "&&window." + cb + "(";
        String js = awaitJs(prefix);
        // Returns null when awaitJs gives up without seeing the script.
        return js == null ? null : new JSONArray(js.substring(prefix.length(), js.length() - "[0])".length())).get(0);
    }

    /** Runs the main looper's tasks one by one (waiting for worker threads) until the page gets a script that starts so. */
    private String awaitJs(String prefix) throws Exception {
        // The loop runs at most 300 rounds. Idle rounds sleep 10 ms so that worker threads can
        // post their results, and busy rounds run just one task, so the script is checked after
        // every task.
        for (int i = 0; i < 300; i++) {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return null;
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    @Test
    public void deviceNetworkAndWifiCallsAnswerWhatTheDeviceReports() throws Exception {
        // These permissions are needed by the device-id call and by the wifi calls.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each expected value comes from the same utility the bridge is meant to use, so only the
        // passing-through is tested.
        assertEquals(DeviceUtils.getDeviceId(activity), call("getDeviceId", null));
        assertEquals(AppUtil.getDeviceInfo(activity).toString(), call("getDeviceInfo", null));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile network of type LTE must be reported as 4G.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", call("getNetStatus", null));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi is on, but there is no connection info and no scan result yet, so both wifi calls
        // return their fallback messages.
        wifi.setWifiEnabled(true);
        assertEquals("当前设备未连接wifi", call("getConnectWifi", null));
        assertEquals("无法获取周边wifi信息", call("getWifiInfo", null));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setNetworkId(3);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.SSID = "office";
        scan.BSSID = "66:77:88:99:aa:bb";
        scan.level = -70;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        // The answer holds only ssid, bssid and level; the network id set above does not appear in
        // it.
        assertEquals("{\"ssid\":\"home\",\"bssid\":\"00:11:22:33:44:55\",\"level\":-50}", call("getConnectWifi", null));
        assertEquals("[{\"ssid\":\"office\",\"bssid\":\"66:77:88:99:aa:bb\",\"level\":-70}]", call("getWifiInfo", null));
    }

    @Test
    public void titleBackInterceptionAndClose() throws Exception {
        assertSame(activity, DsBridgeWebViewActivity.getInstance()); // the screen open
        assertEquals("设置成功", call("setTitle", "新标题"));
        assertEquals("新标题", ((TextView) activity.findViewById(R.id.online_tv_title)).getText().toString());
        assertNull(activity.getActionBar()); // its own title bar is at the top

        // Sending isbackPage with "false" leaves the callback pending. Back then answers it with
        // success instead of closing the screen.
        String backCallback = send("isbackPage", "false");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("success", answer(backCallback));
        assertFalse(activity.isFinishing());

        // closeWebView answers before the screen finishes.
        assertEquals("success", call("closeWebView", null));
        assertTrue(activity.isFinishing());
    }

    /**
     * Hands a fix with its address to the listeners BaiduMapUtils registered on its client: under
     * Robolectric the Baidu stand-in's Geocoder finds no address, and BaiduMapUtils waits for one.
     */
    @SuppressWarnings("unchecked")
    private void deliverFix(Location fix, Address address) throws Exception {
        // LocationClient keeps its listeners in a private field, and BDLocation's
        // Location-plus-Address constructor is not public, so both are reached through reflection.
        Field listeners = LocationClient.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        Constructor<BDLocation> location = BDLocation.class.getDeclaredConstructor(Location.class, Address.class);
        location.setAccessible(true);
        // Iterating over a copy keeps a listener that unregisters itself inside onReceiveLocation
        // from changing the list during the loop.
        for (BDAbstractLocationListener listener : new ArrayList<>((List<BDAbstractLocationListener>)
                listeners.get(BaiduMapUtils.getsInstance().locClientOne))) {
            listener.onReceiveLocation(location.newInstance(fix, address));
        }
    }

    @Test
    public void locationAnswersAfterThePermissionPromptAndPushesUpdates() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "广东省深圳市南山区科技路");
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setThoroughfare("科技路");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        // The expected answer is the first address line with the fix's latitude and longitude.
        String expected = "{\"address\":\"广东省深圳市南山区科技路\",\"latitude\":22.5,\"longitude\":113.9}";

        // The call is sent before any permission is granted, so the bridge prompts and holds the
        // callback until the permission result comes back.
        String currentCallback = send("getCurrentLocation", null);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result must use the activity's own permissionCode, or the held request is not
        // matched.
        activity.onRequestPermissionsResult(DsBridgeWebViewActivity.permissionCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The fix arrives only after the grant, which is the order in which a real prompt and
        // locating would happen.
        deliverFix(fix, address);
        assertEquals(expected, answer(currentCallback));

        String gps = send("openGpsLocation", null);
        deliverFix(fix, address);
        assertEquals(expected, answer(gps));
        // With GPS tracking open, each fix is also pushed to window.locationUpdated. apply with a
        // one-element array passes the answer JSON as a single argument.
        assertEquals("window.locationUpdated.apply(window," + new JSONArray().put(expected) + ")", awaitJs("window.locationUpdated"));
        assertEquals("success", call("closeGpsLocation", null));
    }

    private File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap is written as JPEG at quality 90. Each picture gets its own
            // size, so size() can tell which one the page received.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Takes the picture the page gets as Base64 apart again: its width x height. */
    private static String size(Object base64) {
        // The bridge answers with Base64 text, which is decoded with DEFAULT flags before the
        // bitmap is read back.
        byte[] bytes = android.util.Base64.decode((String) base64, android.util.Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void cameraAlbumAndLocalImageAnswerThePictureAsBase64() throws Throwable {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String camera = send("openCamera", null);
        // getNextStartedActivity takes the capture intent off the shadow's queue, so the next call
        // returns the activity started after it.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under DCIM/Camera in external storage, with the name taken from the
        // last segment of the EXTRA_OUTPUT URI, because that is where the activity reads it back.
        image(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + output.getLastPathSegment()), 40, 30);
        // The camera result carries no data; the activity finds the picture through the output URI
        // it chose.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("40x30", size(answer(camera)));

        File picked = image(new File(activity.getCacheDir(), "picked.jpg"), 20, 10);
        String album = send("openAlbum", null);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The picker's result lists the chosen paths under selectItems.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(picked.getPath()))));
        assertEquals("20x10", size(answer(album)));

        // getLocalImage opens a popup first; tv_select_picture takes the album route, which starts
        // the same picker.
        String local = send("getLocalImage", 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_select_picture).performClick();
        picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(picked.getPath()))));
        assertEquals("20x10", size(answer(local)));
    }

    @Test
    public void previewFileOpensTheNamedFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/notice.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("通知".getBytes("UTF-8"));
        }
        // previewFile answers success and starts a VIEW intent for the file.
        assertEquals("success", call("previewFile", file.getPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file under Download maps to the provider's download root, with the content type
        // taken from the .txt name.
        assertEquals("content://com.dalnovex.ehome.fileprovider/download/notice.txt", view.getData().toString());

        // A path that does not exist is answered with the missing-file message, and no intent is
        // checked.
        assertEquals("文件不存在", call("previewFile", file.getPath() + ".missing"));
    }
}
