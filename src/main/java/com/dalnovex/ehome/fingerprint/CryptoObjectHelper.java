/*
 * Keeps one AES key in the Android Keystore under a fixed alias and builds a fingerprint
 * CryptoObject around a cipher initialised with it. buildCryptoObject calls createCipher, which
 * calls getKey, which creates the key on first use; the key requires user authentication. If the
 * key was permanently invalidated, its entry is deleted and the cipher is built once more with a
 * fresh key.
 */
package com.dalnovex.ehome.fingerprint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Creates CryptoObject.
 */
public class CryptoObjectHelper {
    public static final String KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    public static final String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    public static final String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /**
     * Joins the three parts into the cipher name, e.g. AES plus CBC plus PKCS7Padding gives
     * AES/CBC/PKCS7Padding.
     */
    public static final String TRANSFORMATION = KEY_ALGORITHM + "/"
            + BLOCK_MODE + "/"
            + ENCRYPTION_PADDING;
    public static final String KEYSTORE_NAME = "AndroidKeyStore";
    public static final String KEY_NAME = "com.fpaas.poc.fingerprint.key";
    /**
     * Loaded once in the constructor; the Android Keystore must be loaded with null before any
     * lookup, so a failure there makes the constructor throw.
     */
    public final KeyStore _keystore;

    public CryptoObjectHelper() throws Exception {
        _keystore = KeyStore.getInstance(KEYSTORE_NAME);
        _keystore.load(null);
    }

    /**
     * The cipher is created with retry enabled, so one invalidated key is replaced before failing.
     */
    public FingerprintManagerCompat.CryptoObject buildCryptoObject() throws Exception {
        Cipher cipher = createCipher(true);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }

    /**
     * KeyPermanentlyInvalidatedException exists from API 23, hence the target annotation. Trace:
     * with retry true the init fails, the entry is deleted, the recursive call with retry false
     * makes getKey generate a new key and init again; a second invalidation throws with the
     * original cause.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public Cipher createCipher(boolean retry) throws Exception {
        Key key = getKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try {
            // Other exceptions from init are not caught and propagate to the caller unchanged.
            cipher.init(Cipher.WRAP_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            _keystore.deleteEntry(KEY_NAME);
            if (retry) {
                return createCipher(false);
            } else {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            }
        }
        return cipher;
    }

    /**
     * Block mode and padding here must match TRANSFORMATION, otherwise cipher init rejects the
     * key.
     */
    @SuppressLint("NewApi")
    public void createKey() throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_NAME);
        KeyGenParameterSpec specs = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(BLOCK_MODE)
                .setEncryptionPaddings(ENCRYPTION_PADDING)
                .setUserAuthenticationRequired(true)
                .build();
        keyGen.init(specs);
        keyGen.generateKey();
    }

    /**
     * Creates the key lazily when the alias is absent; Keystore keys need no password, hence null.
     */
    public Key getKey() throws Exception {
        if (!_keystore.isKeyEntry(KEY_NAME)) {
            createKey();
        }
        return _keystore.getKey(KEY_NAME, null);
    }

    /**
     * After deletion the next getKey call generates a new key under the same alias.
     */
    public void removeUserKey() throws Exception{
       if(null != _keystore){
           _keystore.deleteEntry(KEY_NAME);
       }
    }
}
