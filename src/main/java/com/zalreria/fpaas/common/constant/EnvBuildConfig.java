/*
 * Mutable static fields that hold process-wide settings. BaseApplication overwrites the
 * APP_HEADER_ fields and both base URLs at startup, and the other fields keep the defaults shown
 * here until some other code assigns them.
 */
package com.zalreria.fpaas.common.constant;

/**
 * 〈编译配置信息〉
 */
public class EnvBuildConfig {
    public static boolean isDebug;
    public static boolean isVerifyOfllinPkg = true;

    public static String USER_ID = "";  // 用户ID

    // *** 广告SDK
    public static String AD_CHN_ID = "";
    public static String AD_TOKEN = "";

    // RPC声明参数
    public static String RPC_SIGN_KEY = "";
    public static String RPC_SIGN_TYPE = "sm2";// 签名方式
    public static String RPC_ENCRYPT_KEY = "";
    public static String RPC_ENCRYPT_TYPE = "";

    // 广告SDK定位参数
    public static String LATITUDE = "";
    public static String LONGITUDE = "";
    public static String CITY = "";//市


    /**
     * This is a relative directory inside assets, and AppConfigFileReader both lists and opens
     * files under it.
     */
    public static String CONFIG_LOCATION = "config";  // 配置文件在assets中的目录

    /**
     * These stay null until initAppConfig reads them, and they remain null if the config file or a
     * key is missing.
     */
    public static String APP_HEADER_APPID;
    public static String APP_HEADER_APP_SECRET;
    public static String APP_HEADER_WORKSPACE_ID;
    public static String APP_HEADER_API_GATEWAY;
    public static String APP_HEADER_VERSION;

    public static String LOAD_HOME_BASE_URL = "http://portal.example/";
    /**
     * This is computed once at class initialisation from the default base URL. It does not follow
     * later changes by itself, so initAppConfig sets it again after changing LOAD_HOME_BASE_URL.
     */
    public static String LOAD_HOME_BASE_THEME_URL = LOAD_HOME_BASE_URL + "theme/" ;
    public static String LOAD_THEME_ID = "10000000"; //默认值
    public static String LOAD_THEME_JSON = "";

}
