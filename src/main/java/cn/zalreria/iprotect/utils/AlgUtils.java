package cn.zalreria.iprotect.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.blankj.utilcode.util.FileIOUtils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secure keyboard SDK's key-info store and encryption. The key-info JSON is kept AES-GCM
 * encrypted in the app's files under a key bound to the app and the device. getCipherText encrypts
 * for public keys given in hex (an SM2 point of 128 or "04"+128 digits, else an RSA modulus with
 * exponent 65537; SM2 cipher text C1C3C2) or with an SM4 key. Results are Base64.
 */
public class AlgUtils {
    private static final String KEY_INFO_FILE = "keyinfo.dat";

    /** Made on first use: only the SM4 cipher needs it. */
    private static final class BC {
        static final Provider PROVIDER = new BouncyCastleProvider();
    }

    private static SecretKeySpec storeKey(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] key = MessageDigest.getInstance("SHA-256")
                .digest((context.getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Appends the stored key-info JSON to out (nothing when none is stored). 0 = ok, 1 = unreadable.
     */
    public static int readKeyInfo(Context context, StringBuffer out) {
        File file = new File(context.getFilesDir(), KEY_INFO_FILE);
        if (!file.exists()) {
            return 0;
        }
        try {
            byte[] data = FileIOUtils.readFile2BytesByStream(file);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, storeKey(context), new GCMParameterSpec(128, data, 0, 12));
            out.append(new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Replaces the stored key-info JSON. 0 = ok, 1 = not written.
     */
    public static int saveKeyInfo(Context context, String json) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, storeKey(context), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[12 + sealed.length];
            System.arraycopy(iv, 0, data, 0, 12);
            System.arraycopy(sealed, 0, data, 12, sealed.length);
            return FileIOUtils.writeFileFromBytesByStream(new File(context.getFilesDir(), KEY_INFO_FILE), data) ? 0 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Encrypts the JSON, with "timestamp" added, for appPubKey and, when given, also for encPubKey
     * (the two cipher texts joined by ","). 0 = ok; 100 = a missing argument; 101 = a key that
     * cannot be read; 102 = encryption failed, the message in out.
     */
    public static int getCipherText(String appPubKey, String encPubKey, String timestamp, String json, StringBuffer out) {
        if (appPubKey == null || appPubKey.isEmpty() || timestamp == null || timestamp.isEmpty() || json == null) {
            return 100;
        }
        byte[] plain;
        try {
            plain = new JSONObject(json).put("timestamp", timestamp).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return 100;
        }
        StringBuilder result = new StringBuilder();
        for (String key : new String[]{appPubKey, encPubKey}) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            byte[] keyBytes;
            try {
                keyBytes = Hex.decode(key.trim().length() == 128 ? "04" + key.trim() : key.trim());
            } catch (Exception e) {
                return 101;
            }
            try {
                result.append(result.length() == 0 ? "" : ",").append(Base64.encodeToString(encrypt(keyBytes, plain), Base64.NO_WRAP));
            } catch (Exception e) {
                out.append(e.getMessage());
                return 102;
            }
        }
        out.append(result);
        return 0;
    }

    private static byte[] encrypt(byte[] key, byte[] plain) throws Exception {
        if (key.length == 65 && key[0] == 4) {
            X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN());
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(sm2.getCurve().decodePoint(key), domain), new SecureRandom()));
            return engine.processBlock(plain, 0, plain.length);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(new BigInteger(1, key), BigInteger.valueOf(65537))));
        return cipher.doFinal(plain);
    }

    /**
     * SM4 encryption of input with the hex key and IV (none for ECB), mode and padding as JCE names
     * them ("CBC", "PKCS5Padding"). 0 = ok; 100 = no input or key; 102 = failed, the message in out.
     */
    public static int getCipherText(String input, String key, String iv, String mode, String padding, StringBuffer out) {
        if (input == null || key == null || key.isEmpty()) {
            return 100;
        }
        try {
            Cipher cipher = Cipher.getInstance("SM4/" + mode + "/" + padding, BC.PROVIDER);
            SecretKeySpec keySpec = new SecretKeySpec(Hex.decode(key), "SM4");
            if (iv == null || iv.isEmpty()) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(Hex.decode(iv)));
            }
            out.append(Base64.encodeToString(cipher.doFinal(input.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
            return 0;
        } catch (Exception e) {
            out.append(e.getMessage());
            return 102;
        }
    }
}
