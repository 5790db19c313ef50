/*
 * Key names that BaseApplication.initAppConfig looks up in the asset JSON config, plus one further
 * user group key string.
 */
package com.zalreria.fpaas.common.constant;

public class Constant {

    public static final String APP_CONFIG_APP_ID = "appId";
    public static final String APP_CONFIG_APP_SECRET = "appSecret";
    public static final String APP_CONFIG_WORKSPACE_ID = "workspaceId";
    public static final String APP_CONFIG_API_GATEWAY = "apiGateway";
    public static final String APP_CONFIG_APP_VERSION = "appVersion";

    public final static String userGroudId = "user_groud_id";
}
