/*
 * Exercises the security library under Robolectric: package signature checks against a server-side
 * signer, signing with the app key, HMAC, persisted key info, fingerprint work keys and device
 * ids. Several singletons are static (DataStorage.instance, DeviceIdProvider.instance,
 * DeviceRecordStore.cachedRecord). Tests null them so the next getInstance reads from persisted
 * storage, and setUp clears DataStorage so no test sees another's cached instance.
 */
package com.zalreria.fpaas.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.h5container.verify.VerifyDataStream;
import com.zalreria.fpaas.security.exception.AlgorithmException;
import com.zalreria.fpaas.security.util.ZipUtils;

import app.device.identity.provider.DeviceIdProvider;

import common.app.data.access.AssetLoader;
import common.app.data.access.DeviceRecordStore;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import shared.security.common.util.InterceptionBridge;
import stub.server.PackageSigner;

@RunWith(RobolectricTestRunner.class)
public class SecurityLibraryTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        DataStorage.instance = null;
    }

    @Test
    public void verifyDataAcceptsOnlyTheServersSignatureOfUnchangedBytes() throws Exception {
        // Verification uses the algorithm and public key held by VerifyDataStream; PackageSigner
        // produces the server-side signature over the same bytes.
        VerifyDataStream config = VerifyDataStream.getInstance();
        byte[] zip = "an offline package".getBytes();
        String signature = PackageSigner.sign(zip);
        assertTrue(Signature.getVerifyData(config.algorithm, signature, zip, config.key));

        byte[] changed = zip.clone();
        // XOR with 1 flips the lowest bit of byte 3; a one-bit change must fail.
        changed[3] ^= 1;
        assertFalse(Signature.getVerifyData(config.algorithm, signature, changed, config.key));

        // A fresh key pair on the sm2p256v1 curve gives a signature that is well formed but not
        // from the configured key, so verification must fail.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        String otherKeys = PackageSigner.sign(zip, generator.generateKeyPair().getPrivate());
        assertFalse(Signature.getVerifyData(config.algorithm, otherKeys, zip, config.key));
    }

    @Test
    public void signatureSignsWithTheAppKeyAndVerifies() {
        Signature signature = Signature.getInstance();
        assertEquals(SignatureAlgorithm.SM2_SM3, signature.getAlgorithm());
        String sig = signature.getSignture("request".getBytes());
        assertTrue(signature.getVerify("request".getBytes(), sig));
        // Changing one letter's case invalidates the signature.
        assertFalse(signature.getVerify("requesT".getBytes(), sig));
    }

    @Test
    public void hmacIsHmacSha256WithTheShippedKey() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The expected value is computed here with the JDK Mac, using the decompressed hmac.ckc
        // asset as the key. HMAC must match it as Base64 with no line wrapping.
        mac.init(new SecretKeySpec(ZipUtils.decompress(AssetLoader.load("hmac.ckc")), "HmacSHA256"));
        assertEquals(Base64.encodeToString(mac.doFinal("body".getBytes()), Base64.NO_WRAP),
                HMAC.getInstance().getHMAC("body".getBytes()));
    }

    @Test
    public void dataStorageKeepsKeyInfoForANewInstance() {
        DataStorage.getInstance().saveKeyInfo("appid", "20000000");
        DataStorage.getInstance().saveKeyInfo("index", "index.html");
        // Nulling the singleton makes the next getInstance start over, so the read proves the
        // value was persisted.
        DataStorage.instance = null;
        assertEquals("20000000", DataStorage.getInstance().readKeyInfo("appid"));

        DataStorage.getInstance().removeKeyInfo("appid");
        // A removed key reads back as an empty string, not null, and even a directly constructed
        // instance sees the removal.
        assertEquals("", new DataStorage().readKeyInfo("appid"));
        assertEquals("index.html", DataStorage.getInstance().readKeyInfo("index"));

        // After native key info is set to text that is not JSON, saveKeyInfo throws
        // AlgorithmException.
        Library.saveNativeKeyInfo("not json");
        assertThrows(AlgorithmException.class, () -> DataStorage.getInstance().saveKeyInfo("appid", "1"));
    }

    @Test
    public void fingerprintWorkKeyIsTheSha1OfTheStoredCodeAndStateReadsTheKeyStore() throws Exception {
        GFSecurityUtils utils = new GFSecurityUtils(app);
        // Only the name is given. The call stores a code under "userF" in DataStorage, and the
        // returned JSON's KEY is the Base64 SHA-1 of that stored string.
        String packed = utils.getFingerprintWorkKeyWithPublicKey(null, null, null, "user");
        byte[] hash = MessageDigest.getInstance("SHA1").digest(DataStorage.getInstance().readKeyInfo("userF").getBytes());
        assertEquals(Base64.encodeToString(hash, Base64.NO_WRAP), new JSONObject(packed).getString("KEY"));

        assertFalse(utils.getFingerprintState("user"));
        InterceptionBridge.saveValue(app, "userF", "1234");
        assertTrue(utils.getFingerprintState("user"));
    }

    @Test
    public void deviceIdIsTheProvidersIdKeptInTheRecord() {
        // All caches are cleared so the id comes fresh from the provider and the record is
        // rebuilt.
        DeviceRecordStore.cachedRecord = null;
        DeviceIdProvider.instance = null;
        Robolectric.buildActivity(Activity.class).setup();
        String id = DeviceInfo.getDeviceId();
        // The provider's raw id has a trailing newline that getDeviceId strips. The second call
        // must return the same id that is now cached in the record.
        assertEquals(DeviceIdProvider.instance.readDeviceId(), id + "\n");
        assertEquals(id, DeviceRecordStore.cachedRecord.deviceId);
        assertEquals(id, DeviceInfo.getDeviceId());
    }
}
