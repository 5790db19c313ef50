package com.zalreria.fpaas.security;

import android.app.Activity;

import com.zalreria.fpaas.security.exception.AlgorithmException;
import com.zalreria.fpaas.security.util.StringUtils;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Data storage.
 */
public class DataStorage {

    public static volatile DataStorage instance;
    public Activity mActivity;
    public String pubKeyM = null;
    public String pubKeyE = null;
    public DataStorage() {
        mActivity = ActivityUtils.getTopActivity();
        Library.initDataStorage(mActivity);
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static DataStorage getInstance() {
        if (instance == null) {
            synchronized (DataStorage.class) {
                if (instance == null) {
                    instance = new DataStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Sha 1 string.
     *
     * @param in        the in
     * @param keyAlias  the key alias
     * @param algorithm the algorithm
     * @return the string
     */
    public String SHA1(String in, String keyAlias, String algorithm){
        return Library.nativeSHA1(in, keyAlias, algorithm);
    }

    /**
     * Sha 1 with ciphered string.
     *
     * @param in          the in
     * @param keyAlias    the key alias
     * @param algorithmSM the algorithm sm
     * @param workKeyEP   the work key ep
     * @return the string
     */
    public String SHA1WithCiphered(String in, String keyAlias, String algorithmSM, String workKeyEP){
        return Library.nativeSHA1WithCiphered(in, keyAlias, algorithmSM, pubKeyM, pubKeyE, workKeyEP);
    }

    /**
     * Generate sec key int.
     *
     * @param keyAlias the key alias
     * @return the int
     */
    public int generateSecKey(String keyAlias) {
        return Library.generateNativeSecKey(keyAlias);
    }

    /**
     * Get all sec key alias list.
     *
     * @return the list
     */
    public List<String> getAllSecKeyAlias() {
        List<String> keyAliaList = new ArrayList<>();
        if(Library.defaultFlag != 0) {
            return keyAliaList;
        }

        keyAliaList = new ArrayList<>();
        String temp[] = Library.getNativeAllSecKeyAlias();
        if(null != temp) {
            for (int i = 0; i < temp.length; i++) {
                keyAliaList.add(temp[i]);
            }
        }
        return keyAliaList;
    }

    /**
     * Gets ciphered sec key.
     *
     * @param keyAlias    the key alias
     * @param cipheralias the cipheralias
     * @param workKeyEP   the work key ep
     * @return the ciphered sec key
     */
    public String getCipheredSecKey(String keyAlias, String cipheralias, String workKeyEP) {
        return Library.getNativeCipheredSecKey(keyAlias, cipheralias, pubKeyM, pubKeyE, workKeyEP);
    }

    /**
     * Gets sec key number.
     *
     * @return the sec key number
     */
    public int getSecKeyNumber() {
        return Library.getNativeSecKeyNumber();
    }

    /**
     * Last error message string.
     *
     * @return the string
     */
    public String lastErrorMessage(){
        return Library.nativeLastErrorMessage();
    }

    /**
     * Read key info string.
     *
     * @param key the key
     * @return the string
     * @throws AlgorithmException the algorithm exception
     */
    public synchronized String readKeyInfo(String key) throws AlgorithmException {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        String mapTxt = Library.readNativeKeyInfo();
        int errorCode = Library.nativeLastErrorCode();
        if(errorCode != 0){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }

        return StringUtils.getString(mapTxt, key, "");
    }

    /**
     * Remove key info.
     *
     * @param key the key
     * @throws AlgorithmException the algorithm exception
     */
    public synchronized void removeKeyInfo(String key) throws AlgorithmException {
        if (StringUtils.isEmpty(key)) {
            return;
        }
        String mapTxt = Library.readNativeKeyInfo();
        int errorCode = Library.nativeLastErrorCode();
        if(errorCode != 0){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }

        if (StringUtils.isEmpty(mapTxt)) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(mapTxt);
            JSONObject saveObject = new JSONObject();
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String keyStr = iterator.next();
                String valueStr = object.getString(keyStr);
                if (!key.equals(keyStr)) {
                    saveObject.put(keyStr, valueStr);
                }
            }
            Library.saveNativeKeyInfo(saveObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove sec key.
     *
     * @param keyAlias the key alias
     */
    public void removeSecKey(String keyAlias) {
        if (keyAlias == null || keyAlias.length() == 0) {
            return;
        }

        if(Library.defaultFlag != 0){
            return;
        }

        if (keyAlias.length() != 0) {
            Library.removeNativeSecKey(keyAlias);
        }
    }

    /**
     * 用非明文的方式保存Key data
     * @param key   保存的key值
     * @param value 保存的value值
     */
    public synchronized void saveKeyInfo(String key, String value) throws AlgorithmException {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
            return;
        }
        JSONObject object = null;
        //获取当前即有信息
        String mapTxt = Library.readNativeKeyInfo();
        int errorCode = Library.nativeLastErrorCode();
        if(errorCode != 0){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
        try {
            if (!StringUtils.isEmpty(mapTxt)) {
                object = new JSONObject(mapTxt);
            }else{
                object = new JSONObject();
            }
            //保存需要存的数据
            object.put(key, value);
        } catch (JSONException e) {
            // stored info that is not JSON is kept, not overwritten
            throw new AlgorithmException(e.getMessage());
        }
        //更新完信息后再存一次
        Library.saveNativeKeyInfo(object.toString());
        errorCode = Library.nativeLastErrorCode();
        if(errorCode != 0){
            throw new AlgorithmException(Library.nativeLastErrorMessage());
        }
    }


    /**
     * Set public modulus
     * @param m public modulus
     * @param e public exponent
     */
    public void setPublicModulus(String m, String e) {
        pubKeyM = m;
        pubKeyE = e;
    }

    /**
     * Wrap data byte [ ].
     *
     * @param data the data
     * @return the byte [ ]
     */
    public byte[] wrapData(String data){
        return Library.nativeWrapData(data);
    }
}
