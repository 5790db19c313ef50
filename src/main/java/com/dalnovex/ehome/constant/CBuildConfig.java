/*
 * Build-time switches and fixed strings shared across the app. Each selectable mode pairs final
 * int constants with a non-final static int holding the current choice, so code can reassign the
 * choice at runtime, while the static final booleans and strings are fixed when compiled. The
 * interface paths hold no scheme or host, so callers supply the base address.
 */
package com.dalnovex.ehome.constant;

/**
 * 构建配置类
 */

public class CBuildConfig {
    //网络运行模式（三种）
    public final static int RUN_MODE_URL_INTERCEPT = 0;
    public final static int RUN_MODE_NETWORK = 1;
    public final static int RUN_MODE_LOCAL_ASSETS = 2;
    /**
     * Expected to hold one of the three run mode constants above; nothing here checks that a
     * reassigned value stays in that range.
     */
    public static int runMode = RUN_MODE_NETWORK;

    /**
     * A static final boolean is a compile-time constant that javac copies into calling classes, so
     * changing it needs those callers rebuilt as well.
     */
    public static final boolean accessCtrl = false;

    //环境Flag
    public static int envCtrl = 1;

    /**
     * Plain number with no unit attached here; the code that reads it decides how it is applied.
     */
    public static final int loadUrlTimeoutValue = 60000;//资源加载超时时间

    public static final boolean isRelease = true; /* 出包需要改为true */
    public static final boolean isOpenFuncion = false; /* 打测试包时 改为true */
    public static final boolean isDebugMode = true; /* 打测试包时 改为true */

    //SSL相关
    public static final boolean isVerifyHostName = true;/*验证主机名*/
    public static final boolean isVerifySSLCert = true;/*验证服务端证书有效性*/

    //手势密码
    public static final boolean isCipherGesturePsw = true;/*true时表示使用AES加密手势密码，false时表示使用SHA1加密手势密码*/
    /**
     * Per the comment on isCipherGesturePsw, this digest name matters only when that flag is
     * false.
     */
    public static final String digestGesturePsw = "SHA1";/*图形手势密码的密文摘要算法*/
    public static final boolean isZeroStartGesturePsw = true;/*手势密码是否从0开始计数*/
    /**
     * Mutable like the other mode fields, but no named constants for its values exist in this
     * class.
     */
    public static int gesturePswLoginMode = 1;

    //定位方式（百度、高德）
    public static final int GEO_LOCATION_BAIDU = 1;
    public static final int GEO_LOCATION_GAODE = 2;
    /**
     * Named in capitals like a constant but not final, so any code may change the provider choice
     * at runtime.
     */
    public static int GEO_LOCATION_TYPE = GEO_LOCATION_GAODE;

    //[离线验证账号]
    public static final boolean offlineVerify = true;/*true:可以离线登录 false:不可以离线登录*/

    public static final int ALERT_DIALOG_DEFAULT = 0;
    public static final int ALERT_DIALOG_IOS = 1;
    public static int alertDialogStyle = ALERT_DIALOG_IOS;

    public static final int HOME_SPLASH_SEPARATED = 0;
    public static final int HOME_SPLASH_INTEGRATED = 1;
    public static int splashScreenMode = HOME_SPLASH_SEPARATED;

    /** 选择文件启动的蒙层类型（图形、圆形）*/
    public static final int CLIPVIEW_CIRCLE = 1;
    public static final int CLIPVIEW_RECTANGLE = 2;
    public static int clipViewMode = CLIPVIEW_CIRCLE;

    //文件处理模式
    public static final int MODE_SAVE_LOCAL = 0;
    public static final int MODE_UPLOAD_H5 = 1;
    public static final int MODE_UPLOAD_SERVER = 2;
    public static final int MODE_NBFCC = 3;

    //监控相关
    public static final String bonreeAppConfigUrl = "test";
    public static final String bonreeAppKey = "test";
    public static final String connectExceptionUrl = "test";

    //本地应用
    public static final String accountAppId = "21100017";
    public static final String accountUrl = "www/Account.html";
    public static final String calendarAppId = "21100020";
    public static final String calendarUrl = "www/Calendar.html";
    public static final String detailsAppId = "21100019";
    public static final String detailsUrl = "www/details.html";
    public static final String transferAppId = "21100010";
    public static final String transferUrl = "www/index.html";

    /*****************************************************************
     平台接口路径
     *****************************************************************/
    public static final String HTTP_META_JSON = "paip-pmarketingSandBox/getMetaContents/Query";
    public static final String HTTP_MONITOR = "api/v1/fpaas/loggw/upload";
    public static final String HTTP_SPLASH_IMAGE = "paip-pmarketingSandBox/getAdvertisement/Query";
    /**
     * This path already carries a query string, so further parameters must be joined with an
     * ampersand, not a question mark.
     */
    public static final String HTTP_TIMESTAMP = "eaas/TimestampService/query?version=1.0.0";
    public static final String HTTP_VERSION = "FPAAS-DEPLOY/AppVersionQuery/query";

    //推送
    public static final String PUSH_BIND = "FPAAS-PUSH/DeviceBind/process.json?version=1.0.0";
    public static final String PUSH_REPORT = "FPAAS-PUSH/DeviceReport/process.json?version=1.0.0";
    public static final String PUSH_UNBIND = "FPAAS-PUSH/DeviceUnbind/process.json?version=1.0.0";
}
