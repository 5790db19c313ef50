package com.zalreria.fpaas.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.zalreria.iprotect.utils.AlgUtils;

import com.zalreria.fpaas.security.exception.AlgorithmException;
import com.zalreria.fpaas.security.util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Gf security utils.
 */
public class GFSecurityUtils {
    public DataStorage dataStorage;
    public String lastError = "";
    public Context context;

    /**
     * Instantiates a new Gf security utils.
     *
     * @param context the context
     */
    public GFSecurityUtils(Context context) {
        this.context = context;
        getInstance(context);
    }

    /**
     * Puts the key into a JSON object.
     *
     * @param key the key
     * @return the JSON text {"KEY": key}
     * @throws JSONException the json exception
     */
    public final String packKey(String key) throws JSONException {
        return new JSONObject().put("KEY", key).toString();
    }

    /**
     * function：获取指纹加密种子
     *
     * @param backHash      the back hash
     * @param clientHash    the client hash
     * @param challenge     the challenge
     * @param savestorekey  the savestorekey
     * @param strWorkKeyscc [指纹数据存储使用key]
     * @return the fingerprint auth code with challenge code
     * @throws Exception the exception
     */
    public String getFingerprintAuthCodeWithChallengeCode(String backHash, String clientHash, String challenge, String savestorekey, String strWorkKeyscc)  throws Exception{
        String strWorkKey = "";
        //读取workkey
        try {
            strWorkKey = dataStorage.readKeyInfo(strWorkKeyscc + "F");
        } catch (AlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        //[workkey SHA1]
        byte[] byte_key_sha1 = MessageDigest.getInstance("SHA1").digest(strWorkKey.getBytes());
        //传入base64数据
        return packKey(hashWithChallenge(backHash, byte_key_sha1));
    }

    /**
     * function：获取指纹的状态
     *
     * @param saveStoreKey the save store key
     * @return fingerprint state
     */
    public boolean getFingerprintState(String saveStoreKey) {
        StringBuffer sb = new StringBuffer();
        AlgUtils.readKeyInfo(context, sb);
        String tempSaveKey = StringUtils.getString(new String(sb), saveStoreKey + "F", "");
        if (TextUtils.isEmpty(tempSaveKey)) {
            return false;
        }
        return true;
    }

    /**
     * function：获取加密的工作key
     *
     * @param strWorkkey        the str workkey
     * @param strPublickModule
     * @param strPublicExponent
     * @param strSaveStoreKey
     * @return the fingerprint work key with public key
     * @throws Exception the exception
     */
    public String getFingerprintWorkKeyWithPublicKey(String strWorkkey, String strPublickModule, String strPublicExponent, String strSaveStoreKey)  throws Exception{
        //随机生成randomcode
        String randomCode = StringUtils.getRandomHexDecimal(20);
        //进行SHA1计算
        byte[] input5Hash = MessageDigest.getInstance("SHA1").digest(randomCode.getBytes());
        String tempEncript = new String(Base64.encode(input5Hash, Base64.DEFAULT)).replaceAll("\n", "");
        //sha1完毕后存储workkey
        try {
            dataStorage.saveKeyInfo(strSaveStoreKey + "F", randomCode);
        } catch (AlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return packKey(tempEncript);
    }


    /**
     * function：手势加密密钥
     *
     * @param privateStore      the private store
     * @param strWorkKeyscc     the str work keyscc
     * @param strChallenge      the str challenge
     * @param strPublickModule  the str publick module
     * @param strPublicExponent the str public exponent
     * @param strSaveStoreKey   the str save store key
     * @param strSaveStoreValue the str save store value
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws JSONException            the json exception
     */
    public String getGestureAuthCodeWithType(String privateStore, String strWorkKeyscc, String strChallenge, String strPublickModule, String strPublicExponent, String strSaveStoreKey, String strSaveStoreValue)  throws NoSuchAlgorithmException, JSONException{
        Log.e("fPaaS Security", "getGestureAuthCodeWithType userId:" + strSaveStoreValue);
        if (!TextUtils.isEmpty(strSaveStoreValue)) {
            String randomCode = "";
            try {
                randomCode = dataStorage.readKeyInfo(strSaveStoreValue + "G");
            } catch (AlgorithmException e) {
                e.printStackTrace();
                return null;
            }
            //字符串拼接
            String combine = randomCode + strWorkKeyscc;
            //进行sha1加密
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            byte[] hash = mdTemp.digest(combine.getBytes());
            //sha1计算
            String password2ChallengeMode = hashWithChallenge(strChallenge, hash);
            return packKey(password2ChallengeMode);
        }
        //字符串拼接
        String combine = privateStore + strWorkKeyscc;
        //进行sha1加密
        MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
        byte[] hash = mdTemp.digest(combine.getBytes());
        byte[] byteChallenge = Base64.decode(strChallenge, Base64.DEFAULT);
        Log.e("fPaaS Security", "getGestureAuthCodeWithType byte_challenge(16):" + StringUtils.Bytes2HexString(byteChallenge));
        byte[] byteMerge = StringUtils.byteMerger(hash, byteChallenge);
        byte[] gesturePsw = mdTemp.digest(byteMerge);
        String temp_gesturePsw = new String(Base64.encode(gesturePsw, Base64.DEFAULT)).replaceAll("\n", "");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("KEY", temp_gesturePsw);
        return jsonObject.toString();
    }

    /**
     * function：获取手势的状态
     *
     * @param strSaveStoreKey the str save store key
     * @return gesture state
     */
    public boolean getGestureState(String strSaveStoreKey) {
        if (!TextUtils.isEmpty(strSaveStoreKey)) {
            StringBuffer sb = new StringBuffer();
            AlgUtils.readKeyInfo(context, sb);
            String tempSaveValue = StringUtils.getString(new String(sb), strSaveStoreKey + "G", "");
            if (TextUtils.isEmpty(tempSaveValue)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * function：获取手势的工作key
     *
     * @param strWorkkey        the str workkey
     * @param privateStore      the private store
     * @param strPublickModule  the str publick module
     * @param strPublicExponent the str public exponent
     * @param strSaveStoreKey   the str save store key
     * @param strSaveStoreValue the str save store value
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws JSONException            the json exception
     */
    public String getGestureWorkKeyWithType(String strWorkkey, String privateStore, String strPublickModule, String strPublicExponent, String strSaveStoreKey, String strSaveStoreValue)  throws NoSuchAlgorithmException, JSONException{
        if (TextUtils.isEmpty(strSaveStoreValue)) {
            //字符串拼接
            String combine = strWorkkey + privateStore;
            //进行sha1加密
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            byte[] hash = mdTemp.digest(combine.getBytes());
            String temp_gesturePsw = new String(Base64.encode(hash, Base64.DEFAULT)).replaceAll("\n", "");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("KEY", temp_gesturePsw);
            return jsonObject.toString();
        } else {
            //随机生成randomCode
            String randomCode = StringUtils.getRandomHexDecimal(20);
            try {
                dataStorage.saveKeyInfo(strSaveStoreValue + "G", randomCode);
            } catch (AlgorithmException e) {
                e.printStackTrace();
                return null;
            }
            //字符串拼接
            String combine = randomCode + privateStore;
            //进行sha1加密
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            byte[] hash = mdTemp.digest(combine.getBytes());
            //sha1计算
            String temp_gesturePsw = new String(Base64.encode(hash, Base64.DEFAULT)).replaceAll("\n", "");
            return packKey(temp_gesturePsw);
        }
    }

    /**
     * function：得到实例化对象，创建单例对象
     *
     * @param context the context
     */
    public void getInstance(Context context) {
        dataStorage = DataStorage.getInstance();
    }

    /**
     * 返回error消息
     *
     * @return the last error
     */
    public String getLastError() {
        return lastError;
    }

    /**
     * 删除指纹工作key
     *
     * @param userPrivateStoredKey the user private stored key
     */
    public void removeFingerprintSecretKey(String userPrivateStoredKey) {
        try {
            dataStorage.removeKeyInfo(userPrivateStoredKey + "F");
        } catch (AlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除手势工作key
     *
     * @param userPrivateStoredKey the user private stored key
     */
    public void removeGestureSecretKey(String userPrivateStoredKey) {
        try {
            dataStorage.removeKeyInfo(userPrivateStoredKey + "G");
        } catch (AlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 合成编码
     *
     * @param bytesSeek 随机因子
     * @param strP      数据Hash
     * @return 合成后数据
     */
    public final String hashWithChallenge(String bytesSeek, byte strP[]) {
        String result = "";
        try {
            //去除HASH后密码拼接 随机因子
            byte byteMerge[] = StringUtils.byteMerger(strP, Base64.decode(bytesSeek, Base64.DEFAULT));
            //sha1加密
            MessageDigest mdTemp2 = MessageDigest.getInstance("SHA1");
            byte[] hash2 = mdTemp2.digest(byteMerge);
            String password2ChallengeMode = new String(Base64.encode(hash2, Base64.DEFAULT)).replaceAll("\n", "");
            return password2ChallengeMode;
        } catch (NoSuchAlgorithmException algError) {
            algError.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }
}
