/*
 * Loads offline signature-verification settings from a properties asset once per process and
 * normalises them. The constructor reads the algorithm, public key and verify flag. It then
 * canonicalises the algorithm name before touching the key, because the key step compares against
 * the canonical name. getInstance hands every caller the same result.
 */
package com.zalreria.fpaas.h5container.verify;

import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.security.util.StringUtils;

import java.io.IOException;
import java.util.Properties;

public class VerifyDataStream {
    private static volatile VerifyDataStream instance;
    private static String ENCRYPT_KEY_FILE = "offline_verify.properties";
    public String algorithm = "SM2-SM3";
    public String key;
    public boolean verify;

    public VerifyDataStream() {
        Properties properties = new Properties();
        try {
            // If the asset cannot be opened, the exception is only printed, and the empty
            // Properties makes each value below fall back to its default: SM2-SM3, no key, verify
            // on.
            properties.load(Utils.getApp().getAssets().open("config/" + ENCRYPT_KEY_FILE));
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.algorithm = properties.getProperty("ALG", "SM2-SM3");
        this.key = properties.getProperty("PUBKEY", null);
        String tempVerify = properties.getProperty("VERIFY", "true");
        // Case-sensitive match: only the exact text "true" enables verification, so "TRUE" or
        // "yes" turn it off.
        if (tempVerify.equals("true")) {
            this.verify = true;
        } else {
            this.verify = false;
        }

        this.verifyAlgorithm();
        this.verifyKey();
    }

    /**
     * Double-checked locking on the volatile field: the second null test inside the lock stops two
     * threads that both saw null from each constructing an instance.
     */
    public static VerifyDataStream getInstance() {
        if (instance == null) {
            synchronized (VerifyDataStream.class) {
                if (instance == null) {
                    instance = new VerifyDataStream();
                }
            }
        }

        return instance;
    }

    private void verifyAlgorithm() {
        if (this.algorithm == null) {
            return;
        } else {
            this.algorithm = this.algorithm.trim();
            // Known names in any case, with surrounding spaces, become the canonical spelling; for
            // example " sm2-sm3" becomes "SM2-SM3". Any other value is kept trimmed but otherwise
            // unchanged.
            if (this.algorithm.equalsIgnoreCase("SM2-SM3")) {
                this.algorithm = "SM2-SM3";
            } else if (this.algorithm.equalsIgnoreCase("RSA-SHA1")) {
                this.algorithm = "RSA-SHA1";
            } else if (this.algorithm.equalsIgnoreCase("RSA-SHA2")) {
                this.algorithm = "RSA-SHA2";
            }

        }
    }

    private void verifyKey() {
        if (this.key == null) {
            return;
        } else {
            this.key = this.key.trim();
            // A key that is not already hex is treated as Base64 and converted, so the key is held
            // as hex from here on.
            if (!StringUtils.isHexString(this.key)) {
                this.key = StringUtils.base64toHex(this.key);
            }

            // Drop the leading "04" point marker from SM2 public keys
            if (this.algorithm != null && this.algorithm.equals("SM2-SM3") && this.key.startsWith("04") && this.key.length() > 128) {
                // An uncompressed point is 04 followed by 128 hex digits, so a 130-character key
                // becomes the 128-character coordinate pair, while a 128-character key that
                // happens to start with 04 is left alone.
                this.key = this.key.substring(2);
            }

        }
    }
}
