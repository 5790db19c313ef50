package com.zalreria.gfsecuritycore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.security.SecureRandom;

import com.zalreria.gfsecuritycore.SecKeyUtils;

import shared.security.common.util.InterceptionBridge;

@RunWith(RobolectricTestRunner.class)
public class GFSecurityUtilsTest {

    @Test
    public void factorKeyIsMadeKeptAndAnswersAChallenge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN()), new SecureRandom()));
        AsymmetricCipherKeyPair keys = generator.generateKeyPair();
        String appPubKey = Hex.toHexString(((ECPublicKeyParameters) keys.getPublic()).getQ().getEncoded(false));
        SM2Engine server = new SM2Engine(SM2Engine.Mode.C1C3C2);
        server.init(false, keys.getPrivate());

        GFSecurityUtils utils = new GFSecurityUtils(app);
        assertFalse(utils.hasFactorKey("u1"));
        byte[] made = Base64.decode(utils.generateFactorKey(appPubKey, null, "1000", "u1"), Base64.DEFAULT);
        JSONObject sent = new JSONObject(new String(server.processBlock(made, 0, made.length)));
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        byte[] hash = sha1.digest(InterceptionBridge.loadValue(app, "u1F").getBytes());
        assertEquals(Base64.encodeToString(hash, Base64.NO_WRAP), sent.getString("KEY"));
        assertEquals("1000", sent.getString("timestamp"));
        assertTrue(utils.hasFactorKey("u1"));

        byte[] challenge = {7, 8, 9};
        byte[] auth = Base64.decode(utils.getFactorAuthCode(Base64.encodeToString(challenge, Base64.DEFAULT), appPubKey, null, "1001", "u1"), Base64.DEFAULT);
        for (int i = 0; i < hash.length; i++) {
            hash[i] ^= challenge[i % challenge.length];
        }
        assertEquals(Base64.encodeToString(sha1.digest(hash), Base64.NO_WRAP),
                new JSONObject(new String(server.processBlock(auth, 0, auth.length))).getString("KEY"));
    }

    @Test
    public void secKeysAreMadeOnceAndKeyTheirHash() {
        SecKeyUtils keys = new SecKeyUtils(RuntimeEnvironment.getApplication());
        assertEquals(0, keys.generateSecKey("CCFingerPrint"));
        assertEquals(16, keys.generateSecKey("CCFingerPrint"));
        String digest = keys.sha1Hash("0A0B", "CCFingerPrint", null);
        assertEquals(40, digest.length());
        assertEquals(digest, keys.sha1Hash("0A0B", "CCFingerPrint", null));
        assertEquals(null, keys.sha1Hash("0A0B", "other", null));
        keys.removeSecKey("CCFingerPrint");
        assertEquals(0, keys.getSecKeyNumber());
    }
}
