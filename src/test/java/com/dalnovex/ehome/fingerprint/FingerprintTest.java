/*
 * Tests FingerTouchPopupWindow's enrol and verify flows against a simulated sensor. setUp prepares
 * the device and creates a server SM2 key pair. The public key goes to the popup as appPubKey, and
 * the private key lets opened() decrypt the sealed JSON that onSuccess delivers. callBack records
 * each outcome in results in arrival order, so the tests check by index and by count. device and
 * serverKeys are public and static so that other tests can set up the same device and keys.
 */
package com.dalnovex.ehome.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.dalnovex.ehome.R;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import shared.security.common.util.InterceptionBridge;
import stub.keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private Application app;
    private ShadowFingerprintManager sensor;
    private SM2Engine server;
    private String appPubKey;
    private final List<String> results = new ArrayList<>();
    private final FingerTouchPopupWindow.FingerTouchCallBack callBack = new FingerTouchPopupWindow.FingerTouchCallBack() {
        @Override public void onSuccess(String cipher) { results.add(cipher); }
        @Override public void cancel() { results.add("cancel"); }
        @Override public void onError(String msg) { results.add("error " + msg); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensor = device(app);
        AsymmetricCipherKeyPair keys = serverKeys();
        // getEncoded(false) gives the uncompressed point, 04 followed by X and Y, written as hex.
        appPubKey = Hex.toHexString(((ECPublicKeyParameters) keys.getPublic()).getQ().getEncoded(false));
        // The engine must use the same C1C3C2 layout as the app's encryption; init(false, ...)
        // sets it up to decrypt.
        server = new SM2Engine(SM2Engine.Mode.C1C3C2);
        server.init(false, keys.getPrivate());
    }

    /** The device: a fingerprint sensor with one finger, a secure lock screen, the key store and the permission. */
    public static ShadowFingerprintManager device(Application app) {
        // Installs a key store provider under the AndroidKeyStore name, so that key creation and
        // KeyStore.getInstance work under the JVM.
        AndroidKeyStoreStandIn.install();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // One enrolled finger, together with a secure lock screen, lets the popup start
        // authentication.
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        return sensor;
    }

    /** The server's SM2 key pair; its public key is the appPubKey of the fingerprint info. */
    public static AsymmetricCipherKeyPair serverKeys() {
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN()), new SecureRandom()));
        return generator.generateKeyPair();
    }

    private JSONObject opened(String cipher) throws Exception {
        byte[] data = Base64.decode(cipher, Base64.DEFAULT);
        return new JSONObject(new String(server.processBlock(data, 0, data.length)));
    }

    private void touch() {
        // This calls the callback left by the popup's authenticate call; idling then runs whatever
        // that callback posted to the main thread.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity enrol(String uuid) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument is checked below as the lower bound of the timestamp in the sealed
        // JSON.
        FingerTouchPopupWindow.getInstance(host).setSetFingerTouch(appPubKey, "1000", uuid, callBack);
        touch();
        return host;
    }

    @Test
    public void enrolThenVerifyGiveTheFactorKeyAndTheAuthCode() throws Exception {
        Activity host = enrol("u1");
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        // The enrolled factor is the value stored under the uuid with F appended (u1F). Its SHA-1,
        // in Base64 without line breaks, must equal KEY.
        byte[] hash = sha1.digest(InterceptionBridge.loadValue(app, "u1F").getBytes());
        JSONObject factorKey = opened(results.get(0));
        assertEquals(Base64.encodeToString(hash, Base64.NO_WRAP), factorKey.getString("KEY"));
        assertTrue(Long.parseLong(factorKey.getString("timestamp")) >= 1000);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Enrolment must leave a key under KEY_NAME in the key store.
        Object userKey = keyStore.getKey(CryptoObjectHelper.KEY_NAME, null);
        assertNotNull(userKey);

        byte[] challenge = {7, 8, 9};
        FingerTouchPopupWindow.getInstance(host).setVerifyFingerTouch(appPubKey, "2000", "u1",
                Base64.encodeToString(challenge, Base64.DEFAULT), callBack);
        touch();
        // The verify KEY is derived by XORing each hash byte with the challenge, repeating bytes
        // 7, 8, 9 (hash byte 0 with 7, byte 3 with 7 again), then taking the SHA-1 of that and
        // encoding it in Base64.
        for (int i = 0; i < hash.length; i++) {
            hash[i] ^= challenge[i % challenge.length];
        }
        assertEquals(2, results.size());
        assertEquals(Base64.encodeToString(sha1.digest(hash), Base64.NO_WRAP), opened(results.get(1)).getString("KEY"));
        // Verifying must reuse the key from enrolment: the store hands back the same object.
        assertSame(userKey, keyStore.getKey(CryptoObjectHelper.KEY_NAME, null));
        // After a successful verify, u1's touch state is stored as Y.
        assertEquals("Y", FingerPrintUtils.getFingerprintTouchState(app, "u1"));
    }

    @Test
    public void failedAndLockedOutFingerprintsShowTheirMessages() throws Exception {
        Activity host = enrol("u2");
        FingerTouchPopupWindow popup = FingerTouchPopupWindow.getInstance(host);
        popup.setVerifyFingerTouch(appPubKey, "2000", "u2", "AQID", callBack);
        // A failed match shows the retry toast and resets the status text, but neither ends the
        // popup nor reaches callBack.
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("识别失败，请再试一次", ShadowToast.getTextOfLatestToast());
        assertEquals("请轻触感应器验证指纹",
                ((TextView) popup.getContentView().findViewById(R.id.fingerprint_status)).getText().toString());

        // The popup's pending authentication callback is read from the shadow's private static
        // field, and a lockout error is delivered to it directly.
        Field pending = ShadowFingerprintManager.class.getDeclaredField("pendingCallback");
        pending.setAccessible(true);
        ((FingerprintManager.AuthenticationCallback) pending.get(null))
                .onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指纹验证超出限定次数，请于30秒后进行尝试。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ios_dialog_msg)).getText().toString());
        // The single result is still the enrolment's; neither the failure nor the lockout added a
        // cancel or an error entry.
        assertEquals(1, results.size());
        assertNull("the closed popup no longer listens", pending.get(null));
    }
}
