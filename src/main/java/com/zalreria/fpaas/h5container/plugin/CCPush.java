package com.zalreria.fpaas.h5container.plugin;

import com.zalreria.fpaas.common.utils.StringUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Push
 */
public class CCPush extends H5SimplePlugin {

    @Deprecated
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (args.length() != 1) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return true;
        }
        String groupId = args.getString(0);
        if (StringUtil.isBlank(groupId)) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return true;
        }
        if (action.equals("bind")) {
            this.bind(groupId, callbackContext);
        } else if (action.equals("unbind")) {
            this.unbind(groupId, callbackContext);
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
    public void onDestroy() {
        super.onDestroy();
    }

    private void bind(final String groupId, final CallbackContext callbackContext) {

    }

    private void unbind(final String groupId, final CallbackContext callbackContext) {

    }
}
