package com.zalreria.fpaas.h5container.plugin;

import org.xutils.common.util.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulation plugin result (result can be customized here)
 */
public class EncapPluginResult {
    public final static String PLUGIN_ERROR_CODE = "ErrorCode";
    public final static String PLUGIN_ERROR_MESSAGE = "ErrorMessage";
    public final static String PLUGIN_VALUE = "Value";

    public static final int ERRCODE_NO_ERROR = 0;   //No error status
    public static final int ERRCODE_INVALID_PARAM = 1; //Invalid parameter
    public static final int ERRCODE_INVALID_ACTION = 2; //Invalid action
    public static final int ERRCODE_CANCEL = 3;    //Cancel
    public static final int ERRCODE_FAILURE = 4; //Fail
    public static final int ERRCODE_NETWORK_TIMEOUT = 5; //Timeout
    public static final int ERRCODE_NETWORK_ANOMALY = 6; //Abnormal network
    public static final int ERRCODE_NO_NETWORK = 7; //No network

    public static final int ERRCODE_UNKNOWN = 100;  //Unknown
    public static final int ERRCODE_MULTI_EXEC = 99;  //Multi exec

    public static final String ERRMSG_NO_ERROR = "NoError";  //No error
    public static final String ERRMSG_INVALID_PARAM = "Invalid Arguments";  //Argument error
    public static final String ERRMSG_INVALID_ACTION = "Invalid Action";   //Invalid action
    public static final String ERRMSG_CANCEL = "method cancel"; //Cancel
    public static final String ERRMSG_FAILURE = "method failure"; //Execution error
    public static final String ERRMSG_NETWORK_TIMEOUT = "network timeout"; //Timeout
    public static final String ERRMSG_NETWORK_ANOMALY = "no network"; //Abnormal network
    public static final String ERRMSG_NO_NETWORK = "no network"; //No network
    public static final String ERRMSG_MULTI_EXEC = "multi exec";  //Multi exec
    public static final String ERRMSG_UNKNOWN = "Unknown";   //Unknown

    public static final String BROADCAST_ACTION_NAME = "ACTION_PLUGIN_NAME";
    public static final String BROADCAST_ACTION_EVENT = "ACTION_EVENT";
    public static final String BROADCAST_ACTION_ARGS = "ACTION_args";

    public static final String BROADCAST_ACTION_H5 = "com.zalreria.cordova.plugin.BROADCAST_H5";
    public static final String BROADCAST_ACTION_SEND = "com.zalreria.cordova.plugin.BROADCAST_SEND";
    public static final String BROADCAST_ACTION_RECV = "com.zalreria.cordova.plugin.BROADCAST_RECV";

