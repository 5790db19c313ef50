/*
 * Opens H5Activity either for a plain URL or for an offline package identified by appId. Every
 * launch builds a Bundle that is stored under Constant.H5_APP_BUNDLE, has its startup parameters
 * defaulted by checkStartUpParams, and is then handed to start. A package launch first asks
 * H5AppUpdate whether the package exists; if it does not, a version check runs and its success
 * callback calls the same overload again, while a failure shows a toast. When no URL is supplied,
 * the entry URL is looked up in the package lists held in Constant. The hooks, context and request
 * code are static and shared by every caller.
 */
package com.zalreria.fpaas.h5container;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.plugin.PluginIntercept;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.updata.H5AppUpdate;
import com.zalreria.fpaas.h5container.webkit.CCWebViewClientInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;

public class MPNebula {

    /**
     * Captured once, when the class is first loaded; every intent and toast below uses whatever
     * Utils.getApp() returned at that moment.
     */
    public static Application context = Utils.getApp();
    /**
     * Instance state, unlike every other field; only its own getter and setter touch it here.
     */
    private boolean openH5Theme;
    public boolean isOpenH5Theme(){
        return openH5Theme;
    }
    public void setOpenH5Theme(boolean open){
        openH5Theme = open;
    }
    /**
     * Both hooks stay null until their setters run; this class only stores them for others to
     * read.
     */
    private static CCWebViewClientInterface webViewClientInterface;
    private static PluginIntercept pluginIntercept;
    public static PluginIntercept getCCPluginIntercept(){
        return pluginIntercept;
    }
    public static void setCCPluginIntercept(PluginIntercept intercept){
        pluginIntercept = intercept;
    }
    public static void setCCWebViewClientInterface(CCWebViewClientInterface cCWebViewClientInterface){
        webViewClientInterface = cCWebViewClientInterface;
    }
    public static CCWebViewClientInterface getCCWebViewClientInterface(){
        return webViewClientInterface;
    }

    /**
     * Passed to startActivityForResult, so the activity that was on top when the launch happened
     * receives this code in onActivityResult.
     */
    private static int request_code = 65500;
    /**
     * @param url
     */
    public static void startUrl(String url) {
        // A fresh Bundle gets the default startup parameters before the url is added, e.g. an
        // empty bundle ends up with startupParams holding the four defaults and url set.
        Intent intent = new Intent(context, H5Activity.class);
        Bundle b = new Bundle();
        checkStartUpParams(b);
        b.putString("url", url);
        intent.putExtra(Constant.H5_APP_BUNDLE, b);
        start(intent);
    }

    /**
     * @param url
     */
    public static void startUrl(String url, Bundle bundle) {
        // The caller's bundle is modified in place (startupParams rewritten, url overwritten); a
        // null bundle throws NullPointerException here.
        checkStartUpParams(bundle);
        Intent intent = new Intent(context, H5Activity.class);
        bundle.putString("url", url);
        intent.putExtra(Constant.H5_APP_BUNDLE, bundle);
        start(intent);
    }

