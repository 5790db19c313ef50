/*
 * Declares the static native entry points of the SecAlgorithm library that the other security
 * classes use, plus two Java helpers. Native failures are reported through nativeLastErrorCode and
 * nativeLastErrorMessage, which callers read right after a native call.
 */
package com.zalreria.fpaas.security;

import android.content.Context;

/**
 * The type Library.
 */
public class Library{
    static {
        // Runs once, when the class is first used; if the native library cannot be loaded, class
        // initialization fails and no native method can be called.
        System.loadLibrary("SecAlgorithm");
    }
    //初始化hmac的密钥
    public static native String initNativeHMAC(byte[] authKey);
    //对数据进行hmac
    public static native String getNativeHMAC(byte[] signData);
    //获取err
    public static native String nativeLastErrorMessage();
    /**
     * Callers check this after calls whose return value cannot show failure, such as
     * readNativeKeyInfo, saveNativeKeyInfo and a verification that returns false.
     */
    public static native  int nativeLastErrorCode();
    //初始化签名的密钥
    public static native String initNativeSign(byte[] signKey);
    //对数据进行签名
    public static native String getNativeSign(byte[] data);
    //签名数据的验签
    public static native boolean getNativeVerify(byte[] data, String signbase64);
    //签名数据的验签
    public static native boolean getNativeVerifyData(String algorithm, String signHex, byte[] data, String publicKey);

    public static native String nativeSHA1(String str, String keyaliase, String type);
    public static native String nativeSHA1WithCiphered(String str, String keyaliase, String type, String modulus, String exponent, String workKey);

    //数据加密等接口
    public static native int generateNativeSecKey(String keyaliase);
    public static native String[] getNativeAllSecKeyAlias();
    public static native String getNativeCipheredSecKey(String keyaliase, String type, String modulus, String exponent,  String workKey);
    public static native int getNativeSecKeyNumber();
    public static native String getNativeDigitalEnvelope(String str, String publicKey, String algorithm, String type);
    public static native byte[] nativeWrapData(String str);

    public static native int saveNativeKeyInfo(String str);
    public static native String readNativeKeyInfo();
    public static native boolean initNativeDataStorage(Context context, String installationStr);
    public static native void removeNativeSecKey(String keyaliase);
    public static native String encryptNativeUpStream(String algorithm, String modulus, String in);
    public static native String decryptNativeDownStream(String in);

    /**
     * DataStorage and HMAC return early when this is not zero.
     */
    public static final int defaultFlag = 0;

    /**
     * With no key, the SM2-SM3 name is returned without a native call; otherwise, the string that
     * initNativeSign returns becomes Signature's algorithm.
     */
    public static String getSignAlgorithm(byte[] key){
        if(key == null || key.length == 0) {
            return SignatureAlgorithm.SM2_SM3;
        }
        return initNativeSign(key);
    }

    /**
     * Reading the installation id creates the INSTALLATION file on first use, so the file exists
     * before native storage is initialized with its content.
     */
    public static boolean initDataStorage(Context context) {
        String installationId = DeviceInfo.getInstallationId();
        return Library.initNativeDataStorage(context, installationId);
    }
}
