/*
 * Loads a compressed key from the hmac.ckc asset, decompresses it and hands it to the native HMAC,
 * then signs data through getHMAC. Because the single instance comes from getInstance, the key is
 * installed before the first signing.
 */
package com.zalreria.fpaas.security;

import com.zalreria.fpaas.security.exception.AlgorithmException;
import com.zalreria.fpaas.security.util.StringUtils;
import com.zalreria.fpaas.security.util.ZipUtils;

import common.app.data.access.AssetLoader;

/**
 * The type Hmac.
 */
public class HMAC {

    public static volatile HMAC instance;
    public byte[] key;

    public HMAC() {
        key = AssetLoader.load("hmac.ckc");
        initKey(ZipUtils.decompress(key));
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static HMAC getInstance() {
        if (instance == null) {
            synchronized (HMAC.class) {
                if (instance == null) {
                    instance = new HMAC();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty decompressed key is skipped, which leaves the native HMAC uninitialized; the
     * key field keeps the compressed bytes.
     */
    public final void initKey(byte[] keyFile) {
        if(Library.defaultFlag != 0){
            return;
        }

        if (keyFile == null || keyFile.length <= 0) {
            return;
        }
        Library.initNativeHMAC(keyFile);
    }

    /**
     * Gets hmac.
     *
     * @param data the data
     * @return the hmac
     * @throws AlgorithmException the algorithm exception
     */
    public String getHMAC(byte[] data) throws AlgorithmException{
        // An empty or null native result counts as failure and is reported with the native error
        // message.
        String signBase64 = Library.getNativeHMAC(data);
        if(StringUtils.isEmpty(signBase64)){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        return signBase64;
    }
}
