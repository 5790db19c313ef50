/*
 * Holds the transport-encryption settings read from an asset properties file and applies them to
 * request and response text through the native library. The constructor loads the file, then
 * normalizes the algorithm before the public key, because key normalization compares the algorithm
 * with the canonical SM2 spelling. When encryption is off, encryptUpStream and decryptDownStream
 * return their input unchanged; otherwise a null native result becomes an AlgorithmException
 * carrying the native error message. One lazily built instance is shared through getInstance.
 */
package com.zalreria.fpaas.security;

import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.security.exception.AlgorithmException;
import com.zalreria.fpaas.security.util.StringUtils;

import java.io.IOException;
import java.util.Properties;

public class DataStream {

    public static volatile DataStream instance;
    public boolean encryptEnabled;
    public String publicKey;

    @DataStreamAlgorithm
    public String algorithm = DataStreamAlgorithm.SM2;

    public DataStream() {
        final String cfgName = "config/" + "net_encrypt.properties";
        Properties properties = new Properties();
        try {
            // If the asset is missing or unreadable, the exception is only printed, and the empty
            // properties yield the defaults: SM2, no public key and encryption off.
            properties.load(Utils.getApp().getAssets().open(cfgName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        algorithm = properties.getProperty("ALG", DataStreamAlgorithm.SM2);
        publicKey = properties.getProperty("PUBKEY", null);
        encryptEnabled = parseBooleanOrDefault( properties.getProperty("CRYPT", "false"), false);
        normalizeAlgorithm();
        normalizePublicKey();
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static DataStream getInstance() {
        if (instance == null) {
            synchronized (DataStream.class) {
                if (instance == null) {
                    instance = new DataStream();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it uses the key and algorithm passed in rather than the instance settings.
     */
    public static String getDigitalEnvelope(String str, String publicKey, String algorithm, String type) throws AlgorithmException{
        String result = Library.getNativeDigitalEnvelope(str, publicKey, algorithm, type);
        if(result == null){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        return result;
    }

    public final boolean parseBooleanOrDefault(String curString, boolean defaultValue) {
        if(curString != null){
            // Boolean.parseBoolean is true only for "true" in any letter case, so a value such as
            // "yes" or "1" turns encryption off.
            return Boolean.parseBoolean(curString);
        }
        return defaultValue;
    }

    public final void normalizePublicKey() {
        if(publicKey == null) {
            return;
        }

        publicKey = publicKey.trim();
        if(!StringUtils.isHexString(publicKey)) {
            publicKey = StringUtils.base64toHex(publicKey);
        }

        if(algorithm != null
                && algorithm.equals(DataStreamAlgorithm.SM2)) {
            // With SM2, a 130-character hex key starting with 04 is cut to its last 128
            // characters; a key of exactly 128 characters is left as is.
            if(publicKey.startsWith("04")
                    && publicKey.length() > 128) {
                publicKey = publicKey.substring(2);
            }
        }
    }

    /**
     * Decrypt down stream string.
     *
     * @param in the in
     * @return the string
     * @throws AlgorithmException the algorithm exception
     */
    public String decryptDownStream(String in) throws AlgorithmException{
        if(!encryptEnabled) {
            return in;
        }

        String result = Library.decryptNativeDownStream(in);
        if(result == null){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        return result;
    }

    /**
     * Encrypt up stream string.
     *
     * @param in the in
     * @return the string
     * @throws AlgorithmException the algorithm exception
     */
    public String encryptUpStream(String in) throws AlgorithmException {
        if(!encryptEnabled) {
            return in;
        }

        String result = Library.encryptNativeUpStream(algorithm, publicKey, in);
        if(result == null){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        return result;
    }

    public final void normalizeAlgorithm() {
        if(algorithm == null) {
            return;
        }
        algorithm = algorithm.trim();
        // Only the two known names are rewritten to canonical case, so " rsa " becomes "RSA"; any
        // other value is kept trimmed and passed on unchanged.
        if(algorithm.equalsIgnoreCase(DataStreamAlgorithm.SM2)) {
            algorithm = DataStreamAlgorithm.SM2;
        } else if(algorithm.equalsIgnoreCase(DataStreamAlgorithm.RSA)) {
            algorithm = DataStreamAlgorithm.RSA;
        }
    }
}
