/*
 * Serves two H5 container actions that open an external web page in a new activity, either a
 * standard one or an X5 one. execute converts the incoming org.json arguments to a fastjson
 * object, picks the target activity by action name and posts the work to the UI thread. There
 * startOnlineUrl checks the url and normalises the nested startupParams through resetParam. It
 * then packs url, startupParams, cookies and isClearCookie as strings into an "h5Bundle" extra,
 * starts the activity and reports the result through the callback.
 */
package com.dalnovex.ehome.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.h5container.plugin.EncapPluginResult;
import com.zalreria.fpaas.h5container.plugin.H5SimplePlugin;
import com.dalnovex.ehome.ui.ExternalOnlineActivity;
import com.dalnovex.ehome.ui.X5ExternalOnlineActivity;

import com.alibaba.fastjson.JSON;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部链接跳转
 */
public class CCExternalOnlineUrl extends H5SimplePlugin {

    /**
     * 启动外部链接页
     */
    private static final String START_ONLINE_URL = "startOnlineUrl";

    /**
     * 启动外部链接页 (X5)，同一 h5Bundle
     */
    private static final String START_X5_ONLINE_URL = "startX5OnlineUrl";

    /**
     * 参数封装
     */
    private void resetParam(com.alibaba.fastjson.JSONObject startupParams) {

        // When the map has neither a navbar nor a config key it is left untouched, so no
        // showTitleBar flag is added.
        if (startupParams == null || (!startupParams.containsKey("navbar") && !startupParams.containsKey("config"))) {
            return;
        }
        com.alibaba.fastjson.JSONObject navbar = startupParams.getJSONObject("navbar");
        com.alibaba.fastjson.JSONObject config = startupParams.getJSONObject("config");
        boolean showTitleBar = false;
        boolean hasNavbar = false;
        if (config != null) {
            hasNavbar = config.getBoolean("hasNavbar");
        }
        if (navbar != null) {
            // The title bar is shown only when config.hasNavbar is true and navbar.showTitleBar
            // equals "YES" ignoring case; e.g. hasNavbar true with "yes" gives true, while
            // hasNavbar false with "YES" gives false.
            if (hasNavbar && "YES".equalsIgnoreCase(navbar.getString("showTitleBar"))) {
                showTitleBar = true;
            }
            // Copies every navbar key to the top level, including navbar's own showTitleBar
            // string, which the boolean written at the end then replaces; bgColor is also
            // duplicated under barBackgroundColor.
            startupParams.putAll(navbar);
            if (navbar.containsKey("bgColor")) {
                startupParams.put("barBackgroundColor", navbar.getString("bgColor"));
            }

        } else {
            // 没有navbar时直接使用config中的hasNavbar
            showTitleBar = hasNavbar;
        }
        startupParams.put("showTitleBar", showTitleBar);
        LogUtil.d("resetParam:" + startupParams.toString());

    }

    private boolean startOnlineUrl(CallbackContext callbackContext, com.alibaba.fastjson.JSONObject startParams, Class<?> screen) {

        String url = startParams.getString("url");
        String cookies = startParams.getString("cookies");
        String isClearCookie = startParams.getString("isClearCookie");
        com.alibaba.fastjson.JSONObject startupParams = startParams.getJSONObject("startupParams");

        // An empty or missing url ends with an invalid-parameter result, and no activity is
        // started.
        if (TextUtils.isEmpty(url)) {
            EncapPluginResult.sendJsonObjectResult(
                    callbackContext,
                    EncapPluginResult.ERRCODE_INVALID_PARAM,
                    null);
            return false;
        }
        // A missing startupParams becomes an empty map, which resetParam leaves as it is, so the
        // bundle then carries "{}".
        if (startupParams == null) {
            startupParams = new com.alibaba.fastjson.JSONObject();
        }
        resetParam(startupParams);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("startupParams", startupParams.toJSONString());
        bundle.putString("cookies", cookies);
        bundle.putString("isClearCookie", isClearCookie);
        Intent intent = new Intent(webView.getContext(), screen);
        intent.putExtra("h5Bundle", bundle);
        webView.getContext().startActivity(intent);
        // Success is reported as soon as startActivity has been called, not when the page has
        // loaded.
        EncapPluginResult.sendJsonObjectResult(
                callbackContext,
                EncapPluginResult.ERRCODE_NO_ERROR,
                null);
        return true;
    }


    @Override
    public boolean execute(String action, JSONObject data, CallbackContext callbackContext) throws JSONException {

        if (data == null) {
            EncapPluginResult.sendJsonObjectResult(
                    callbackContext,
                    EncapPluginResult.ERRCODE_INVALID_PARAM,
                    null);
            return false;
        }


        // Round-trips through the JSON text to turn the org.json object into the fastjson type the
        // helpers above work on.
        com.alibaba.fastjson.JSONObject startParams = JSON.parseObject(data.toString());

        if (START_ONLINE_URL.equals(action) || START_X5_ONLINE_URL.equals(action)) {
            final Class<?> screen = START_ONLINE_URL.equals(action) ? ExternalOnlineActivity.class : X5ExternalOnlineActivity.class;
            // The launch is posted to the UI thread, so execute returns true before any callback
            // is sent; an action name other than the two above also returns true but sends no
            // result.
            cordova.getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            startOnlineUrl(callbackContext, startParams, screen);
                        }
                    });
        }

        return true;

    }

}
