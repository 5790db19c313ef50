/*
 * Holds the keys and the global mutable state of the H5 container: intent and bundle keys read by
 * MPNebula, startup parameter names, version query paths, broadcast names, and the package lists
 * that MPNebula.getMainUrl searches. The non-final static fields are shared by every user of the
 * class and start null or at a default until something assigns them.
 */
package com.zalreria.fpaas.h5container.constant;

import com.zalreria.fpaas.h5container.entity.OfllinPkgUpdateInfo;
import com.zalreria.fpaas.h5container.entity.ThemePkgUpdateInfo;

import java.util.List;

public class Constant {

    /**
     * Has no initial value; stays null until assigned at runtime.
     */
    public static String rscCacheDir;
    public static String H5_APP_PUBLIC_APP_ID = "";
    public static final String CONFIG_PATH = "config";






    public static final String H5APP_UPDATE_GROUDID = "h5app_update_groud_id";
    //当前主题的包ID
    public static final String themeGroupId = "theme_group_id";
    //当前公共超包的列表
    public static OfllinPkgUpdateInfo inlayAppUpdateInfo = null;

    //当前远程公共超包的列表
    public static OfllinPkgUpdateInfo h5AppUpdateInfo      = null;

    //当前主题的超包
    public static ThemePkgUpdateInfo inlayThemeUpdateInfo  = null;

    //当前远程主题的超包
    public static ThemePkgUpdateInfo h5ThemeUpdateInfo     = null;


    //默认主题的包ID
    public static String H5_APP_DEFAULT_THEME_ID = "10000000";

    //版本查询接口路径
    public static final String HTTP_H5APP_VERSION = "FPAAS-DEPLOY/H5VersionQuery/query.json?version=1.0.0";
    /**
     * Both query paths are relative and pin the request version in the query string.
     */
    public static final String HTTP_OTHER_VERSION = "FPAAS-DEPLOY/ResourceVersionQuery/query.json?version=1.0.0";

    public static List<String> appIdList = null;

    public static List<String> urlList = null;
    /**
     * Both indexes start at 0; nothing shown here ties them to appIdList or urlList.
     */
    public static int appIdIndex = 0;
    public static int h5pageIndex = 0;

    /**
     * 启动应用信息
     */

    public static final String H5_APP_BUNDLE = "h5Bundle";
    /**
     * MPNebula puts the appId directly on the intent under this key, not inside the bundle.
     */
    public static final String H5_APP_ID = "appId";


    /**
     * Has the same value as START_APP_URL and the "url" literal MPNebula uses, so all three
     * address one bundle entry.
     */
    public static final String H5_APP_INDEX = "url";



    /**
     * 启动应用参数值
     */
    // -----------------------------------------------------------------------------
    // 根据appId或url启动应用
    public static final String START_APP_URL = "url";// 应用入口地址
    public static final String START_APP_START_MULT = "startMultApp";// 是否多实例启动（boolean）
    public static final String START_APP_CLEAR_TOP = "appClearTop";// 是否清除目前所有页面（boolean）
    public static final String START_APP_PARAM = "params";// 启动参数
    // -----------------------------------------------------------------------------

    /**
     * 窗口参数
     */
    // -----------------------------------------------------------------------------
    public static final String START_STARTUP_PARAMS = "startupParams";
    /**
     * Differs from START_APP_PARAM, which is "params", by one letter; the two keys are separate
     * entries.
     */
    public static final String START_PARAM = "param";

    // -----------------------------------------------------------------------------

    /**
     * 页面加载失败页面
     */
    public static final String H5_PAGE_ERROR = "h5page_error.html";


    public static final String CLOSE_CURRENT_WINDOW = "closeCurrentWindow";// 需要关闭的窗口id

    /**
     * An action name plus the extra keys for a broadcast's plugin name, arguments and event.
     */
    public static final String BROADCAST_ACTION_H5 = "com.zalreria.plugin.BROADCAST_H5";
    public static final String BROADCAST_ACTION_NAME = "ACTION_PLUGIN_NAME";
    public static final String BROADCAST_ACTION_ARGS = "ACTION_args";
    public static final String BROADCAST_ACTION_EVENT = "ACTION_EVENT";

}
