/*
 * Lets page scripts send a POST request through the app's RPC layer. execute unwraps a one-element
 * array and routes the "rpc" action to rpc, which reads the operation type, headers and body from
 * the arguments. It then builds an HttpInfo through setHeader and runs it asynchronously with an
 * RpcUtil. The result goes back to the page from the RPC callback, after execute has returned, and
 * any missing or malformed argument is answered with ERRCODE_INVALID_PARAM.
 */
package com.zalreria.fpaas.h5container.plugin;

import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.callback.Callback;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: https请求插件
 */
public class CCHttps extends H5SimplePlugin {


    private void rpc(JSONObject params,final CallbackContext callbackContext){

        // A null or empty argument object gets an invalid-param result at once, and no request is
        // made.
        if(params == null || params.length() == 0){
            EncapPluginResult.sendJsonObjectResult(callbackContext,EncapPluginResult.ERRCODE_INVALID_PARAM,null);
            return;
        }
        try {
            if(params.has("timeout")){
                // the timeout is read but not applied to the request
                params.getInt("timeout");
            }
            // operationType and headers are required: getString and getJSONObject throw
            // JSONException when a key is missing, and the outer catch then reports invalid param;
            // headers must be an object, even if it is empty.
            String urlPattern = params.getString("operationType");
            JSONObject headers = params.getJSONObject("headers");

            String postData = "{}";
            // requestData may be an array or an object. For [{"_requestBody":{"a":1}}] the body
            // becomes {"a":1}, taken from the first element. If requestData is not an array, or
            // its first element lacks _requestBody, the JSONException falls through to reading
            // requestData as an object, so {"a":1} gives the same body. If neither form fits, the
            // second exception goes to the outer catch.
            try{
                JSONArray jsonArray = params.getJSONArray("requestData");
                if(jsonArray != null){
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    postData = jsonObject.getJSONObject("_requestBody").toString();
                }
            }catch (JSONException e){
                postData = params.getJSONObject("requestData").toString();
            }
            // Every request goes out as POST with the body as JSON and the operation type as its
            // target, with no delay before it runs.
            HttpInfo.Builder builder = HttpInfo.Builder()
                    .addParamJson(postData)
                    .setOperationType(urlPattern)
                    .setRequestType(HttpInfo.POST)
                    .setDelayExec(0L, TimeUnit.SECONDS);
            HttpInfo httpInfo = setHeader(headers,builder);

            // The RpcUtil key joins the operation type with the current time in milliseconds, so
            // two calls with the same operation type in the same millisecond share a key.
            RpcUtil rpcUtil = RpcUtil.getDefault("h5request" + urlPattern + System.currentTimeMillis());


            // Both callbacks pass the returned detail through. Every failure, whatever its cause,
            // is reported with ERRCODE_NETWORK_TIMEOUT, and success uses sendObjectResult rather
            // than sendJsonObjectResult.
            rpcUtil.doAsync(httpInfo, new Callback() {
                @Override
                public void onFailure(HttpInfo httpInfo) throws IOException {
                    EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NETWORK_TIMEOUT, httpInfo.getRetDetail());
                }

                @Override
                public void onSuccess(HttpInfo httpInfo) throws IOException {
                    EncapPluginResult.sendObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR,httpInfo.getRetDetail());
                }
            });
        } catch (JSONException e) {
            EncapPluginResult.sendJsonObjectResult(callbackContext,EncapPluginResult.ERRCODE_INVALID_PARAM,null);
            e.printStackTrace();
        }
    }
    /**
     * Copies each header into the builder and then builds the request, so it must be the last
     * builder step. The org.json object is re-parsed with fastjson only to walk its entries. Each
     * value becomes text through toString, so a nested object turns into its JSON text, and an
     * empty headers object adds nothing.
     */
    private HttpInfo setHeader(JSONObject headers, HttpInfo.Builder builder) {
        if(headers.length() != 0) {

            Iterator iterator = JSON.parseObject(headers.toString()).entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                builder.addHead((String)entry.getKey(), entry.getValue().toString());
            }
        }
        return builder.build();
    }


    @Override
    @Deprecated
    public boolean execute(String action, JSONArray array, final CallbackContext callbackContext) throws JSONException {
        // The array form takes exactly one element, the argument object; an empty array, or one
        // with more elements, is rejected.
        if(array != null && array.length() == 1) {
            return execute(action, array.getJSONObject(0), callbackContext);
        } else {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
            return true;
        }
    }
    @Override
    public boolean execute(String action, JSONObject params, final CallbackContext callbackContext) throws JSONException {
        // Action names are matched case-sensitively here, and anything other than "rpc" gets
        // ERRCODE_INVALID_ACTION; returning true for every action means Cordova itself never
        // reports the action as unknown.
        if(action.equals("rpc")){
            rpc(params, callbackContext);
        }else{
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_ACTION, null);
        }
        return true;
    }
}
