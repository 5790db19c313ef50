package com.zalreria.fpaas.h5container.plugin;

import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.view.CCWebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base plugin that passes every call from Js through the registered plugin intercept.
 */

// Plugin interception Js
public class H5SimplePlugin extends CordovaPlugin {

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSON args string
     * @param callbackContext The callback context from which we were invoked.
     * @return True if the action was valid, or false if not
     */
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        // Let the registered intercept handle the call or rewrite its arguments.
        if (MPNebula.getCCPluginIntercept() != null) {
            CCWebView ccView = (CCWebView) webView.getView();
            if (MPNebula.getCCPluginIntercept().interceptEvent(webView, cordova, ccView.getAppId(), action, args, callbackContext))
                return true;
            // Cordova hands the page's arguments as an array; the intercept reads and returns its one object.
            JSONArray array = new JSONArray(args);
            if (array.optJSONObject(0) != null)
                args = "[" + MPNebula.getCCPluginIntercept().modifyArgs(webView, cordova, ccView.getAppId(), action, array.getJSONObject(0).toString(), callbackContext) + "]";
        }

        return super.execute(action, args, callbackContext);
    }

    /**
     * A page passes one JSON object: it goes on to the JSONObject form that the plugins override.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, args.getJSONObject(0), callbackContext);
    }

    public boolean execute(String action, JSONObject args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
