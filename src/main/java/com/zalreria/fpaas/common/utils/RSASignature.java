package com.zalreria.fpaas.common.utils;

import android.util.Base64;

import org.xutils.common.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSASignature {

    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Checks a Base64 SHA1withRSA signature of the UTF-8 content against a Base64 X.509 (DER)
     * public key. Any error counts as a failed check.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign.trim(), Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e("RSASignature.doCheck: " + e);
            return false;
        }
    }
}
