/*
 * Cordova plugin that page scripts use to navigate the H5 container; execute turns the arguments
 * into a fastjson object and dispatches on the action name without regard to case. Apps and pages
 * open through MPNebula, with the startup parameters normalized by resetParam and packed into a
 * Bundle as JSON text. Pages close in one of two ways: the current activity finishes after setting
 * a result that carries data back, or the request goes out as a local broadcast sent from the
 * Cordova thread pool. Page lookups read the static stacks kept in Constant (appIdList, urlList,
 * h5pageIndex, appIdIndex). Title-bar and menu changes run on the UI thread and act only when the
 * host is an H5Activity, yet report success in any host.
 */
package com.zalreria.fpaas.h5container.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.view.CCWebView;

import com.alibaba.fastjson.JSON;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 模板打开App的Plugin
 */
public class CCNavigator extends H5SimplePlugin {
    public static final String pluginName = "CCNavigator";
    /**
     * The array form of execute stores the latest context here; the field is static, so every
     * instance shares it and each call overwrites the one before.
     */
    public static CallbackContext callbackContext;

    /**
     * 启动一个app
     */
    private void startApp(com.alibaba.fastjson.JSONObject params, CallbackContext callbackContext) {

        // An empty or missing argument object is rejected before anything is launched.
        if (params == null || params.size() == 0) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return;
        }

