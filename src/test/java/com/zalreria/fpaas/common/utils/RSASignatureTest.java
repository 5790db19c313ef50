/*
 * Checks RSASignature.doCheck against signatures made here with the JDK: a SHA1withRSA signature
 * over a JSON digest string, Base64-encoded, with the public key passed as its Base64 X.509
 * encoding. Only the exact string under the matching key may pass. A one-character change, a
 * different key or an undecodable signature must each return false rather than throw.
 */
package com.zalreria.fpaas.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSASignatureTest {
    @Test
    public void acceptsOnlyTheSignedDigestUnderItsKey() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A fresh 2048-bit pair is made on each run, so the test stores no key material.
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        String digest = "{\"source\":[{\"url\":\"meta.json\",\"digest\":\"abc\"}]}";
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(kp.getPrivate());
        // The text is signed as UTF-8 bytes, so doCheck must encode it the same way for the
        // signature to match.
        s.update(digest.getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(s.sign());
        String pub = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        // A second pair from the same generator gives a valid key that did not make the signature.
        String otherPub = Base64.getEncoder().encodeToString(kpg.generateKeyPair().getPublic().getEncoded());

        assertTrue(RSASignature.doCheck(digest, sign, pub));
        assertFalse(RSASignature.doCheck(digest.replace("abc", "abd"), sign, pub));
        assertFalse(RSASignature.doCheck(digest, sign, otherPub));
        // This text is not a decodable signature, so doCheck must report the failed decoding as a
        // failed check.
        assertFalse(RSASignature.doCheck(digest, "not a signature", pub));
    }
}
