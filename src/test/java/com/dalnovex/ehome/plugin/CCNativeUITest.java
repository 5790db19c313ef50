/*
 * Drives the CCNativeUI plugin through the Cordova plugin manager of a real H5Activity, then plays
 * out each screen the plugin starts and checks the JSON reply that reaches the page. Each test
 * gets a blank page from openPage and runs an action with open or H5ContainerTest.exec. It then
 * builds the started activity from its intent, acts on it, and hands its result back to the page
 * with closed, where answer pops the reply from the page's message queue. The fingerprint flow
 * uses a shadowed sensor and an SM2 key pair, so the proof in each reply can be decrypted as the
 * server would. Screens and replies post work to the main looper, so the steps idle it between
 * actions.
 */
package com.dalnovex.ehome.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalnovex.ehome.R;
import com.dalnovex.ehome.activity.OpenPdfActivity;
import com.dalnovex.ehome.activity.VideoViewActivity;
import com.dalnovex.ehome.dsbridge.DsBridgeWebViewActivity;
import com.dalnovex.ehome.fingerprint.FingerPrintBackgroundActivity;
import com.dalnovex.ehome.fingerprint.FingerprintTest;
import com.dalnovex.ehome.fingerprint.StartFingerPrintActivity;
import com.dalnovex.ehome.ui.ClipImageActivity;
import com.dalnovex.ehome.ui.WebViewActivity;
import com.dalnovex.ehome.ui.X5ExternalOnlineActivity;
import com.zalreria.fpaas.h5container.H5ContainerTest;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.view.CCWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowFingerprintManager;

import stub.server.StubServer;

/** CCNativeUI as a page calls it: cordova.exec(ok, err, "CCNativeUI", action, [args]); each screen's outcome is the reply. */
@RunWith(RobolectricTestRunner.class)
public class CCNativeUITest {
    /**
     * The Robolectric application is the context for every intent, cache file and content resolver
     * used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private H5Activity page;
    private CordovaWebView appView;
    /**
     * Queue of the page's Cordova bridge: each popAndEncode removes one encoded reply, or gives
     * null when none is pending, which the back-key check relies on.
     */
    private NativeToJsMessageQueue queue;

    @Before
    public void openPage() throws Exception {
        Bundle bundle = new Bundle();
        // The page is opened on about:blank so nothing has to load, and the url travels inside the
        // h5Bundle extra.
        bundle.putString("url", "about:blank");
        page = Robolectric.buildActivity(H5Activity.class, new Intent(app, H5Activity.class).putExtra("h5Bundle", bundle)).setup().get();
        // This view's plugin manager is what routes each exec call to the named plugin.
        appView = ((CCWebView) page.findViewById(com.zalreria.fpaas.h5container.R.id.h5WebView)).getCordovaWebView();
        queue = H5ContainerTest.replies(page);
    }

