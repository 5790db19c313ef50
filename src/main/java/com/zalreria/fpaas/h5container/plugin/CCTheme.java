/*
 * Serves the page's theme requests. It keeps downloaded theme ids and the chosen current theme id
 * in the shared-preference group Constant.themeGroupId, and reads theme content from H5ThemeUtil
 * and the static update info held in Constant. A call enters through the array form of execute,
 * which stores the callback in a static field and checks for one argument. That argument's object
 * goes to the object form, which dispatches by action name, ignoring case. The "downloadTheme"
 * entry holds a JSON array string of ids, and getTheme returns it as ThemeList. setCurrentTheme
 * writes "currentThemeId", which getTheme then reports.
 */
package com.zalreria.fpaas.h5container.plugin;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.theme.H5ThemeUtil;

import com.alibaba.fastjson.JSON;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Theme plugin
 */
// Cordova subclass
public class CCTheme extends H5SimplePlugin {
    public static final String pluginName = "CCTheme";
    /**
     * Static, so every instance shares it. Each call through the array form of execute replaces it
     * with that call's context.
     */
    public static CallbackContext callbackContext;

    /**
     * Download theme
     *
     * @param object
     * @param callbackContext
     */
    private void downloadTheme(JSONObject object, CallbackContext callbackContext) {
        String themeId = null;
        try {
            // org.json getString throws when the key is absent, which gives ERRCODE_FAILURE. A key
            // that is present but empty reaches the ERRCODE_INVALID_PARAM check below.
            themeId = object.getString("themeId");
        } catch (JSONException e) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, null);
            return;
        }
        if (StringUtil.isEmpty(themeId)) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return;
        }
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(Constant.themeGroupId);
        String downloadThemejsonStr = sharedPrefUtil.getValue("downloadTheme");
        // On the first download there is no stored list, so a one-element array such as ["blue"]
        // is written.
        if (StringUtil.isEmpty(downloadThemejsonStr)) {
            JSONArray themeIdJsonArray = new JSONArray();
            themeIdJsonArray.put(themeId);
            sharedPrefUtil.insertKeyValue("downloadTheme", themeIdJsonArray.toString());
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        } else {
            try {
                JSONArray downloadThemeJsonArray = new JSONArray(downloadThemejsonStr);
                boolean bExist = false;
                // The match ignores case, so with ["Blue"] stored, "blue" counts as present and
                // nothing is written. The loop checks every entry even after a match.
                for (int i = 0; i < downloadThemeJsonArray.length(); i++) {
                    if (downloadThemeJsonArray.get(i).toString().equalsIgnoreCase(themeId)) {
                        bExist = true;
                    }
                }
                if (!bExist) {
                    downloadThemeJsonArray.put(themeId);
                    sharedPrefUtil.insertKeyValue("downloadTheme", downloadThemeJsonArray.toString());
                }
                // Success is sent whether the id was added or was already listed.
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
            } catch (JSONException e) {
                // A stored value that does not parse as a JSON array gives failure and is left as
                // it is.
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, null);
            }
        }

    }

    /**
     * @param jm              参数
     * @param callbackContext 回调接口
     */
    private void getCurrentTheme(com.alibaba.fastjson.JSONObject jm, CallbackContext callbackContext) {
        // fastjson returns null for a missing key, so a missing id and an empty id both give
        // ERRCODE_INVALID_PARAM.
        String themeId = jm.getString("themeId");
        if (StringUtil.isEmpty(themeId)) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return;
        }
        // When neither the H5 nor the inlay update info is loaded, the page gets success with an
        // empty object, and LOAD_THEME_ID keeps its old value.
        if (Constant.h5ThemeUpdateInfo == null && (Constant.inlayThemeUpdateInfo == null)) {
            JSONObject jsonObject = new JSONObject();
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, jsonObject);
            return;
        }
        EnvBuildConfig.LOAD_THEME_ID = themeId;
        String themeSelectJsonStr = H5ThemeUtil.getInstance().getThemeJsonStr(themeId);
        // For example, id "blue" gives LOAD_HOME_BASE_THEME_URL + "blue/".
        String venusThemeUrl = EnvBuildConfig.LOAD_HOME_BASE_THEME_URL + themeId + "/";
        com.alibaba.fastjson.JSONObject selectThemeJm = new com.alibaba.fastjson.JSONObject();
        // VenusTheme is added only when H5ThemeUtil has JSON for the id. VenusThemeUrl is always
        // present.
        if (!StringUtil.isEmpty(themeSelectJsonStr)) {
            selectThemeJm.put("VenusTheme", JSON.parseObject(themeSelectJsonStr));
        }
        selectThemeJm.put("VenusThemeUrl", venusThemeUrl);
        EnvBuildConfig.LOAD_THEME_ID = themeId;
        try {
            // The fastjson object is serialised and parsed again into an org.json JSONObject, so
            // it goes into the result as org.json data.
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, new JSONObject(selectThemeJm.toJSONString()));
        } catch (JSONException e) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, null);
        }

    }

    /**
     * Get theme
     *
     * @param object
     * @param callbackContext
     */
    private void getTheme(JSONObject object, CallbackContext callbackContext) {
        // Both entries are read from the same preference group that downloadTheme and
        // setCurrentTheme write to.
        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(Constant.themeGroupId);
        String currThemeId = sharedPrefUtil.getValue("currentThemeId");
        String downloadThemeStr = sharedPrefUtil.getValue("downloadTheme");
        JSONObject resultObject = new JSONObject();
        JSONArray downloadThemeArray = null;
        // With no stored list, ThemeList is an empty array.
        if (StringUtil.isEmpty(downloadThemeStr)) downloadThemeArray = new JSONArray();
        else {
            try {
                downloadThemeArray = new JSONArray(downloadThemeStr);
            } catch (JSONException e) {
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, null);
            }
        }
        String currThemeJsonStr = H5ThemeUtil.getInstance().getThemeJsonStr(currThemeId);
        try {
            resultObject.put("ThemeList", downloadThemeArray);
            // Concatenating with "" makes VenusTheme always a string. A null from getThemeJsonStr
            // becomes the text "null".
            resultObject.put("VenusTheme", "" + currThemeJsonStr);
            resultObject.put("ThemeId", currThemeId);
        } catch (JSONException e) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, null);
        }
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, resultObject);
    }

    private void sendLocalBroadcast(final String action, final String params) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.zalreria.plugin.BROADCAST_H5");
                intent.putExtra(EncapPluginResult.BROADCAST_ACTION_EVENT, action);
                intent.putExtra(EncapPluginResult.BROADCAST_ACTION_ARGS, params);
                LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent);
            }
        });
    }

    @Deprecated
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The context is stored before the argument check, so even a rejected call replaces the
        // shared field.
        CCTheme.callbackContext = callbackContext;
        // A null array or any length other than one gives ERRCODE_INVALID_PARAM.
        if (args == null || args.length() != 1) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return true;
        }
        // getJSONObject throws JSONException when element 0 is not an object, and the exception
        // passes up to Cordova.
        return execute(action, args.getJSONObject(0), callbackContext);
    }

    @Override
    public boolean execute(String action, JSONObject args, CallbackContext callbackContext) throws JSONException {
        // fastjson is used to read strings for setCurrentTheme and getCurrentTheme. getTheme and
        // downloadTheme take the org.json args as they are.
        com.alibaba.fastjson.JSONObject jm = JSON.parseObject(args.toString());
        if (action.equalsIgnoreCase("setCurrentTheme")) {
            String themeId = jm.getString("themeId");
            if (StringUtil.isEmpty(themeId)) return false;
            SharedPrefUtil spu = new SharedPrefUtil(Constant.themeGroupId);
            // The id is stored without checking it against the downloaded list. getTheme later
            // reports it as ThemeId.
            spu.insertKeyValue("currentThemeId", themeId);
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        } else if (action.equalsIgnoreCase("getThemeList")) {
            // With no H5 update info loaded, the page gets success with a null Value.
            if (Constant.h5ThemeUpdateInfo == null) {
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
                return true;
            }
            JSONArray jsonarray = new JSONArray();
            // The result is the resource ids, in the order of the update info list.
            for (int i = 0; i < Constant.h5ThemeUpdateInfo.getList().size(); i++) {
                jsonarray.put(Constant.h5ThemeUpdateInfo.getList().get(i).getResourceId());
            }
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, jsonarray);
        } else if (action.equalsIgnoreCase("getCurrentTheme")) {
            getCurrentTheme(jm, callbackContext);
        } else if (action.equalsIgnoreCase("getTheme")) {
            getTheme(args, callbackContext);
        } else if (action.equalsIgnoreCase("downloadTheme")) {
            downloadTheme(args, callbackContext);
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_ACTION, null);
            return true;
        }
        return true;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity result is only logged, and no result is sent to the page.
        LogUtil.w("onActivityResult - requestCode:" + requestCode);
        LogUtil.w("onActivityResult - resultCode: " + resultCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
