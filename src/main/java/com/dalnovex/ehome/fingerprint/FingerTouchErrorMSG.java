/*
 * Holds the Chinese error texts that the fingerprint popup passes to FingerTouchCallBack.onError;
 * each one is a compile-time constant, so a caller can match a received message against it with
 * equals.
 */
package com.dalnovex.ehome.fingerprint;

public class FingerTouchErrorMSG {

    /**
     * 该手机暂不支持指纹
     */
    public static final String FINGER_ERROR_MSG_SUPPORT_REMIND = "该手机暂不支持指纹或系统中并未设置指纹";

    /**
     * 本地未检测到用户设置指纹
     */
    public static final String FINGER_ERROR_MSG_LOCAL_NO_FINGER_OPEN = "本地未检测到用户设置指纹";

    /**
     * 参数缺失
     */
    public static final String FINGER_ERROR_MSG_INVALID_PARAM = "参数缺失";

    /**
     * 指纹初始化失败
     */
    public static final String FINGER_ERROR_MSG_INIT_FAIL = "指纹初始化失败";

    /**
     * 指纹加密失败
     */
    public static final String FINGER_ERROR_MSG_ENCRYPTION_FAIL = "指纹加密失败";

    /**
     * 清除用户指纹信息失败
     */
    public static final String FINGER_ERROR_MSG_CLEAN_USER_INFO = "清除用户指纹信息失败";


}