    /**
     * 启动应用
     *
     * @param appId
     * @param bundle 启动参数
     */
    public static void startApp(final String appId, final Bundle bundle) {
        // 检查离线包是否存在，不存在则先检查更新
        if(!H5AppUpdate.appIsExits(appId)) {
            // With no local package, an update check runs first. The launch happens only from
            // onSuccess (the package is then downloaded, verified and listed), which re-enters
            // startApp.
            H5AppUpdate.CheckAppVersion(context, appId, new H5AppUpdate.onLoadDataListen() {

                @Override
                public void onSuccess() {
                    // Only a package now listed is started again; an unknown or empty appId stops here.
                    if (H5AppUpdate.appIsExits(appId)) {
                        startApp(appId, bundle);
                    } else {
                        onError();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "离线包没有找到",
                    Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onH5DownLoadFinish() {

                }
            });
            return;
        }
        // The url is read before checkStartUpParams runs, but that call only rewrites the
        // startupParams key, so the order does not change the url. A null or empty url is replaced
        // by the package's main URL, which may itself be null if no list matches.
        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(Constant.H5_APP_ID, appId);
        String url = bundle.getString("url");
        checkStartUpParams(bundle);
        if (StringUtil.isEmpty(url)) {
            url = getMainUrl(appId);
            bundle.putString("url", url);
        }
        intent.putExtra(Constant.H5_APP_BUNDLE, bundle);
        start(intent);
    }

    /**
     * 启动应用
     *
     * @param appId
     * @param bundle 启动参数
     * @param launchIntent  用于启动H5Activity的Intent
     */
    public static void startApp(final String appId, final Bundle bundle , final Intent launchIntent) {
        // 检查离线包是否存在，不存在则先检查更新
        if(!H5AppUpdate.appIsExits(appId)) {
            // Same flow as the two-argument overload, but a successful check re-enters with the
            // caller's own launchIntent so its flags and extras survive.
            H5AppUpdate.CheckAppVersion(context, appId, new H5AppUpdate.onLoadDataListen() {

                @Override
                public void onSuccess() {
                    if (H5AppUpdate.appIsExits(appId)) {
                        startApp(appId, bundle, launchIntent);
                    } else {
                        onError();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "离线包没有找到",
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onH5DownLoadFinish() {

                }
            });
            return;
        }
        // setClass retargets the caller's intent to H5Activity while keeping the extras and flags
        // it already carries.
        launchIntent.setClass(context,H5Activity.class);
        launchIntent.putExtra(Constant.H5_APP_ID, appId);
        String url = bundle.getString("url");
        checkStartUpParams(bundle);
        if (StringUtil.isEmpty(url)) {
            url = getMainUrl(appId);
            bundle.putString("url", url);
        }
        launchIntent.putExtra(Constant.H5_APP_BUNDLE, bundle);
        start(launchIntent);
    }


    /**
     * 启动应用
     *
     * @param appId
     */
    public static void startApp(final String appId) {
        // 检查离线包是否存在，不存在则先检查更新
        if(!H5AppUpdate.appIsExits(appId)) {
            H5AppUpdate.CheckAppVersion(context, appId, new H5AppUpdate.onLoadDataListen() {

                @Override
                public void onSuccess() {
                    if (H5AppUpdate.appIsExits(appId)) {
                        startApp(appId);
                    } else {
                        onError();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "离线包没有找到",
                    Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onH5DownLoadFinish() {

                }
            });
            return;
        }


        Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(Constant.H5_APP_ID, appId);

        // This overload has no caller bundle, so the URL always comes from the package lists.
        String url = getMainUrl(appId);

        Bundle b = new Bundle();
        b.putString("url", url);
        checkStartUpParams(b);
        intent.putExtra(Constant.H5_APP_BUNDLE, b);
        start(intent);
    }

    /** From the top activity; with none (the splash finished before a package download ended), from the application. */
    private static void start(Intent intent) {
        // The result code only reaches the top activity; the application-context branch cannot
        // deliver one.
        Activity top = ActivityUtils.getTopActivity();
        if (top != null) {
            top.startActivityForResult(intent, request_code);
        } else {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android rejects the call.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * 设置默认值
     *
     * @param bundle
     */
    private static void checkStartUpParams(Bundle bundle) {
        // The parameters travel as a JSON string; missing or empty ones start from an empty
        // object. E.g. {"showTitleBar":false} comes back as
        // {"showTitleBar":false,"showOptionMenu":false,"transparent":false,"transparentTitle":"none"}.
        String startUpParams = bundle.getString(Constant.START_STARTUP_PARAMS);
        JSONObject json = null;
        if (StringUtil.isEmpty(startUpParams)) {
            json = new JSONObject();
        } else {
            json = JSON.parseObject(startUpParams);
        }
        checkDefaultParams(json);
        bundle.putString(Constant.START_STARTUP_PARAMS, json.toJSONString());
    }

    /**
     * 根据appId查找url值
     *
     * @param appId
     * @return
     */
    private static String getMainUrl(String appId) {

        // Returns null when neither list has been loaded yet.
        if (Constant.h5AppUpdateInfo == null && Constant.inlayAppUpdateInfo == null){
            return null;
        }

        // The h5AppUpdateInfo list is searched first, so when both lists hold the same appId its
        // mainUrl wins over the inlay one.
        if (Constant.h5AppUpdateInfo != null) {
            for (int i = 0; i < Constant.h5AppUpdateInfo.getList().size(); i++) {
                // equals is called on the stored resourceId, so a null appId never matches and the
                // method falls through to null.
                if (Constant.h5AppUpdateInfo.getList().get(i).getResourceId().equals(appId)) {
                    return Constant.h5AppUpdateInfo.getList().get(i).getMainUrl();
                }
            }
        }

        if (Constant.inlayAppUpdateInfo != null) {
            for (int i = 0; i < Constant.inlayAppUpdateInfo.getList().size(); i++) {
                if (Constant.inlayAppUpdateInfo.getList().get(i).getResourceId().equals(appId)) {
                    return Constant.inlayAppUpdateInfo.getList().get(i).getMainUrl();
                }
            }
        }

        return null;
    }

    /**
     * 设置默认显示项
     *
     * @param json
     */
    private static void checkDefaultParams(JSONObject json) {
        // Only absent keys are filled, so a caller's explicit value, even false, is kept.
        if (!json.containsKey("showTitleBar")) {
            json.put("showTitleBar", Boolean.TRUE);
        }
        if (!json.containsKey("showOptionMenu")) {
            json.put("showOptionMenu", Boolean.FALSE);
        }
        if (!json.containsKey("transparent")) {
            json.put("transparent", Boolean.FALSE);
        }
        if (!json.containsKey("transparentTitle")) {
            json.put("transparentTitle", "none");
        }
    }
}