    /**
     * Get JsonObject calculation result
     *
     * @param code   error code
     * @param result parameter
     * @return JSONObject result
     */
    public static JSONObject getJsonObjectResult(int code, Object result) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (code == 0) {
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_NO_ERROR);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_NO_ERROR);
            } else if (code == 1) {
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_INVALID_PARAM);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_INVALID_PARAM);
            } else if (code == 2) {
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_INVALID_ACTION);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_INVALID_ACTION);
            } else if (code == 3) {
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_CANCEL);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_CANCEL); //ERRMSG_CANCEL="method cancel"
            } else if (code == 4) {
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_FAILURE);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_FAILURE); //ERRMSG_FAILURE="method failure"
            } else if (code == 5) { //ERRMSG_NETWORK_TIMEOUT = "network timeout"
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_NETWORK_TIMEOUT);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_NETWORK_TIMEOUT);
            } else if (code == 6) { //ERRMSG_NETWORK_ANOMALY = "no network"
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_NETWORK_ANOMALY);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_NETWORK_ANOMALY);
            } else if (code == 7) { //ERRMSG_NO_NETWORK = "no network"
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_NO_NETWORK);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_NO_NETWORK);
            } else {
                jsonObject.put(PLUGIN_ERROR_CODE, ERRCODE_UNKNOWN);
                jsonObject.put(PLUGIN_ERROR_MESSAGE, ERRMSG_UNKNOWN);
            }
            jsonObject.put(PLUGIN_VALUE, result);
            return jsonObject;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Send an http result
     *
     * @param callbackContext
     * @param status
     * @param result
     */
    public static void sendJsonObjectHttpResult(CallbackContext callbackContext, int status, Object result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", result);
            jsonObject.put("status", status);
        } catch (JSONException e) {
            callbackContext.error(getJsonObjectResult(ERRCODE_UNKNOWN, result));
            e.printStackTrace();
            return;
        }

        try {
            if (status >= 200 && status < 300) {
                callbackContext.success(getJsonObjectResult(ERRCODE_NO_ERROR, jsonObject));
            } else {
                JSONObject jsonErrObj = null;
                if (status == 0)
                    jsonErrObj = getJsonObjectResult(ERRCODE_NO_NETWORK, jsonObject);
                else if (status == 408)
                    jsonErrObj = getJsonObjectResult(ERRCODE_NETWORK_TIMEOUT, jsonObject);
                else jsonErrObj = getJsonObjectResult(ERRCODE_NETWORK_ANOMALY, jsonObject);
                jsonErrObj.put("status", status);
                callbackContext.error(jsonErrObj);
            }
        } catch (JSONException e) {
            callbackContext.error(getJsonObjectResult(ERRCODE_UNKNOWN, jsonObject));
            e.printStackTrace();
        }
        LogUtil.w("content:" + jsonObject);
    }

    /**
     * Send JSONObject result
     *
     * @param callbackContext
     * @param code
     * @param result
     */
    public static void sendJsonObjectResult(CallbackContext callbackContext, int code, Object result) {
        LogUtil.w("sendJsonObjectResult errCode:" + code);
        JSONObject jsonObject = getJsonObjectResult(code, result);
        if (jsonObject == null) {
            jsonObject = getJsonObjectResult(ERRCODE_UNKNOWN, result);
        }
        PluginResult JsonObjectResult = null;
        if (code == 0)
            JsonObjectResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        else
            JsonObjectResult = new PluginResult(PluginResult.Status.ERROR, jsonObject);
        JsonObjectResult.setKeepCallback(false);//Send plugin result to JS land of the given callback context.  The callback will no longer be valid.
        callbackContext.sendPluginResult(JsonObjectResult);//Sends plugin result to JS in the given context.
    }

    /**
     * Send a result that keeps the callback alive, so that further results can follow
     *
     * @param callbackContext
     * @param code
     * @param result
     */
    public static void sendKeepStateResult(CallbackContext callbackContext, int code, String result) {
        JSONObject jsonObject = getJsonObjectResult(code, result, null);
        PluginResult mKeepStateResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        mKeepStateResult.setKeepCallback(true);//The callback stays valid for further results.
        callbackContext.sendPluginResult(mKeepStateResult);//Sends plugin result to JS in the given context.
    }

    /**
     * Send an empty result that keeps the callback alive
     *
     * @param callbackContext
     */
    public static void sendKeepStateResult(CallbackContext callbackContext) {
        PluginResult mKeepStateResult = new PluginResult(PluginResult.Status.NO_RESULT);
        mKeepStateResult.setKeepCallback(true);//The callback stays valid for further results.
        callbackContext.sendPluginResult(mKeepStateResult);//Sends plugin result to JS in the given context.
    }

    /**
     * Send error code to repeat the call of the results
     *
     * @param callbackContext
     */
    public static void sendMultiExecReult(CallbackContext callbackContext) {
        JSONObject jsonObject = getJsonObjectResult(ERRCODE_MULTI_EXEC, ERRMSG_MULTI_EXEC, null);
        PluginResult JsonObjectResult = new PluginResult(PluginResult.Status.ERROR, jsonObject);
        JsonObjectResult.setKeepCallback(false);//Send plugin result to JS land of the given callback context.  The callback will no longer be valid.
        callbackContext.sendPluginResult(JsonObjectResult);//Sends plugin result to JS in the given context.
    }

    /**
     * Send OjbectResult to Js
     *
     * @param callbackCtx
     * @param errCode
     * @param resultString
     */
    public static void sendObjectResult(CallbackContext callbackCtx, int errCode, String resultString) {
        JSONObject jsonObj;

        try {
            jsonObj = new JSONObject(resultString);
        } catch (JSONException e) {
            jsonObj = null;
            e.printStackTrace();
        }

        if (jsonObj == null) {
            jsonObj = getJsonObjectResult(ERRCODE_UNKNOWN, null);
        }

        PluginResult result = null;
        if (errCode == 0) {
            result = new PluginResult(PluginResult.Status.OK, jsonObj);
        } else {
            result = new PluginResult(PluginResult.Status.ERROR, jsonObj);
        }
        result.setKeepCallback(false); //Send plugin result to JS land of the given callback context.  The callback will no longer be valid.
        callbackCtx.sendPluginResult(result);
    }

    /**
     * Send JSON Object result to Js
     * {"ErrorCode": code, "ErrorMessage": message, "Value": objectResult}
     *
     * @param callbackContext
     * @param errCode
     * @param message
     * @param objectResult
     */
    public static void sendJsonObjectResult(CallbackContext callbackContext, int errCode, String message, Object objectResult) {
        LogUtil.w("sendJsonObjectResult errCode:" + errCode);
        LogUtil.w("sendJsonObjectResult value  :" + objectResult);
        JSONObject jsonObject = getJsonObjectResult(errCode, message, objectResult);
        if (jsonObject == null) {
            jsonObject = getJsonObjectResult(ERRCODE_UNKNOWN, objectResult);
        }

        PluginResult JsonObjectResult = null;
        if (errCode == 0)
            JsonObjectResult = new PluginResult(PluginResult.Status.OK, jsonObject);
        else
            JsonObjectResult = new PluginResult(PluginResult.Status.ERROR, jsonObject);
        JsonObjectResult.setKeepCallback(false);//Send plugin result to JS land of the given callback context.  The callback will no longer be valid.
        callbackContext.sendPluginResult(JsonObjectResult);//Sends plugin result to JS in the given context.
    }

    /**
     * Get JsonObject result with a given error message
     *
     * @param code         error code
     * @param message      error message
     * @param objectResult parameter
     * @return JSONObject result
     */
    public static JSONObject getJsonObjectResult(int code, String message, Object objectResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PLUGIN_ERROR_CODE, code);
            jsonObject.put(PLUGIN_ERROR_MESSAGE, message);
            jsonObject.put(PLUGIN_VALUE, objectResult);
            return jsonObject;
        } catch (Exception e) {
        }
        return null;
    }

}
