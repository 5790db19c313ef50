/*
 * Static helpers for the security code: emptiness and hex checks, a JSON field lookup with a
 * fallback, Base64 and hex conversion through PBOCUtil, random hex strings and byte array
 * concatenation. The two converters return null or empty input unchanged rather than failing.
 */
package com.zalreria.fpaas.security.util;

import android.util.Base64;

import com.zalreria.fpaas.common.utils.PBOCUtil;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String, hex and Base64 helpers of the security SDK.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * The value of key in the JSON object text, or def when the text is empty or not JSON.
     */
    public static String getString(String jsonText, String key, String def) {
        if (isEmpty(jsonText)) {
            return def;
        }
        try {
            return new JSONObject(jsonText).optString(key, def);
        } catch (JSONException e) {
            return def;
        }
    }

    public static boolean isHexString(String str) {
        // An even length is required because two hex digits make one byte; "abc" fails and "0aBc"
        // passes.
        return !isEmpty(str) && str.length() % 2 == 0 && str.matches("[0-9a-fA-F]+");
    }

    public static String base64toHex(String base64) {
        if (isEmpty(base64)) {
            return base64;
        }
        return Bytes2HexString(Base64.decode(base64, Base64.DEFAULT));
    }

    public static String hexToBase64(String hex) {
        if (isEmpty(hex)) {
            return hex;
        }
        // NO_WRAP keeps the output on one line, without the line breaks that DEFAULT would insert.
        return Base64.encodeToString(PBOCUtil.hexStringToBytes(hex), Base64.NO_WRAP);
    }

    /**
     * n random hex digits.
     */
    public static String getRandomHexDecimal(int n) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Character.forDigit with radix 16 yields lowercase letters, so the output is
            // lowercase; an n of 0 gives "".
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    public static String Bytes2HexString(byte[] bytes) {
        // An empty array returns "" without calling PBOCUtil.
        return bytes.length == 0 ? "" : PBOCUtil.bytesToHexString(bytes);
    }
}
