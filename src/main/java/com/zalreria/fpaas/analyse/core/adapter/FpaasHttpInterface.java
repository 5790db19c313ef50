package com.zalreria.fpaas.analyse.core.adapter;

import android.content.Context;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload entry points. isGMssl picks the GmBaseOkHttpClient path over BaseOkHttpClient.
 */
public interface FpaasHttpInterface {

    /**
     * @param jsonObject
     */
    public void getNetUploadStrategy(JSONObject jsonObject, FpaasHttpAdapter.CallBack callBack);

    /**
     * 更多数据
     * @param jsonArray
     * @param callBack
     * @param isGMssl
     */
    public void postMoreDataByFpaas(JSONArray jsonArray, FpaasHttpAdapter.CallBack callBack, boolean isGMssl);

    /**
     * 单个数据
     * @param context
     * @param type
     * @param data
     * @param callBack
     * @param isGMssl
     */
    public void postSingleDataByFpaas(Context context, String type, Map<String, Object> data, FpaasHttpAdapter.CallBack callBack, boolean isGMssl);
}
