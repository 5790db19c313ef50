/*
 * Runs at process start to publish itself and the application context through static fields, then
 * fills the EnvBuildConfig header fields and base URLs from a JSON file in assets. initApplication
 * runs in onCreate and keeps a fixed order: static references are set first, then initAppConfig
 * copies values from AppConfigFileReader.getJson into EnvBuildConfig. If the file is missing or
 * empty, the EnvBuildConfig defaults stay as they are. getResources caches the first Resources
 * object and sets fontScale to 1.0f on its configuration.
 */
package com.zalreria.fpaas.common.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalreria.fpaas.common.config.AppConfigFileReader;
import com.zalreria.fpaas.common.constant.Constant;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.StringUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

public class BaseApplication extends Application {
    private static BaseApplication app;
    private static Context context;
    private Resources resources;

    /**
     * 程序入口和管理
     */
    public static BaseApplication getInstance() {
        // Returns null until onCreate has run, because app is assigned only in initApplication.
        return app;
    }

    /**
     * 初始化Application配置参数
     */
    private void initAppConfig() {
        // getJson returns null when no .json or .cfg asset exists, and an empty or partial string
        // when reading fails.
        String json = AppConfigFileReader.getJson(this);
        if (StringUtil.isEmpty(json)) {
            return;
        }

        JSONObject jsonMap = JSON.parseObject(json);
        if (jsonMap == null || jsonMap.size() == 0) {
            return;
        }

        // getString returns null for a missing key, so any of these header fields can end up null
        // even when the file parses.
        EnvBuildConfig.APP_HEADER_APPID = jsonMap.getString(Constant.APP_CONFIG_APP_ID);
        EnvBuildConfig.APP_HEADER_APP_SECRET = jsonMap.getString(Constant.APP_CONFIG_APP_SECRET);
        EnvBuildConfig.APP_HEADER_WORKSPACE_ID = jsonMap.getString(Constant.APP_CONFIG_WORKSPACE_ID);
        EnvBuildConfig.APP_HEADER_API_GATEWAY = jsonMap.getString(Constant.APP_CONFIG_API_GATEWAY);
        EnvBuildConfig.APP_HEADER_VERSION = jsonMap.getString(Constant.APP_CONFIG_APP_VERSION);
        // Without a gateway the base and theme URLs keep their defaults.
        if (EnvBuildConfig.APP_HEADER_API_GATEWAY == null) {
            return;
        }

        if (EnvBuildConfig.APP_HEADER_API_GATEWAY.contains("webapi/")) {
            EnvBuildConfig.LOAD_HOME_BASE_URL = EnvBuildConfig.APP_HEADER_API_GATEWAY.replace("webapi/", "");
        } else {
            EnvBuildConfig.LOAD_HOME_BASE_URL = EnvBuildConfig.APP_HEADER_API_GATEWAY;
        }

        // 拼接主题加载地址
        EnvBuildConfig.LOAD_HOME_BASE_THEME_URL = EnvBuildConfig.LOAD_HOME_BASE_URL + "theme/";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication();
    }

    /**
     * 初始化Application配置参数
     */
    private void initApplication() {
        // The statics are assigned before the config is loaded, so getInstance already works for
        // code reached from initAppConfig.
        app = this;
        context = getApplicationContext();

        //初始化Application配置参数
        initAppConfig();

        // 初始化RPC配置参数
        initRpcConfig();
    }

    /**
     * 初始化RPC配置参数
     */
    private void initRpcConfig() {

    }

    @Override
    public Resources getResources() {
        // The Resources object is cached on the first call, so the fontScale change below happens
        // only once per instance.
        if (resources != null) {
            return resources;
        }
        resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1.0f;
        resources.updateConfiguration(null, null);
        return resources;
    }
}