        // appId is passed on as read, and it is null when the key is absent.
        String appId = params.getString("appId");
        // Startup parameters come from "param" and fall back to "params"; pushWindow reads only
        // "param".
        com.alibaba.fastjson.JSONObject startupParams = params.getJSONObject("param");
        if(startupParams == null){
            startupParams = params.getJSONObject("params");
        }
        // Normalization runs before the null check because resetParam returns on null by itself;
        // it edits the object in place, so the bundle below carries the normalized keys.
        resetParam(startupParams);
        if(startupParams == null ){
            MPNebula.startApp(appId);
        }else{
            // url is copied into the bundle on its own as well as staying inside the JSON text; it
            // is null when the params have no url.
            String url = startupParams.getString("url");
            Bundle bundle = new Bundle();
            bundle.putString("startupParams", startupParams.toString());
            bundle.putString("url",url);
            MPNebula.startApp(appId,bundle);
        }
        // Success is reported as soon as the launch call returns; it does not wait for the app to
        // open.
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    private void exitApp(com.alibaba.fastjson.JSONObject params, CallbackContext callbackContext) {
        // The arguments are ignored, and the broadcast carries only the current
        // Constant.appIdIndex as text. Because sendLocalBroadcast runs on the thread pool, the
        // success result can reach the page before the broadcast is sent.
        sendLocalBroadcast("exitApp", "" + Constant.appIdIndex);
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);

    }

    //加载新的页面
    private void pushWindow(com.alibaba.fastjson.JSONObject params, CallbackContext callbackContext) {

        // url is required, so a missing or empty url is rejected.
        if (params == null || params.size() == 0 || StringUtil.isEmpty(params.getString("url"))) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return;
        }

        String url = params.getString("url");
        //启动参数
        com.alibaba.fastjson.JSONObject startupParams = params.getJSONObject("param");
        resetParam(startupParams);

        // Closing the current window needs both the key and a true value.
        // {"closeCurrentWindow":false} passes containsKey and then reads false, while a missing
        // key leaves the flag false without reading it.
        boolean closeCurrentWindow = false;
        if (startupParams != null) {
            closeCurrentWindow = startupParams.containsKey("closeCurrentWindow");
        }

        if (closeCurrentWindow) {
            closeCurrentWindow = startupParams.getBoolean("closeCurrentWindow");
        }

        // Optional data that closeCurrentWindow hands back to the previous activity as the
        // activity result.
        com.alibaba.fastjson.JSONObject data = params.getJSONObject("data");

        Uri uri = Uri.parse(url);

        // A URL with no scheme, such as "detail.html", is treated as relative to the page now
        // shown.
        if (uri.getScheme() == null) {

            // execute posts pushWindow to the UI thread, so reading the web view's URL and
            // finishing the activity both happen there.
            String currentUrl = webView.getUrl();
            // On a page under the home base URL, the relative URL opens inside the app at the top
            // of Constant.appIdList, with both url and startupParams in the bundle.
            if (currentUrl.contains(EnvBuildConfig.LOAD_HOME_BASE_URL)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("startupParams", startupParams == null ? null : startupParams.toJSONString());

                // With no app on the stack there is nowhere to open the page, so the call is
                // rejected.
                if (Constant.appIdList.size() == 0) {
                    EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
                    return;
                }
                String appId = Constant.appIdList.get(Constant.appIdList.size() - 1);
                MPNebula.startApp(appId, bundle);
            } else {
                currentUrl = currentUrl.substring(0, currentUrl.lastIndexOf("/"));
                url = currentUrl + "/" + url;

                Bundle bundle = new Bundle();
                bundle.putString("startupParams", startupParams == null ? null : startupParams.toJSONString());
                MPNebula.startUrl(url, bundle);
                // This branch sends the result before closing and then returns, so the shared
                // success send at the end is skipped and the page gets a single result.
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
                closeCurrentWindow(data, closeCurrentWindow);
                return;
            }
        } else {

            // A URL with a scheme is opened as given.
            Bundle bundle = new Bundle();
            bundle.putString("startupParams", startupParams == null ? null : startupParams.toJSONString());
            MPNebula.startUrl(url, bundle);
        }
        // Both remaining branches close the window only after starting the new page, and then
        // report success.
        closeCurrentWindow(data, closeCurrentWindow);

        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    /**
     * The activity result is set before finish so that it travels with the finishing activity to
     * its caller. data goes as its JSON text under the "data" extra with RESULT_OK, and nothing is
     * set when StringUtil.isEmpty treats data as empty.
     */
    private void closeCurrentWindow(com.alibaba.fastjson.JSONObject data,boolean closeCurrentWindow){

        if (!StringUtil.isEmpty(data)) {
            Intent intent = new Intent();
            intent.putExtra("data", data.toJSONString());
            cordova.getActivity().setResult(Activity.RESULT_OK, intent);
        }
        if (closeCurrentWindow) {
            cordova.getActivity().finish();
        }
    }

    /**
     * Flattens the navbar and config sub-objects into top-level startup params, editing the object
     * in place; params with neither key are left untouched.
     */
    private void resetParam(com.alibaba.fastjson.JSONObject startupParams){
        if(startupParams == null){
            return;
        }
        if(!startupParams.containsKey("navbar") && !startupParams.containsKey("config")){
            return;
        }
        com.alibaba.fastjson.JSONObject navbar = startupParams.getJSONObject("navbar");
        com.alibaba.fastjson.JSONObject config = startupParams.getJSONObject("config");

        // With both parts present, the title bar shows only when config.hasNavbar is true and
        // navbar.showTitleBar is "YES" in any case. With navbar but no config it ends up false,
        // and with config but no navbar it follows hasNavbar alone.
        boolean showTitleBar = false;
        if(config != null){
            showTitleBar = config.getBoolean("hasNavbar");
        }
        if(navbar != null){
            showTitleBar = showTitleBar && "YES".equalsIgnoreCase(navbar.getString("showTitleBar"));
            // putAll copies every navbar key to the top level, a textual showTitleBar included,
            // and the later put replaces that with the computed boolean, so it must stay after
            // putAll. For example, config {hasNavbar:true} with navbar {showTitleBar:"yes",
            // bgColor:"#fff"} gives showTitleBar true and barBackgroundColor "#fff" next to the
            // copied navbar keys.
            startupParams.putAll(navbar);
            if(navbar.containsKey("bgColor")) {
                startupParams.put("barBackgroundColor",navbar.getString("bgColor"));
            }
        }
        startupParams.put("showTitleBar", showTitleBar);
        LogUtil.d("resetParam:" + startupParams.toString());

    }

    /**
     * Checks the newest Constant.h5pageIndex entries of Constant.urlList for one that contains url
     * as a substring; with urlList [a, b, c, d] and h5pageIndex 2 it tests c, then d.
     */
    private boolean urlIsExist(String url) {

        for (int i = 0; i < Constant.h5pageIndex; i++) {
            if (Constant.urlList.get(Constant.urlList.size() - Constant.h5pageIndex + i).contains(url)) {
                return true;
            }
        }
        return false;
    }

    private boolean urlIsExistCurrentApp(String url){
        if(cordova.getActivity() instanceof H5Activity){
        }

        return false;
    }

    //退出到某一个页面
    private void popTo(com.alibaba.fastjson.JSONObject params, CallbackContext callbackContext) {
        // An empty urlPattern means popping by index through a broadcast; otherwise the pattern
        // picks a page among the current app's pages.
        String urlPattern = params.getString("urlPattern");
        JSON data = params.getJSONObject("data");
        // getIntValue gives 0 when index is absent.
        int index = params.getIntValue("index");
        if(StringUtil.isEmpty(urlPattern)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appIdIndex",Constant.appIdIndex);
                jsonObject.put("index",index);
                // Empty data becomes an empty object, while non-empty data is stored as its JSON
                // text, so receivers can get either an object or a string under "data".
                if(StringUtil.isEmpty(data)){
                    jsonObject.put("data",new JSONObject());
                }else{
                    jsonObject.put("data",data.toJSONString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendLocalBroadcast("popTo",jsonObject.toString());
        }else {

            // A pattern that matches none of the current app's pages fails without closing
            // anything.
            if (!urlIsExist(urlPattern)) {
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, null);
                return;
            }
            String url = Constant.urlList.get(Constant.urlList.size() - 1);
            // When the top page already matches, nothing closes and success is reported. Otherwise
            // this activity finishes, and the result extras (action, urlPattern and data) are set
            // only when data is non-empty.
            if (!url.contains(urlPattern)) {

                if (!StringUtil.isEmpty(data)) {
                    Intent intent = new Intent();
                    intent.putExtra("action", "popTo");
                    intent.putExtra("urlPattern", urlPattern);
                    intent.putExtra("data", data.toJSONString());
                    cordova.getActivity().setResult(Activity.RESULT_OK, intent);
                }
                cordova.getActivity().finish();
            }
        }
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    //退回至首页
    private void popToRoot(com.alibaba.fastjson.JSONObject params, CallbackContext callbackContext) {

        // No arguments are read, and the broadcast carries a null argument string.
        sendLocalBroadcast("popToRoot", null);
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    //后退上一个页面
    private void popWindow(com.alibaba.fastjson.JSONObject params, CallbackContext callbackContext) {

        // Only an H5Activity is finished; in any other host the call changes nothing but still
        // reports success.
        if (cordova.getActivity() instanceof H5Activity) {
            JSON data = params.getJSONObject("data");
            if (!StringUtil.isEmpty(data)) {
                Intent intent = new Intent();
                intent.putExtra("data", data.toJSONString());
                cordova.getActivity().setResult(Activity.RESULT_OK, intent);
            }
            cordova.getActivity().finish();
        }
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    //获取启动参数
    private void getStartupParams(com.alibaba.fastjson.JSONObject params, CallbackContext callbackContext) throws JSONException {

        // This local CCWebView hides the plugin's webView field, and the startup params come from
        // the view's getStartUpParams.
        CCWebView webView = (CCWebView) CCNavigator.this.webView.getView();
        // With no arguments, or an empty "key" array, the whole startup params are returned,
        // converted to org.json through their JSON text.
        if (params == null || params.size() == 0) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, new JSONObject(webView.getStartUpParams().toJSONString()));
        } else {

            com.alibaba.fastjson.JSONArray array = params.getJSONArray("key");

            if (array.size() == 0) {
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, new JSONObject(webView.getStartUpParams().toJSONString()));
            } else {

                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();

                com.alibaba.fastjson.JSONObject startupParams = webView.getStartUpParams();

                // Only listed keys that exist in the startup params are copied, so unknown keys
                // are skipped; startup params {url:"x", title:"t"} with key ["title","foo"] return
                // {"title":"t"}.
                for (int i = 0; i < array.size(); i++) {
                    String key = array.getString(i);
                    if (startupParams.containsKey(key)) {
                        jsonObject.put(key, startupParams.get(key));
                    }
                }
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, new JSONObject(jsonObject.toJSONString()));
            }
        }
    }

    /**
     * 设置OptonsMenu
     */
    private void setOptionMenu(final com.alibaba.fastjson.JSONObject params, final CallbackContext callbackContext) {

        // The view change runs on the UI thread, and the result is sent from inside the runnable,
        // so the page hears back only after the menu is set; any exception becomes ERRCODE_FAILURE
        // with its message.
        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.setOptionMenu(params);
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, e.getMessage());
                        return;
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
                }
            });
        } else {
            // Outside an H5Activity nothing is changed, yet success is still reported.
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        }
    }

    /**
     * 设置页面的Title
     */
    private void setTitle(final com.alibaba.fastjson.JSONObject params, final CallbackContext callbackContext) {

        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The title is passed as read, and it is null when the key is absent.
                        activity.setH5Title(params.getString("title"));
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, e.getMessage());
                        return;
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
                }
            });
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        }

    }

    /**
     * 广播出去
     */
    private void sendLocalBroadcast(final String action, final String params) {

        // The intent goes out from a thread-pool thread, so callers report success before it is
        // sent. LocalBroadcastManager delivers it only to receivers in this app's process
        // registered for this action. The event name travels in ACTION_EVENT and the argument
        // string in ACTION_args.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.zalreria.plugin.BROADCAST_H5");
                intent.putExtra("ACTION_EVENT", action);
                intent.putExtra("ACTION_args", params);
                LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent);
            }
        });
    }

    /**
     * 设置标题的背景颜色
     */
    private void setTitleColor(final com.alibaba.fastjson.JSONObject params, final CallbackContext callbackContext) {

        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // color is passed on as the raw string from the arguments, with no parsing
                        // in this method.
                        activity.setBarBackgroundColor(params.getString("color"));
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, e.getMessage());
                        return;
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
                }
            });
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        }
    }

    /**
     * Serves the "setStopTransparentTitleHeight" action. height is read as an Integer and handed
     * to the activity on the UI thread, with the same result rules as setTitleColor.
     */
    private void setTransparentTitleHeight(final com.alibaba.fastjson.JSONObject params, final CallbackContext callbackContext){

        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.setScorllTransparentTitleHeight(params.getInteger("height"));
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, e.getMessage());
                        return;
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
                }
            });
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        }
    }

    @Override
    @Deprecated
    public boolean execute(String action, JSONArray array, CallbackContext callbackContext) throws JSONException {
        // The context is stored before the arguments are checked, so even a rejected call replaces
        // the static field.
        CCNavigator.callbackContext = callbackContext;
        if (array != null && array.length() == 1) {
            return execute(action, array.getJSONObject(0), callbackContext);
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return true;
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Activity results are only logged, and nothing is passed back to the page.
        LogUtil.w("onActivityResult - requestCode:" + requestCode);
        LogUtil.w("onActivityResult - resultCode: " + resultCode);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONObject params, final CallbackContext callbackContext) throws JSONException {

        // The org.json arguments are re-parsed into fastjson through their text, so every handler
        // works on the fastjson object.
        final com.alibaba.fastjson.JSONObject data = JSON.parseObject(params.toString());
        // Action names match regardless of case. Only pushWindow is posted to the UI thread; the
        // other actions run on the thread that called execute.
        if (action.equalsIgnoreCase("startApp")) {
            startApp(data, callbackContext);
        } else if (action.equalsIgnoreCase("exitApp")) {
            exitApp(data, callbackContext);
        } else if (action.equalsIgnoreCase("pushWindow")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    pushWindow(data, callbackContext);
                }
            });
        } else if (action.equalsIgnoreCase("popWindow")) {
            popWindow(data, callbackContext);
        } else if (action.equalsIgnoreCase("popTo")) {
            popTo(data, callbackContext);
        } else if (action.equalsIgnoreCase("setTitle")) {
            setTitle(data, callbackContext);
        } else if (action.equalsIgnoreCase("popToRoot")) {
            popToRoot(data, callbackContext);
        } else if (action.equalsIgnoreCase("setOptionMenu")) {
            setOptionMenu(data, callbackContext);
        } else if (action.equalsIgnoreCase("getStartupParams")) {
            getStartupParams(data, callbackContext);
        } else if (action.equalsIgnoreCase("contentRefresh")) {
            // contentRefresh and SRCBPageReady are answered with success and nothing else.
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        } else if (action.equalsIgnoreCase("SRCBPageReady")) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        } else if (action.equalsIgnoreCase("setTitleColor")) {
            setTitleColor(data, callbackContext);
        }else if(action.equalsIgnoreCase("setStopTransparentTitleHeight")){
            setTransparentTitleHeight(data,callbackContext);
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_ACTION, null);
        }
        // true is returned for every action, unknown ones included, so Cordova never reports an
        // action as missing; errors reach the page only through the callback.
        return true;
    }

}
