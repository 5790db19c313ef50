package shared.security.common.util;

import android.content.Context;

import cn.zalreria.iprotect.utils.AlgUtils;

import com.zalreria.fpaas.security.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key-info store (AlgUtils' protected JSON) and the byte helpers of the gfsecuritycore keys.
 */
public class InterceptionBridge {

    /**
     * The stored value of key, "" when there is none.
     */
    public static String loadValue(Context context, String key) {
        StringBuffer keyInfo = new StringBuffer();
        AlgUtils.readKeyInfo(context, keyInfo);
        return getJsonValue(keyInfo.toString(), key, "");
    }

    public static void saveValue(Context context, String key, String value) throws JSONException {
        StringBuffer keyInfo = new StringBuffer();
        AlgUtils.readKeyInfo(context, keyInfo);
        JSONObject json = keyInfo.length() == 0 ? new JSONObject() : new JSONObject(keyInfo.toString());
        json.put(key, value);
        AlgUtils.saveKeyInfo(context, json.toString());
    }

    /**
     * a XOR b, b repeated over the length of a.
     */
    public static byte[] xor(byte[] a, byte[] b) {
        byte[] out = a.clone();
        for (int i = 0; b.length > 0 && i < a.length; i++) {
            out[i] ^= b[i % b.length];
        }
        return out;
    }

    public static String getJsonValue(String json, String key, String def) {
        return StringUtils.getString(json, key, def);
    }

    public static String randomString(int length) {
        return StringUtils.getRandomHexDecimal(length);
    }
}
