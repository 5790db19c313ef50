/*
 * Robolectric tests for WebViewActivity, opened with ACTION_PASS_ARGS as the URL and
 * ACTION_PASS_PARAMS as the title. The tests call the screen's WebChromeClient themselves, for a
 * file chooser or a location prompt, then work the photo popup the screen shows and answer its
 * started activity through receiveResult, checking what reaches the page's callback.
 */
package com.dalnovex.ehome.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnovex.ehome.R;
import com.dalnovex.ehome.dsbridge.DsBridgeWebViewActivityTest;
import com.zalreria.fpaas.h5container.H5ContainerTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** A page's image file input gets the photo picked from the album. */
    @Test
    public void pickedPhotoGoesBackToThePage() throws Exception {
        String url = StubServer.shared().url("web/index.html");
        Intent intent = new Intent().putExtra("ACTION_PASS_ARGS", url).putExtra("ACTION_PASS_PARAMS", "上传");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("上传", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        assertNull(activity.getActionBar()); // its own title bar is at the top

        // A one-slot array lets the lambda store the answer, since a lambda can only capture
        // effectively final locals.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, H5ContainerTest.accept("image/*"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_photo_album).performClick();
        // The album click starts an activity for a result; answering it with RESULT_OK and a
        // content URI as data must reach the callback as a one-element array.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    /** Closing the photo popup, or a camera that wrote no photo, answers the file input empty. */
    @Test
    public void fileInputIsAnsweredWithoutAPhoto() throws Exception {
        // Clears FileProvider roots left by earlier tests before the camera item is used.
        DsBridgeWebViewActivityTest.clearFileProviderRoots();
        Intent intent = new Intent().putExtra("ACTION_PASS_ARGS", StubServer.shared().url("web/index.html"));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Every answer the page gets is collected; each of the two requests below must be answered
        // exactly once, with null.
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        client.onShowFileChooser(webView, answers::add, H5ContainerTest.accept("image/*"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // the back key
        // The second request is opened only after the dismissal has answered the first.
        client.onShowFileChooser(webView, answers::add, H5ContainerTest.accept("image/*"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_photo_camara).performClick();
        // RESULT_OK with no data intent is a camera that wrote no photo; the screen answers null
        // rather than a URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(null, null), answers);
    }

    /** Only the site the screen was opened on gets the location. */
    @Test
    public void locationOnlyForTheSiteOpened() throws Exception {
        String url = StubServer.shared().url("web/index.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("ACTION_PASS_ARGS", url)).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        List<Boolean> allowed = new ArrayList<>();
        // The first origin is the opened URL cut just before web/, so it keeps the scheme, host
        // and port; the second is another site, so the answers arrive as true, then false.
        for (String origin : new String[]{url.substring(0, url.indexOf("web/")), "https://elsewhere.example/"}) {
            shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> allowed.add(allow));
        }
        assertEquals(Arrays.asList(true, false), allowed);
    }
}
