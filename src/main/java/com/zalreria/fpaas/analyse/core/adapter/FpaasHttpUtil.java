/*
 * Sends analytics data over HTTP. Single events from doHttpSingle are merged into a device-info
 * object, wrapped in a one-element array and passed to uploadData, as batches from doHttpMore are;
 * uploadData posts the array as JSON through one of two clients and relays the outcome to the
 * caller's CallBack. The strategy query goes through HttpURLConnectionUtil instead.
 */
package com.zalreria.fpaas.analyse.core.adapter;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.BaseCallBack;
import com.zalreria.fpaas.analyse.core.constant.Constants;
import com.zalreria.fpaas.analyse.core.gmssl.GmBaseOkHttpClient;
import com.zalreria.fpaas.analyse.core.http.HttpURLConnectionUtil;
import com.zalreria.fpaas.analyse.core.okhttp.BaseOkHttpClient;
import com.zalreria.fpaas.analyse.core.util.AppInfoUtils;
import com.zalreria.fpaas.analyse.core.util.LogUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FpaasHttpUtil {


    /**
     * 获取上传策略
     * @param jsonObject
     * @param callBack
     */

    public void getUploadStrategy(JSONObject jsonObject, final FpaasHttpAdapter.CallBack callBack){

        // Posts the JSON object to the fixed strategy endpoint, handing the callback straight to
        // HttpURLConnectionUtil.
        HttpURLConnectionUtil.requestPost(Constants.uploadStrategyUrl, null , jsonObject, callBack,true,false);

    }

    public void uploadData(JSONArray jsonArray ,final FpaasHttpAdapter.CallBack callBack,boolean isGMssl){

        // Both branches build the same POST and differ only in client class; headers and URL are
        // read from Constants at call time, so they must be set before uploading.
        if(isGMssl) {

            // isJsonParam(false) matters because the client checks it before isJsonArrayParam when
            // choosing the body.
            GmBaseOkHttpClient.newBuilder()
                    .isJsonParam(false)
                    .isJsonArrayParam(true)
                    .addJsonArray(jsonArray)
                    .addHead("app-id", Constants.appId)
                    .addHead("workspace-id",Constants.workspaceId)
                    .post()
                    .url(Constants.url)
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onError(int i) {
                            LogUtils.d(Constants.SDK_NAME, "上传失败" + i);
                            callBack.error(i);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            // The caller gets a labelled string rather than the response object
                            // itself.
                            callBack.success("gmssl上传成功回调" + o.toString());
                        }
                    });
        }else{
            BaseOkHttpClient.newBuilder()
                    .isJsonParam(false)
                    .isJsonArrayParam(true)
                    .addJsonArray(jsonArray)
                    .addHead("app-id", Constants.appId)
                    .addHead("workspace-id",Constants.workspaceId)
                    .post()
                    .url(Constants.url)
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onError(int i) {
                            LogUtils.d(Constants.SDK_NAME, "上传失败" + i);
                            callBack.error(i);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            callBack.success("上传成功回调" + o.toString());
                        }
                    });
        }

    }

    public void doHttpMore(JSONArray jsonArray,final FpaasHttpAdapter.CallBack callBack, boolean isGMssl) {

        uploadData(jsonArray, callBack, isGMssl);

    }

    public void doHttpSingle(Context context, String type, Map<String, Object> data, final FpaasHttpAdapter.CallBack callBack, boolean isGMssl) {

        try {

            // Writes into the caller's map, replacing any distinct_id it already held.
            data.put("distinct_id", AppInfoUtils.getAndroidID(context));

            JSONObject paramsObj = AppInfoUtils.getDeviceInfo(context,type);

            Set<Map.Entry<String, Object>> entrys = data.entrySet();
            for (Map.Entry<String, Object> entry : entrys) {

                String key = entry.getKey();

                Object value = entry.getValue();

                // These three keys go at the top level and all others under properties; for
                // example {event: AppClick, page: Home} puts event beside the device fields and
                // page inside properties.
                if(key.equals("_track_id") || key.equals("distinct_id") || key.equals("event")) {

                    paramsObj.put(key,value);

                }else{

                    // Needs getDeviceInfo to return an object with a properties entry; otherwise
                    // optJSONObject yields null and the exception is caught below.
                    paramsObj.optJSONObject("properties").put(key,value);

                }
            }
            LogUtils.i(Constants.SDK_NAME,"当前上传的数据" + paramsObj.toString());

            JSONArray jsonArray = new JSONArray();

            jsonArray.put(paramsObj);

            uploadData(jsonArray, callBack, isGMssl);

        } catch (Exception e) {

            // Any failure here is only printed: the callback receives neither success nor error.
            e.printStackTrace();

        }
    }
}