    /** Runs the action as the page does; returns the screen it opened for a result. */
    private Intent open(String action, String args) {
        // The callback id is fixed as cb and the arguments are wrapped in a JSON array, as
        // cordova.exec passes its list; for example {uri:'x'} becomes [{uri:'x'}].
        appView.getPluginManager().exec("CCNativeUI", action, "cb", "[" + args + "]");
        // If the action started nothing for result, the shadow returns null and this line throws,
        // so a screen opened with plain startActivity fails the test here.
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    /** The page's reply ({ErrorCode, ErrorMessage, Value}), waiting for it. */
    private JSONObject answer() throws Exception {
        String m = queue.popAndEncode(false);
        // Polls at most 500 times with 10 ms sleeps, about five seconds, idling the main looper
        // each round because replies from screens and background work are posted there.
        for (int i = 0; i < 500 && m == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            m = queue.popAndEncode(false);
        }
        // The encoded message has the status and callback id before the payload, and cutting at
        // the first brace keeps only the JSON; if nothing arrived in time, m is still null and
        // this throws.
        return new JSONObject(m.substring(m.indexOf('{')));
    }

    /** The finished screen's result goes back to the page; returns the page's reply. */
    private JSONObject closed(Activity screen, Intent started) throws Exception {
        // A screen that has not called finish has no final result, so any reply read now would not
        // be the one under test.
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code and data to the page as Android does on return, which
        // is what makes the plugin reply.
        shadowOf(page).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return answer();
    }

    @Test
    public void fingerprintEnrolmentAndLoginReplyTheUserIdAndProofAndTheBackKeyCancels() throws Exception {
        ShadowFingerprintManager sensor = FingerprintTest.device(app);
        AsymmetricCipherKeyPair keys = FingerprintTest.serverKeys();
        // The server side decrypts in C1C3C2 mode with the private key, so each cipher in a reply
        // must have been made with the matching public key.
        SM2Engine server = new SM2Engine(SM2Engine.Mode.C1C3C2);
        server.init(false, keys.getPrivate());
        // appPubKey is the public point encoded uncompressed and written as hex; the single-quoted
        // JSON is accepted by the org.json parser.
        String info = "{fingerPrintInfo:{LoginId:'u1',Nickname:'N',timestamp:'1000',challenge:'AQID',appPubKey:'"
                + Hex.toHexString(((ECPublicKeyParameters) keys.getPublic()).getQ().getEncoded(false)) + "'}}";

        // not enrolled yet: the fingerprint screen fails with 5, and the backdrop passes it on
        assertEquals(5, login(info, null).getInt("ErrorCode"));

        Intent started = open("setFingerPassword", info);
        // Enrolment starts the fingerprint screen directly, with a type extra of 0, while login
        // goes through the backdrop screen first.
        assertEquals(0, started.getIntExtra("type", 1));
        StartFingerPrintActivity enrol = Robolectric.buildActivity(StartFingerPrintActivity.class, started).setup().get();
        // The first idle lets the screen start listening before the sensor fires, and the second
        // delivers the success so the screen can finish.
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject enrolled = closed(enrol, started);
        assertEquals(0, enrolled.getInt("ErrorCode"));
        assertEquals("u1", enrolled.getJSONObject("Value").getString("userId"));

        // The same call that gave 5 before enrolment now gives 0, so the steps above must run
        // first.
        JSONObject login = login(info, sensor);
        assertEquals(0, login.getInt("ErrorCode"));
        assertEquals("u1", login.getJSONObject("Value").getString("userId"));
        // both proofs are the popup's, sealed for the server
        for (JSONObject reply : new JSONObject[]{enrolled, login}) {
            byte[] proof = Base64.decode(reply.getJSONObject("Value").getString("cipher"), Base64.DEFAULT);
            // processBlock throws if the proof was not encrypted for this key, and the plaintext
            // must be JSON with a KEY field.
            assertTrue(new JSONObject(new String(server.processBlock(proof, 0, proof.length))).has("KEY"));
        }

        // the backdrop's back key: its CANCEL broadcast answers 3, and its result adds no second reply
        started = open("FINGER_PASSWORD_FOR_LOGIN", info);
        FingerPrintBackgroundActivity backdrop = Robolectric.buildActivity(FingerPrintBackgroundActivity.class, started).setup().get();
        // Only a key-up event is sent, and that alone must make the backdrop answer.
        backdrop.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(3, answer().getInt("ErrorCode"));
        // The backdrop's own result is still handed to the page, and after idling the queue must
        // be empty, showing the plugin replied only once.
        shadowOf(page).receiveResult(started, shadowOf(backdrop).getResultCode(), shadowOf(backdrop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(queue.popAndEncode(false));
    }

    /** The login as the user goes through it, touching the sensor when one is given. */
    private JSONObject login(String info, ShadowFingerprintManager sensor) throws Exception {
        Intent started = open("FINGER_PASSWORD_FOR_LOGIN", info);
        FingerPrintBackgroundActivity backdrop = Robolectric.buildActivity(FingerPrintBackgroundActivity.class, started).setup().get();
        // The greeting text must end with the Nickname N taken from info.
        assertEquals("您好，N", ((TextView) backdrop.findViewById(R.id.finger_login_id_text)).getText().toString());
        assertNull(backdrop.getActionBar()); // its own back row is at the top
        // The backdrop starts the fingerprint screen for result itself, and that child intent is
        // what the screen is built from.
        Intent child = shadowOf(backdrop).getNextStartedActivityForResult().intent;
        StartFingerPrintActivity screen = Robolectric.buildActivity(StartFingerPrintActivity.class, child).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no sensor, the screen gets no success and its failure result, 5 before enrolment,
        // is relayed instead.
        if (sensor != null) {
            sensor.authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The child's result goes to the backdrop first; closed then checks that the backdrop
        // finished and passes its result on to the page.
        shadowOf(backdrop).receiveResult(child, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return closed(backdrop, started);
    }

    @Test
    public void clippingRepliesTheClippedImage() throws Exception {
        File source = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A blank 300x100 JPEG serves as the photo to clip.
            Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a file Uri's ParcelFileDescriptor streams can't be closed in this JVM (no --add-opens java.base/java.io)
        File result = new File(app.getCacheDir(), "cropped_clipimage.jpg");
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Registered streams let the resolver read the source and write the result through these
        // file Uris instead of through a file descriptor.
        resolver.registerInputStream(Uri.fromFile(source), new FileInputStream(source));
        resolver.registerOutputStream(Uri.fromFile(result), new FileOutputStream(result));

        // Width 2 and height 1 ask for a 2:1 crop; on the 300x100 source the crop is expected to
        // be 200x100, as the final assert checks.
        Intent started = open("clipImage", "{uri:'" + Uri.fromFile(source) + "',width:2,height:1}");
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
        ImageView crop = clip.findViewById(R.id.cropImageView);
        // The image loads asynchronously, so this waits up to about three seconds for the
        // drawable; clicking earlier would crop no image.
        for (int i = 0; i < 300 && crop.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        clip.findViewById(R.id.bottom).performClick();

        JSONObject reply = closed(clip, started);
        assertEquals(0, reply.getInt("ErrorCode"));
        // Value is the clipped JPEG as Base64, which is decoded to read its size.
        byte[] jpeg = Base64.decode(reply.getString("Value"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals("200x100", image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void pdfRepliesZeroForAgreeAndThreeForTheBackArrow() throws Exception {
        // Read permission is granted so the screen may open the file at saveFilePath.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File pdf = new File(app.getCacheDir(), "one.pdf");
        // A minimal one-page PDF, encoded as ISO-8859-1 so that each character is written as one
        // byte.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 /MediaBox [0 0 612 792] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n").getBytes("ISO-8859-1"));
        String args = "{saveFilePath:'" + pdf.getPath() + "',title:'协议',countdown:'0'}";

        Intent started = open("openPdf", args);
        Activity screen = Robolectric.buildActivity(OpenPdfActivity.class, started).setup().get();
        assertEquals("协议", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // Six seconds of looper time pass before the agree button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.findViewById(R.id.button).performClick();
        assertEquals(0, closed(screen, started).getInt("ErrorCode"));

        // A second open of the same file checks the other exit: the back arrow answers 3.
        started = open("openPdf", args);
        screen = Robolectric.buildActivity(OpenPdfActivity.class, started).setup().get();
        screen.findViewById(R.id.iv_back).performClick();
        assertEquals(3, closed(screen, started).getInt("ErrorCode"));
    }

    @Test
    public void videoWebViewAndDsBridgeScreensReplyZeroOnceOpen() throws Exception {
        // These actions answer 0 as soon as they start a plain activity, so exec's reply is
        // checked directly and the screen is taken from getNextStartedActivity.
        assertTrue(H5ContainerTest.exec(page, "CCNativeUI", "playVideo", "[{path:'/sdcard/a.mp4'}]").contains("\"ErrorCode\":0"));
        Activity video = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("/sdcard/a.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoPath());

        // The local test server supplies a real URL for the WebView to load.
        String url = StubServer.shared().url("web/index.html");
        assertTrue(H5ContainerTest.exec(page, "CCNativeUI", "openWebView", "[{url:'" + url + "',title:'网页',showTitleBar:'YES',bgColor:'#123456'}]")
                .contains("\"ErrorCode\":0"));
        Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("网页", ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString());

        assertTrue(H5ContainerTest.exec(page, "CCNativeUI", "openDsBridgeWebView", "[{url:'" + url + "',title:'桥'}]").contains("\"ErrorCode\":0"));
        Activity bridge = Robolectric.buildActivity(DsBridgeWebViewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf((WebView) bridge.findViewById(R.id.dwebview)).getLastLoadedUrl());
        assertEquals("桥", ((TextView) bridge.findViewById(R.id.online_tv_title)).getText().toString());
    }

    @Test
    public void theX5PageOpensFromCCExternalOnlineUrl() throws Exception {
        String url = StubServer.shared().url("web/index.html");
        assertTrue(H5ContainerTest.exec(page, "CCExternalOnlineUrl", "startX5OnlineUrl", "[{url:'" + url + "'}]").contains("\"ErrorCode\":0"));
        Activity x5 = Robolectric.buildActivity(X5ExternalOnlineActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The web view is the first child of the eo_web_view container, not the container itself.
        WebView webView = (WebView) ((ViewGroup) x5.findViewById(R.id.eo_web_view)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aMissingOrEmptyRequiredArgumentRepliesOneAndOpensNothing() throws Exception {
        String[] actions = {"FINGER_PASSWORD_FOR_LOGIN", "setFingerPassword", "openPdf", "playVideo", "openWebView", "openDsBridgeWebView", "clipImage"};
        // Each action gets only a title and an empty url, which leaves its required argument
        // missing or empty; every action must answer ErrorCode 1.
        for (String action : actions) {
            assertTrue(action, H5ContainerTest.exec(page, "CCNativeUI", action, "[{title:'t',url:''}]").contains("\"ErrorCode\":1"));
        }
        // Checked once after the loop, so not one of the actions may have started a screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
