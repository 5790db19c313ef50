package com.dalnovex.ehome.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalreria.fpaas.common.utils.LogUtil;
import com.zalreria.fpaas.h5container.plugin.EncapPluginResult;
import com.zalreria.fpaas.h5container.plugin.H5SimplePlugin;
import com.dalnovex.ehome.ui.ExternalOnlineActivity;

import f.a.a.a_2;
import f.a.a.e_2;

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
     * 参数封装
     */
    private void resetParam(e_2 startupParams) {

        // Leaves startupParams untouched, with no showTitleBar key added, when it has neither
        // "navbar" nor "config".
        if (startupParams == null || (!startupParams.containsKey("navbar") && !startupParams.containsKey("config"))) {
            return;
        }
        e_2 navbar = startupParams.t1("navbar");
        e_2 config = startupParams.t1("config");
        boolean showTitleBar = false;
        boolean hasNavbar = false;
        if (config != null) {
            hasNavbar = config.f1("hasNavbar");
        }
        if (navbar != null) {
            // The title bar shows only when config's hasNavbar is set and navbar's showTitleBar
            // equals "YES" in any letter case. With hasNavbar off, navbar cannot turn it on.
            if (hasNavbar && "YES".equalsIgnoreCase(navbar.C1("showTitleBar"))) {
                showTitleBar = true;
            }
            // Navbar entries are lifted to the top level and overwrite equal keys. This runs
            // before the showTitleBar put, so the computed value wins over navbar's own.
            startupParams.putAll(navbar);
            if (navbar.containsKey("bgColor")) {
                // The same color is also stored under barBackgroundColor.
                startupParams.put("barBackgroundColor", navbar.C1("bgColor"));
            }

        } else {
            // 没有navbar时直接使用config中的hasNavbar
            showTitleBar = hasNavbar;
        }
        startupParams.put("showTitleBar", showTitleBar);
        LogUtil.d("resetParam:" + startupParams.toString());

    }

    private boolean startOnlineUrl(CallbackContext callbackContext, e_2 startParams) {

        String url = startParams.C1("url");
        String cookies = startParams.C1("cookies");
        String isClearCookie = startParams.C1("isClearCookie");
        e_2 startupParams = startParams.t1("startupParams");

        // An empty or missing url replies code 1 and opens nothing.
        if (TextUtils.isEmpty(url)) {
            EncapPluginResult.sendJsonObjectResult(
                    callbackContext,
                    1,
                    null);
            return false;
        }
        // An empty object keeps resetParam and the serialization below working when the page sent
        // no startupParams.
        if (startupParams == null) {
            startupParams = new e_2();
        }
        resetParam(startupParams);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("startupParams", startupParams.g());
        bundle.putString("cookies", cookies);
        bundle.putString("isClearCookie", isClearCookie);
        Intent intent = new Intent(webView.getContext(), ExternalOnlineActivity.class);
        intent.putExtra("h5Bundle", bundle);
        webView.getContext().startActivity(intent);
        EncapPluginResult.sendJsonObjectResult(
                callbackContext,
                0,
                null);
        return true;
    }


    @Override
    public boolean execute(String action, JSONObject data, CallbackContext callbackContext) throws JSONException {

        if (data == null) {
            EncapPluginResult.sendJsonObjectResult(
                    callbackContext,
                    1,
                    null);
            return false;
        }


        e_2 startParams = a_2.O(data.toString());

        if (START_ONLINE_URL.equals(action)) {
            // The launch and its reply run later on the UI thread, after execute has already
            // returned true. Other actions get no reply.
            cordova.getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            startOnlineUrl(callbackContext, startParams);
                        }
                    });
        }

        return true;

    }

}
