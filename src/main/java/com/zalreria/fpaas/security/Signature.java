package com.zalreria.fpaas.security;

import com.zalreria.fpaas.security.exception.AlgorithmException;
import com.zalreria.fpaas.security.util.StringUtils;
import com.zalreria.fpaas.security.util.ZipUtils;

import common.app.data.access.AssetLoader;

/**
 * The type Signature.
 */
public class Signature {

    public static volatile Signature instance;
    public String algorithm = SignatureAlgorithm.SM2_SM3;

    public Signature() {
        byte[] key = AssetLoader.load("net_sign.ckc");
        key = ZipUtils.decompress(key);
        algorithm = Library.getSignAlgorithm(key);
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static Signature getInstance() {
        if (instance == null) {
            synchronized (Signature.class) {
                if (instance == null) {
                    instance = new Signature();
                }
            }
        }
        return instance;
    }

    /**
     * 采用服务器的信任公钥对数据签名值验签
     * @param algorithm 验签算法
     * @param signValue 签名值
     * @param signData 待验签的数据
     * @param publicKey 公钥
     * @return 是否验签成功
     */
    public static boolean getVerifyData(String algorithm, String signValue, byte[] signData, String publicKey)throws AlgorithmException{
        if(!StringUtils.isHexString(signValue)) {
            signValue = StringUtils.base64toHex(signValue);
        }
        boolean res = Library.getNativeVerifyData(algorithm, signValue, signData,publicKey);
        if(!res && Library.nativeLastErrorCode() != 0){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        return res;
    }

    /**
     * Gets algorithm.
     *
     * @return the algorithm
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Gets signture.
     *
     * @param data the data
     * @return the signture
     * @throws AlgorithmException the algorithm exception
     */
    public String getSignture(byte[] data) throws AlgorithmException{
        String signBase64 = Library.getNativeSign(data);
        if(signBase64 == null || signBase64.length() == 0){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        return signBase64;
    }

    /**
     * Gets verify.
     *
     * @param data       the data
     * @param signbase64 the signbase 64
     * @return the verify
     * @throws AlgorithmException the algorithm exception
     */
    public boolean getVerify(byte[] data, String signbase64) throws AlgorithmException{
        boolean res = Library.getNativeVerify(data, signbase64);
        if(!res && 0 != Library.nativeLastErrorCode()){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        return res;
    }
}
