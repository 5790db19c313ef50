/*
 * Robolectric tests for the external online screens. Each test opens ExternalOnlineActivity or
 * X5ExternalOnlineActivity with an intent whose h5Bundle carries the URL and a cookies JSON, then
 * calls the web view client, the URL override or the download listener by hand, and checks what
 * the screen loaded, set or started. The @Before method points the activity's static PORTAL_HOST
 * and PORTAL_LOGIN_URL at StubServer's portal paths and clears every cookie. The first test
 * reaches the screen through the CCExternalOnlineUrl plugin and takes the intent it started from
 * the host activity.
 */
package com.dalnovex.ehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnovex.ehome.R;
import com.dalnovex.ehome.dsbridge.DsBridgeWebViewActivityTest;
import com.dalnovex.ehome.plugin.CCExternalOnlineUrl;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Map;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExternalOnlineActivityTest {
    /**
     * Portal page the tests open; its host part becomes PORTAL_HOST, so this page is subject to
     * the session check.
     */
    private String serviceUrl;
    /**
     * Becomes PORTAL_LOGIN_URL, the page a portal load without session cookies is sent to.
     */
    private String loginUrl;

    @Before
    public void pointPortalAtStubServer() throws Exception {
        StubServer server = StubServer.shared();
        serviceUrl = server.url("portal/service.html");
        loginUrl = server.url("portal/login.do");
        ExternalOnlineActivity.PORTAL_HOST = serviceUrl.substring(0, serviceUrl.indexOf("/portal/")).replace("http://", "");
        ExternalOnlineActivity.PORTAL_LOGIN_URL = loginUrl;
        // Both fields are static and cookies live in the process-wide CookieManager, so without
        // this reset a cookie set by one test could satisfy another test's session check.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** The page's startOnlineUrl call opens the URL with its cookies and startup params. */
    @Test
    public void startOnlineUrlLoadsTheUrlWithItsCookies() throws Exception {
        // The theme is set on the unstarted activity so it is already in place when setup() runs
        // onCreate.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.H5Theme);
        AppCompatActivity host = controller.setup().get();
        // A dynamic proxy implements CordovaWebView: getContext returns the host activity and
        // every other call returns null.
        CordovaWebView cordovaWebView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> method.getName().equals("getContext") ? host : null);
        CCExternalOnlineUrl plugin = new CCExternalOnlineUrl();
        // The plugin is initialized with the host as its Cordova interface and the proxy as its
        // web view before execute is called.
        plugin.privateInitialize("CCExternalOnlineUrl", new CordovaInterfaceImpl(host), cordovaWebView, new CordovaPreferences());
        // The argument is a one-element array: cookies is a JSON object encoded as a string, hence
        // the double escaping, while startupParams is a nested object holding the default title, a
        // config with hasNavbar and a navbar with showTitleBar.
        plugin.execute("startOnlineUrl", new JSONArray("[{\"url\":\"" + serviceUrl + "\",\"cookies\":\"{\\\"userKey\\\":\\\"u1\\\",\\\"JSESSIONID\\\":\\\"s1\\\"}\","
                + "\"startupParams\":{\"defaultTitle\":\"门户\",\"config\":{\"hasNavbar\":true},\"navbar\":{\"showTitleBar\":\"YES\"}}}]"),
                new CallbackContext("cb1", cordovaWebView));

        // Robolectric records started activities instead of running them, so the intent is taken
        // from the host's shadow and the screen is built from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ExternalOnlineActivity activity = Robolectric.buildActivity(ExternalOnlineActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.eo_web_view);
        // onPageStarted is called by hand because Robolectric's web view loads no pages; with
        // userKey and JSESSIONID both set, the check leaves the load of the service page in place.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, serviceUrl, null);

        assertEquals(serviceUrl, shadowOf(webView).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(serviceUrl);
        assertTrue(cookies, cookies.contains("userKey=u1") && cookies.contains("JSESSIONID=s1"));
        assertEquals("门户", ((TextView) activity.findViewById(R.id.online_tv_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.online_title_bar).isShown());
        assertNull(activity.getActionBar()); // its own title bar is at the top
    }

    /** Without the session cookies a portal page goes to the login page; the login page itself loads. */
    @Test
    public void portalPageWithoutSessionCookiesGoesToLogin() {
        // Only userKey is given and JSESSIONID is left out, so the session cookies are incomplete.
        Bundle bundle = new Bundle();
        bundle.putString("url", serviceUrl);
        bundle.putString("cookies", "{\"userKey\":\"u1\"}");
        Intent intent = new Intent().putExtra("h5Bundle", bundle);
        ExternalOnlineActivity activity = Robolectric.buildActivity(ExternalOnlineActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.eo_web_view);

        shadowOf(webView).getWebViewClient().onPageStarted(webView, serviceUrl, null);
        assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());

        // Loading the portal page with a query first makes it the last loaded URL, so the next
        // assertion shows that starting the login page triggers no further load.
        webView.loadUrl(serviceUrl + "?next");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, loginUrl, null);
        assertEquals(serviceUrl + "?next", shadowOf(webView).getLastLoadedUrl());
    }

    /** The X5 screen, on the stand-in X5 view, checks the session the same way. */
    @Test
    public void x5ScreenLoadsWithCookiesAndGoesToLoginWithout() {
        Bundle bundle = new Bundle();
        bundle.putString("url", serviceUrl);
        bundle.putString("cookies", "{\"userKey\":\"u2\"}");
        X5ExternalOnlineActivity activity = Robolectric.buildActivity(X5ExternalOnlineActivity.class,
                new Intent().putExtra("h5Bundle", bundle)).setup().get();
        // The X5 screen puts its web view inside the eo_web_view container, so the WebView is
        // taken as that container's first child.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.eo_web_view)).getChildAt(0);
        // Here the loaded URL and the cookie are checked right after setup, before any
        // onPageStarted call.
        assertEquals(serviceUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(serviceUrl).contains("userKey=u2"));
        assertNull(activity.getActionBar());

        // userKey alone again lacks JSESSIONID, so starting the portal page sends the view to the
        // login URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, serviceUrl, null);
        assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());
    }

    /** A tel: link (no path) is left to the web view on both screens. */
    @Test
    public void linksWithoutAPathAreLeftToTheWebView() {
        // An empty h5Bundle is enough, since only each screen's web view client is needed.
        Intent intent = new Intent().putExtra("h5Bundle", new Bundle());
        WebView webView = Robolectric.buildActivity(ExternalOnlineActivity.class, intent).setup().get().findViewById(R.id.eo_web_view);
        WebView x5 = (WebView) ((ViewGroup) Robolectric.buildActivity(X5ExternalOnlineActivity.class, intent).setup().get()
                .findViewById(R.id.eo_web_view)).getChildAt(0);
        for (WebView view : new WebView[]{webView, x5}) {
            // A false result leaves the link to the web view; the anonymous WebResourceRequest
            // supplies the tel: URI and fixed values for the other getters.
            assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse("tel:10086"); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return null; }
            }));
        }
    }

    /** A download link saves the file (named by the URL when it has no FileName=); only a file already there opens. */
    @Test
    public void downloadLinksSaveTheFileAndOpenOnlyOneThatIsThere() throws Exception {
        // Clears FileProvider roots left by earlier tests, through DsBridgeWebViewActivityTest's
        // helper.
        DsBridgeWebViewActivityTest.clearFileProviderRoots();
        Bundle bundle = new Bundle();
        bundle.putString("url", serviceUrl);
        ExternalOnlineActivity activity = Robolectric.buildActivity(ExternalOnlineActivity.class,
                new Intent().putExtra("h5Bundle", bundle)).setup().get();
        DownloadListener listener = shadowOf((WebView) activity.findViewById(R.id.eo_web_view)).getDownloadListener();
        // The first link names its file with FileName=new.pdf; the second has no FileName=, so its
        // name comes from the URL.
        listener.onDownloadStart(serviceUrl + "?FileName=new.pdf", "", "", "application/pdf", 10);
        listener.onDownloadStart(StubServer.shared().url("files/report.pdf"), "", "", "application/pdf", 10);
        // Neither file exists yet, so both links are queued with DownloadManager and nothing is
        // opened.
        assertEquals(2, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Creating Download/there.pdf in external storage makes the next link's file already
        // present, so the listener opens it with ACTION_VIEW instead.
        File there = new File(Environment.getExternalStorageDirectory(), "Download/there.pdf");
        there.getParentFile().mkdirs();
        there.createNewFile();
        listener.onDownloadStart(serviceUrl + "?FileName=there.pdf", "", "", "application/pdf", 10);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
