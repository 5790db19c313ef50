/*
 * Derives authentication and work keys from SHA-1 digests of stored or supplied secrets. Each key
 * is wrapped as {"KEY": ...} JSON and given to AlgUtils.getCipherText, whose output is returned,
 * or an empty string on failure. Factor secrets are stored under the account code plus "F", and
 * gesture secrets under the gesture code plus "G". Generation methods store a new random secret
 * and cipher its hash. Auth-code methods rebuild that hash, XOR it with the Base64-decoded
 * challenge and hash again. The constructor also creates a SecKeyUtils, which loads its native
 * library.
 */
package com.zalreria.gfsecuritycore.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.zalreria.iprotect.utils.AlgUtils;

import com.zalreria.gfsecuritycore.SecKeyUtils;

import shared.security.common.util.InterceptionBridge;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class GFSecurityUtils {

	/**
	 * "SHA1" is a standard alias for SHA-1, so every digest here is 20 bytes.
	 */
	private static final String DIGEST_ALGORITHM = "SHA1";

	private SecKeyUtils secKeyUtils ;
	/**
	 * Set only on failures, so after a later success it still holds the last failure's text.
	 */
	private String lastErrorMessage = "";

	private Context context;

	public GFSecurityUtils(Context context){
		this.context = context;
		initSecKeyUtils(context);
	}

	/**
	 * Computes Base64(SHA1(hash XOR decoded challenge)) with newlines removed; any exception,
	 * including a malformed challenge, returns an empty string instead of propagating.
	 */
	private String password2EncryptKeyFactor(String challenge, byte[] hash) {
		try {
			byte[] xtemp = InterceptionBridge.xor(hash, Base64.decode(challenge, Base64.DEFAULT));
			byte[] xhash = MessageDigest.getInstance(DIGEST_ALGORITHM).digest(xtemp);
			return new String(Base64.encode(xhash, Base64.DEFAULT)).replaceAll("\n","");
		} catch (NoSuchAlgorithmException e) {
			e.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String encryptWithKey(String appId, String tenantId, String userName, String encryptKeyString, int algorithm) throws JSONException {
		StringBuffer cipherText = new StringBuffer();

		JSONObject json = new JSONObject();
		json.put("KEY",encryptKeyString);

		int ret = AlgUtils.getCipherText(appId, tenantId, userName, json.toString(), cipherText);
		// 0 means the buffer holds ciphertext; any other code means the buffer text is kept as the
		// error message.
		if(ret == 0){
			return cipherText.toString();
		}else {
			lastErrorMessage = cipherText.toString();
		}
		return "";
	}

	public String getFactorAuthCode(String challenge,String appId, String tenantId, String userName, String account) throws Exception {
		String key = account + "F";
		String password = InterceptionBridge.loadValue(context,key);

		// Rebuilds SHA1 of the secret stored by generateFactorKey for the same account; if
		// loadValue returns null, getBytes throws NullPointerException.
		String encryptKeyString = password2EncryptKeyFactor(challenge, MessageDigest.getInstance(DIGEST_ALGORITHM).digest(password.getBytes()));
		return encryptWithKey(appId, tenantId, userName, encryptKeyString, 0);
	}

    public boolean hasFactorKey(String accountCode) {
        StringBuffer keyInfoBuff = new StringBuffer();
        // Presence is checked in the key info AlgUtils.readKeyInfo writes into the buffer, using a
        // non-empty value under accountCode + "F".
        AlgUtils.readKeyInfo(context,keyInfoBuff);
        String engineKey = InterceptionBridge.getJsonValue(keyInfoBuff.toString(),accountCode + "F", "");
        boolean hasKey;
        if(TextUtils.isEmpty(engineKey)){
			 hasKey = false;
		}else {
			 hasKey = true;
		}
        return hasKey;
    }

	public String generateFactorKey(String appId, String tenantId, String userName, String accountCode) throws Exception {
		String password = InterceptionBridge.randomString(20);
		// The stored secret is the raw random string, while the value ciphered is Base64 of its
		// SHA-1, the same hash getFactorAuthCode rebuilds. Saving happens before ciphering, so a
		// cipher failure still leaves the new secret stored.
		String encryptKeyString = Base64.encodeToString(MessageDigest.getInstance(DIGEST_ALGORITHM).digest(password.getBytes()), Base64.DEFAULT).replaceAll("\n","");
		InterceptionBridge.saveValue(context, accountCode+"F", password);
		return encryptWithKey(appId, tenantId, userName, encryptKeyString, 0);
	}


    public String getGestureAuthCode(String factorKey,String password,String challenge,String appId, String tenantId, String userName,String gestureConsCode) throws NoSuchAlgorithmException, JSONException {
		// With a gesture code, the stored random code is prefixed to the password and mixed with
		// the challenge through password2EncryptKeyFactor. Without one, factorKey + password goes
		// through the same formula inline. On that inline path a malformed challenge throws
		// instead of yielding an empty key.
		if(!TextUtils.isEmpty(gestureConsCode)){
			String randomCode = InterceptionBridge.loadValue(context, gestureConsCode + "G");
			String genStr = randomCode + password;
			byte[] clientKey = MessageDigest.getInstance(DIGEST_ALGORITHM).digest(genStr.getBytes());
			String encKey = password2EncryptKeyFactor(challenge,clientKey);
			return encryptWithKey(appId, tenantId, userName, encKey, 0);
		}
		// 将因子密钥和密码求hash值
		String sourceKey =factorKey + password;

		// digest() resets the instance, so it is safely reused for the second hash.
		MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		byte[] clientKey = messageDigest.digest(sourceKey.getBytes());
		// 将密码和挑战码再求一次hash值，作为认证密钥
		clientKey = messageDigest.digest(InterceptionBridge.xor(clientKey, Base64.decode(challenge, Base64.DEFAULT)));
		// 将认证密钥base64编码
		String authKey = new String(Base64.encode(clientKey, Base64.DEFAULT)).replaceAll("\n","");
		StringBuffer cipherText = new StringBuffer();
		JSONObject json = new JSONObject();
		json.put("KEY",authKey);
		int ret =  AlgUtils.getCipherText(appId,tenantId,userName, json.toString(), cipherText);
		if(ret == 0){
			return cipherText.toString();
		}else {
			lastErrorMessage = cipherText.toString();
		}
		return "";
	}

    public boolean hasGestureKey(String gestureConsCode) {
		// A null or empty code returns true without reading key info, because that case derives
		// keys from factorKey instead.
		if(!TextUtils.isEmpty(gestureConsCode)){
			StringBuffer keyInfoBuff = new StringBuffer();
			AlgUtils.readKeyInfo(context,keyInfoBuff);
			String engineKey = InterceptionBridge.getJsonValue(keyInfoBuff.toString(),gestureConsCode + "G", "");
			boolean hasKey;
			if(TextUtils.isEmpty(engineKey)){
				hasKey = false;
			}else {
				hasKey = true;
			}
			return hasKey;
		}
        return true;
    }


    public String getGestureWorkKey(String factorKey,String password,String appId, String tenantId, String userName,String gestureConsCode) throws NoSuchAlgorithmException, JSONException {
		if(!TextUtils.isEmpty(gestureConsCode)){
			// A fresh 20-character code is saved under the key getGestureAuthCode loads, so later
			// auth codes use it. Without a gesture code, the work key is SHA1(factorKey +
			// password).
			String randomCode = InterceptionBridge.randomString(20);
			InterceptionBridge.saveValue(context, gestureConsCode + "G", randomCode);

			String genStr = randomCode + password;

			byte[] clientKey = MessageDigest.getInstance(DIGEST_ALGORITHM).digest(genStr.getBytes());
			return encryptWithKey(appId, tenantId, userName, Base64.encodeToString(clientKey, Base64.DEFAULT).replaceAll("\n",""), 0);
		}

		// 将因子密钥和密码求hash值
		String sourceKey =factorKey + password;
		MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		byte[] clientKey = messageDigest.digest(sourceKey.getBytes());
		// 将工作密钥base64编码
		String workKey = Base64.encodeToString(clientKey, Base64.DEFAULT).replaceAll("\n","");
		StringBuffer cipherText = new StringBuffer();
		JSONObject json = new JSONObject();
		json.put("KEY",workKey);
		int ret =  AlgUtils.getCipherText(appId,tenantId,userName, json.toString(), cipherText);
		if(ret == 0){
			return cipherText.toString();
		}else {
			lastErrorMessage = cipherText.toString();
		}
		return "";
	}

	public void initSecKeyUtils(Context context){
		// Creates SecKeyUtils once per instance; a later call with another Context keeps the
		// first.
		if (secKeyUtils == null) {
			secKeyUtils = new SecKeyUtils(context);
		}
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public void clearFactorKey(String accountCode){
		try {
			// Stores an empty string under the key instead of removing it; a JSONException is
			// printed and swallowed.
			InterceptionBridge.saveValue(context, accountCode+"F", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void clearGestureKey(String gestureConsCode){
		try {
			InterceptionBridge.saveValue(context, gestureConsCode+"G", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
