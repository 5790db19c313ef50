/*
 * Wraps a native key library behind instance methods. The static block loads the library before
 * any native call can run. The constructor then starts native state with the Activity found behind
 * the given Context (or null) and a device serial kept through InterceptionBridge. Most public
 * methods forward directly to static native methods. cipherKey and cipherIv, set through
 * setCipherParams, are shared state passed to the two cipher-related native calls, while the hex
 * and Base64 conversions run purely in Java.
 */
package com.zalreria.gfsecuritycore;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import shared.security.common.util.InterceptionBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 本组件封装 GFSecurityCore 原生库的密钥接口：
 * 1、密钥生成。
 * 2、密钥删除。
 * 3、密钥个数获取。
 * 4、SHA-1 哈希。
 * 5、加密密钥获取。
 */

public class SecKeyUtils {

    public static int NOT_SET = -1;
    public static int DEFAULT_MODE = 0;

    public static int MODE_1 = 1;
    public static int MODE_2 = 2;

    public static int MODE_3 = 3;
    public static int MODE_4 = 4;
    public static int MODE_5 = 5;
    public static int MODE_6 = 6;

    public static int MODE_10 = 10;
    public static int MODE_11 = 11;
    public static int MODE_12 = 12;
    public static int MODE_13 = 13;
    public static int MODE_14 = 14;
    public static int MODE_15 = 15;
    public static int MODE_16 = 16;

    /**
     * Key under which the device serial is stored; its hashCode also forms the low 64 bits of the
     * fallback UUID.
     */
    private static String SERIAL_KEY = "serial";

    /**
     * Until setCipherParams runs, sha1WithCiphered and getCipheredSecKey pass these initial values
     * to native code.
     */
    private String cipherKey = "";
    private String cipherIv = "";

    static {
        // Runs once at class load, so the native methods are bound before the constructor calls
        // initNativeSecKey; a missing library makes class initialization fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("GFSecurityCore");
    }

    public SecKeyUtils(Context context){
        // toActivity yields null when the Context chain holds no Activity, for example with an
        // Application context.
        initNativeSecKey(toActivity(context), loadOrCreateSerial(context));
    }

    /**
     * Masking with 0xff turns negative bytes into two digits instead of a sign-extended value, and
     * single digits get a leading zero, so the output is always 2 * bytes.length uppercase
     * characters; {0x0a, (byte)0xF3} gives "0AF3".
     */
    private String bytesToHex(byte[] bytes) {
        String string = "";
        for (int i = 0; i < bytes.length; i++) {
            String hexstring = Integer.toHexString(bytes[i] & 0x00ff);
            if (hexstring.length() == 1) {
                hexstring = '0' + hexstring;
            }
            string += hexstring.toUpperCase();
        }
        return string;
    }


    /**
     * Reads the string's bytes two at a time; an odd trailing character is dropped by the integer
     * division, though hexToBase64 rejects odd lengths first. "2B0a" gives {0x2B, 0x0A}.
     */
    private byte[] hexToBytes(String string) {
        byte[] bytes = new byte[string.length() / 2];
        byte[] string1 = string.getBytes();

        for (int i = 0; i < bytes.length; i++) {
            byte[] stringbyte = new byte[2];
            stringbyte[0] = string1[i * 2];
            stringbyte[1] = string1[i * 2 + 1];
            bytes[i] = combineHexNibbles(stringbyte[0], stringbyte[1]);
        }

        return bytes;
    }

