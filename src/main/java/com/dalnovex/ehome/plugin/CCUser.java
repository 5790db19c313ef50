package com.dalnovex.ehome.plugin;

import android.content.Intent;

import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.h5container.plugin.EncapPluginResult;
import com.zalreria.fpaas.h5container.plugin.H5SimplePlugin;
import com.zalreria.fpaas.security.DataStorage;
import com.dalnovex.ehome.MainApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles user actions from the page. Each execute call replaces the stored callbackContext with
 * the latest one.
 */
public class CCUser extends H5SimplePlugin {


    private MainApplication mainApp;
    private CallbackContext callbackContext;

    private void setUser(final CallbackContext callbackContext, JSONArray data) {
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    private void LoginSign(JSONArray jsonArray, final CallbackContext callbackContext) {
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    private void handleLogin(JSONArray jsonArray, final CallbackContext callbackContext)  {
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    private void bindDevice(String deviceToken) {

    }

    private void logout(CallbackContext callbackContext) {
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    /**
     * Ignores data and always replies code 0 with role "*".
     */
    private void getUser(Object data, CallbackContext callbackContext) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("role", "*");
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getLoginSign(JSONArray data, CallbackContext callbackContext) {
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, "");
    }

    private void setPassword(CallbackContext callbackContext, JSONArray data) {

        // Stores the string "true" under key "setPassword". The array argument is not read.
        DataStorage.getInstance().saveKeyInfo("setPassword", "true");
        EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        LogUtil.w("CCUser initialize");
        mainApp = MainApplication.getInstance();

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     *
     * @param multitasking Flag indicating if multitasking is turned on for app.
     */
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean execute(String action, JSONObject data, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // This JSON-object entry point handles only isLoggedIn and getUser. Every other action,
        // including those the array variant knows, gets code 2.
        if (action.equals("isLoggedIn")) {
            // Replies code 0 with an empty string, whatever the login state.
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, "");
        } else if (action.equals("getUser")) {
            getUser(data, callbackContext);
        } else {
            // Unknown actions still return true, so Cordova raises no invalid-action error. The
            // page learns of it only from code 2.
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_ACTION, null);
            return true;
        }

        return true;
    }

    /**
     * Executes the request and returns a PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True.
     */
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equals("isLoggedIn")) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, "");
        } else if (action.equals("getUser")) {
            getUser(args, callbackContext);
        } else if (action.equals("LoginSign")) {
            LoginSign(args, callbackContext);
        } else if (action.equals("getLoginSign")) {
            getLoginSign(args, callbackContext);
        } else if (action.equals("login")) {
            handleLogin(args, callbackContext);
        } else if (action.equals("logout")) {
            logout(callbackContext);
        } else if (action.equals("updateUser")) {
            setUser(callbackContext, args);
        } else if (action.equals("setPassword")) {
            setPassword(callbackContext, args);
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_ACTION, null);
            return true;
        }

        return true;
    }

}
