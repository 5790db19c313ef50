/*
 * Sends the page's request to bind or unbind a push group id to the gateway, and answers the page
 * once the call ends. The array form of execute checks for exactly one non-blank argument, then
 * picks bind or unbind by action name. Both of those call push with a different operation type.
 * push posts {"groupId": id} as JSON through an asynchronous RPC call, and its callback sends
 * success, or failure with the server's detail.
 */
package com.zalreria.fpaas.h5container.plugin;

import com.dalnovex.ehome.constant.CBuildConfig;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.callback.Callback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push
 */
public class CCPush extends H5SimplePlugin {

    @Deprecated
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Any count other than one answers ERRCODE_INVALID_PARAM. The method still returns true,
        // because a false return would make Cordova send its own invalid-action error after the
        // one already sent.
        if (args.length() != 1) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return true;
        }
        // The group id is a plain string, not a JSON object, so the H5SimplePlugin intercept
        // passes it on without rewriting it.
        String groupId = args.getString(0);
        if (StringUtil.isBlank(groupId)) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return true;
        }
        // Action names match case-sensitively here, so "Bind" falls through to
        // ERRCODE_INVALID_ACTION.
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
        push(CBuildConfig.PUSH_BIND, groupId, callbackContext);
    }

    private void unbind(final String groupId, final CallbackContext callbackContext) {
        push(CBuildConfig.PUSH_UNBIND, groupId, callbackContext);
    }

    /**
     * Sends the group id to the push operation of the gateway and answers the page.
     */
    private void push(String operationType, String groupId, final CallbackContext callbackContext) {
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupId);
        } catch (JSONException e) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return;
        }
        HttpInfo httpInfo = HttpInfo.Builder()
                .addParamJson(body.toString())
                .setOperationType(operationType)
                .setRequestType(HttpInfo.POST)
                .build();
        // The RPC instance key joins the plugin name with the operation type, such as "CCPush"
        // followed by PUSH_BIND. doAsync returns at once, and the page gets its answer later from
        // exactly one of the two callbacks.
        RpcUtil.getDefault("CCPush" + operationType).doAsync(httpInfo, new Callback() {
            @Override
            public void onFailure(HttpInfo info) {
                // On failure, the gateway's detail text becomes the Value of the error result.
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, info.getRetDetail());
            }

            @Override
            public void onSuccess(HttpInfo info) {
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
            }
        });
    }
}