    /**
     * 将两个 ASCII 字符组合成一个字节；如："2B"变成0x2b;
     *
     * @param src0 byte
     * @param src1 byte
     * @return byte
     */
    private byte combineHexNibbles(byte src0, byte src1) {
        // 如果是58的话，这里取到的是 ":"
        //String()这里不能少
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        // Byte.decode reads each character as one hex digit (0..15) and throws
        // NumberFormatException for any other character. Because the low four bits of the shifted
        // value are zero, the XOR below acts as an OR: '2','B' gives 0x20 ^ 0x0B = 0x2B.
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();

        byte ret = (byte) (b0 ^ b1);
        return ret;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; returns null when the chain ends at
     * a non-wrapper Context.
     */
    private static Activity toActivity(android.content.Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        return context instanceof Activity ? (Activity) context : null;
    }

    private static String getDeviceSerial() {
        // Builds a 15-character string: "35" followed by one digit per Build field, each field's
        // length mod 10, for 13 fields. For example, a BOARD of length 12 contributes "2".
        String m_szDevIDShort="35"
                + Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10;

        String serial = "";
        try{
            // A missing field, or a null value whose toString throws NullPointerException, lands
            // in the catch and takes the UUID fallback.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return serial;

        }catch(Exception ex){
            serial=new UUID(m_szDevIDShort.hashCode(), SERIAL_KEY.hashCode()).toString();
            return serial;
        }
    }

    /**
     * Order of preference is a non-empty stored value, then Build.SERIAL, then the derived UUID.
     * The chosen value is passed to saveValue under the same key read first, and a failing save is
     * ignored, so the value is still returned.
     */
    private static String loadOrCreateSerial(Context context) {
        String m_szDevIDShort="35"
                + Build.BOARD.length()%10+ Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10;

        String serial = InterceptionBridge.loadValue(context,SERIAL_KEY);
        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }
        try{
            serial = Build.class.getField("SERIAL").get(null).toString();
        }catch(Exception ex){
            // The UUID depends only on build values: high 64 bits from the digit string's
            // hashCode, low 64 bits from SERIAL_KEY's hashCode, each int sign-extended to long.
            serial=new UUID(m_szDevIDShort.hashCode(), SERIAL_KEY.hashCode()).toString();
        }
        // equalsIgnoreCase also catches "UNKNOWN"; the UUID built here equals the one from the
        // catch branch.
        if(TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown")){
            serial=new UUID(m_szDevIDShort.hashCode(), SERIAL_KEY.hashCode()).toString();
        }
        try {
            InterceptionBridge.saveValue(context,SERIAL_KEY, serial);
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * Returns null for null or empty input; otherwise decodes without wrapping and hex-encodes, so
     * "Cw==" gives "0B". Malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public String base64ToHex(String base64String) {
        if(base64String == null || (base64String != null && base64String.length() == 0))
            return null;
        byte[] bytes = Base64.decode(base64String,Base64.NO_WRAP);
        if(bytes == null)
            return null;
        String hex = bytesToHex(bytes);
        return hex;
    }

    /**
     * Null, empty or odd-length input returns null; NO_WRAP keeps line breaks out, so "0B" gives
     * "Cw==".
     */
    public String hexToBase64(String hexString){

        if(hexString == null || (hexString != null && hexString.length() == 0))
            return null;
        if(hexString.length() % 2 != 0)
            return null;
        byte[] bytes = hexToBytes(hexString);
        String base64 = Base64.encodeToString(bytes,Base64.NO_WRAP);
        return base64;
    }
    /**
     * sha-1哈希算法.
     */
    public String sha1Hash(String message, String uuid, String iv)   {
        return nativeSHA1(message,  uuid,  iv);
    }

    public String sha1WithCiphered(String aesKeyUuid, String aesKeyIv, String  sha1KeyUuid , String message)  {
        // Inserts the instance's cipherKey and cipherIv between the caller's key arguments and the
        // message.
        return nativeSHA1WithCiphered(  aesKeyUuid,   aesKeyIv,   sha1KeyUuid ,   cipherKey, cipherIv, message);

    }

    /**
     * SEC密钥生成.
     */
    public int generateSecKey(String keyAlias){
        return generateNativeSecKey(keyAlias);
    }

    /**
     * 返回所有密钥别名.
     *
     * @return 获取失败时返回空列表.
     */
    public List<String> listSecKeyAliases(){
        List<String> result=new ArrayList<String>();
        String[] list=getNativeAllSecKeyAlias();
        // A null native result is treated as failure; otherwise the native array's order is kept.
        if(list==null){
            return result;
        }
        for (int i=0;i<list.length;i++){
            result.add(list[i]);
        }
        return result;
    }

    /**
     * 获取加密的密钥，使用 setCipherParams 设置的参数.
     */
    public String getCipheredSecKey( String deviceId,  String iv, String message)   {
        return getNativeCipheredSecKey(  deviceId,  iv,  cipherKey,  cipherIv, message);
    }

    public int getSecKeyNumber(){
        return getNativeSecKeyNumber();
    }

    public int getLastError(){
        return nativeLastError();
    }

    public void removeSecKey(String keyAlias){
        // Null or empty aliases return before anything is passed to native code.
        if(keyAlias==null || (keyAlias!=null && keyAlias.length()==0 )){
            return;
        }
        removeNativeSecKey(keyAlias);
    }

    private static native String nativeSHA1(String message, String uuid, String iv);

    private static native String nativeSHA1WithCiphered( String aesKeyUuid,  String aesKeyIv,  String  sha1KeyUuid , String cipherKey,String cipherIv, String message);
    private static native int generateNativeSecKey(String keyAlias);
    private static native String[] getNativeAllSecKeyAlias();

    private static native String getNativeCipheredSecKey(String deviceId, String iv, String cipherKey, String cipherIv, String message);


    /**
     * Called only from the constructor, with a possibly null Activity and the resolved serial as
     * defaultkeyAlias.
     */
    private static native  void initNativeSecKey(Context context,String defaultkeyAlias);
    private static native int nativeLastError();

    private static native int getNativeSecKeyNumber();

    private static native void removeNativeSecKey(String keyAlias);

    public void setCipherParams(String key, String iv) {
        // No checks are made here: values, including null, replace the initial empty strings for
        // all later cipher calls.
        cipherKey = key;
        cipherIv = iv;
    }

}
