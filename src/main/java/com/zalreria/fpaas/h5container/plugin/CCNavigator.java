package com.zalreria.fpaas.h5container.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.LogUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.view.CCWebView;

import f.a.a.a_2;
import f.a.a.b_2;
import f.a.a.e_2;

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
    public static CallbackContext callbackContext;

    /**
     * 启动一个app
     */
    private void startApp(e_2 params, CallbackContext callbackContext) {

        if (params == null || params.size() == 0) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, 1, null);
            return;
        }

        String appId = params.C1("appId");
        e_2 startupParams = params.t1("param");
        if(startupParams == null){
            startupParams = params.t1("params");
        }
        resetParam(startupParams);
        if(startupParams == null ){
            MPNebula.startApp(appId);
        }else{
            String url = startupParams.C1("url");
            Bundle bundle = new Bundle();
            bundle.putString("startupParams", startupParams.toString());
            bundle.putString("url",url);
            MPNebula.startApp(appId,bundle);
        }
        EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
    }

    private void exitApp(e_2 params, CallbackContext callbackContext) {
        sendLocalBroadcast("exitApp", "" + Constant.appIdIndex);
        EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);

    }

    //加载新的页面
    private void pushWindow(e_2 params, CallbackContext callbackContext) {

        if (params == null || params.size() == 0) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, 1, null);
            return;
        }

        String url = params.C1("url");
        //启动参数
        e_2 startupParams = params.t1("param");
        resetParam(startupParams);

        boolean closeCurrentWindow = false;
        if (startupParams != null) {
            closeCurrentWindow = startupParams.containsKey("closeCurrentWindow");
        }

        if (closeCurrentWindow) {
            closeCurrentWindow = startupParams.f1("closeCurrentWindow");
        }

        e_2 data = params.t1("data");

        Uri uri = Uri.parse(url);

        if (uri.getScheme() == null) {

            String currentUrl = webView.getUrl();
            if (currentUrl.contains(EnvBuildConfig.LOAD_HOME_BASE_URL)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("startupParams", startupParams == null ? null : startupParams.g());

                if (Constant.appIdList.size() == 0) {
                    EncapPluginResult.sendJsonObjectResult(callbackContext, 1, null);
                    return;
                }
                String appId = Constant.appIdList.get(Constant.appIdList.size() - 1);
                MPNebula.startApp(appId, bundle);
            } else {
                currentUrl = currentUrl.substring(0, currentUrl.lastIndexOf("/"));
                url = currentUrl + "/" + url;

                Bundle bundle = new Bundle();
                bundle.putString("startupParams", startupParams == null ? null : startupParams.g());
                MPNebula.startUrl(url, bundle);
                EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
                closeCurrentWindow(data, closeCurrentWindow);
                return;
            }
        } else {

            Bundle bundle = new Bundle();
            bundle.putString("startupParams", startupParams == null ? null : startupParams.g());
            MPNebula.startUrl(url, bundle);
        }
        closeCurrentWindow(data, closeCurrentWindow);

        EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
    }

    private void closeCurrentWindow(e_2 data,boolean closeCurrentWindow){

        if (!StringUtil.isEmpty(data)) {
            Intent intent = new Intent();
            intent.putExtra("data", data.g());
            cordova.getActivity().setResult(Activity.RESULT_OK, intent);
        }
        if (closeCurrentWindow) {
            cordova.getActivity().finish();
        }
    }

    private void resetParam(e_2 startupParams){
        if(startupParams == null){
            return;
        }
        if(!startupParams.containsKey("navbar") && !startupParams.containsKey("config")){
            return;
        }
        e_2 navbar = startupParams.t1("navbar");
        e_2 config = startupParams.t1("config");

        boolean showTitleBar = false;
        if(config != null){
            showTitleBar = config.f1("hasNavbar");
        }
        if(navbar != null){
            showTitleBar = showTitleBar && "YES".equalsIgnoreCase(navbar.C1("showTitleBar"));
            startupParams.putAll(navbar);
            if(navbar.containsKey("bgColor")) {
                startupParams.put("barBackgroundColor",navbar.C1("bgColor"));
            }
        }
        startupParams.put("showTitleBar", showTitleBar);
        LogUtil.d("resetParam:" + startupParams.toString());

    }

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
    private void popTo(e_2 params, CallbackContext callbackContext) {
        String urlPattern = params.C1("urlPattern");
        a_2 data = params.t1("data");
        int index = params.q1("index");
        if(StringUtil.isEmpty(urlPattern)){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appIdIndex",Constant.appIdIndex);
                jsonObject.put("index",index);
                if(StringUtil.isEmpty(data)){
                    jsonObject.put("data",new JSONObject());
                }else{
                    jsonObject.put("data",data.g());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendLocalBroadcast("popTo",jsonObject.toString());
        }else {

            if (!urlIsExist(urlPattern)) {
                return;
            }
            String url = Constant.urlList.get(Constant.urlList.size() - 1);
            if (!url.contains(urlPattern)) {

                if (!StringUtil.isEmpty(data)) {
                    Intent intent = new Intent();
                    intent.putExtra("action", "popTo");
                    intent.putExtra("urlPattern", urlPattern);
                    intent.putExtra("data", data.g());
                    cordova.getActivity().setResult(Activity.RESULT_OK, intent);
                }
                cordova.getActivity().finish();
            }
        }
        EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
    }

    //退回至首页
    private void popToRoot(e_2 params, CallbackContext callbackContext) {

        sendLocalBroadcast("popToRoot", null);
        EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
    }

    //后退上一个页面
    private void popWindow(e_2 params, CallbackContext callbackContext) {

        if (cordova.getActivity() instanceof H5Activity) {
            a_2 data = params.t1("data");
            if (!StringUtil.isEmpty(data)) {
                Intent intent = new Intent();
                intent.putExtra("data", data.g());
                cordova.getActivity().setResult(Activity.RESULT_OK, intent);
            }
            cordova.getActivity().finish();
        }
        EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
    }

    //获取启动参数
    private void getStartupParams(e_2 params, CallbackContext callbackContext) {

        CCWebView webView = (CCWebView) CCNavigator.this.webView.getView();
        if (params == null || params.size() == 0) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, 0, webView.getStartUpParams());
        } else {

            b_2 array = params.s1("key");

            if (array.size() == 0) {
                EncapPluginResult.sendJsonObjectResult(callbackContext, 0, webView.getStartUpParams());
            } else {

                e_2 jsonObject = new e_2();

                e_2 startupParams = webView.getStartUpParams();

                for (int i = 0; i < array.size(); i++) {
                    String key = array.H1(i);
                    if (startupParams.containsKey(key)) {
                        jsonObject.put(key, startupParams.get(key));
                    }
                }
                EncapPluginResult.sendObjectResult(callbackContext, 0, jsonObject.g());
            }
        }
    }

    /**
     * 设置OptonsMenu
     */
    private void setOptionMenu(final e_2 params, final CallbackContext callbackContext) {

        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.setOptionMenu(params);
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, 4, e.getMessage());
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
                }
            });
        }
        EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
    }

    /**
     * 设置页面的Title
     */
    private void setTitle(final e_2 params, final CallbackContext callbackContext) {

        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.setH5Title(params.C1("title"));
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, 4, e.getMessage());
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
                }
            });
        }

    }

    /**
     * 广播出去
     */
    private void sendLocalBroadcast(final String action, final String params) {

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
    private void setTitleColor(final e_2 params, final CallbackContext callbackContext) {

        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.setBarBackgroundColor(params.C1("color"));
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, 4, e.getMessage());
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
                }
            });
        }
    }

    private void setTransParenTitleHeight(final e_2 params, final CallbackContext callbackContext){

        if (cordova.getActivity() instanceof H5Activity) {
            final H5Activity activity = (H5Activity) cordova.getActivity();
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        activity.setScorllTransparentTitleHeight(params.r1("height"));
                    } catch (Exception e) {
                        EncapPluginResult.sendJsonObjectResult(callbackContext, 4, e.getMessage());
                    }
                    EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
                }
            });
        }
    }

    @Override
    @Deprecated
    public boolean execute(String action, JSONArray array, CallbackContext callbackContext) throws JSONException {
        CCNavigator.callbackContext = callbackContext;
        if (array != null && array.length() == 1) {
            return execute(action, array.getJSONObject(0), callbackContext);
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, 1, null);
            return true;
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.w("onActivityResult - requestCode:" + requestCode);
        LogUtil.w("onActivityResult - resultCode: " + resultCode);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONObject params, final CallbackContext callbackContext) throws JSONException {

        final e_2 data = a_2.O(params.toString());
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
            EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
        } else if (action.equalsIgnoreCase("SRCBPageReady")) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, 0, null);
        } else if (action.equalsIgnoreCase("setTitleColor")) {
            setTitleColor(data, callbackContext);
        }else if(action.equalsIgnoreCase("setStopTransparentTitleHeight")){
            setTransParenTitleHeight(data,callbackContext);
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, 2, null);
        }
        return true;
    }

}
