/*
 * Rewrites the arguments of startApp and pushWindow events by merging per-page metadata into them,
 * while other events pass through unchanged. modifyArgs takes the metadata from Constant.metaJson,
 * or parses the meta.json asset when that is null, and reads the app id and page url from the
 * arguments. getCurrentPageMeta looks up metaJson[appId][url without query], and mergeMeta folds
 * that entry into the args' param object via jsonMerge and returns the new JSON text.
 * interceptEvent returns false for every event.
 */
package com.dalnovex.ehome.provider;

import com.zalreria.fpaas.h5container.plugin.PluginIntercept;
import com.dalnovex.ehome.constant.Constant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ResourceUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.xutils.common.util.LogUtil;

public class PluginInterceptCallBack implements PluginIntercept {


    private JSONObject getCurrentPageMeta(JSONObject metaJson, String appId, String url) {
        JSONObject currentMeta = null;

        // The query string is cut off before lookup, so "index.html?id=3" matches the key
        // "index.html".
        if (url != null && url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (metaJson != null && metaJson.containsKey(appId)) {
            JSONObject appMeta = metaJson.getJSONObject(appId);
            if (appMeta != null) {
                currentMeta = appMeta.getJSONObject(url);
            }
        }
        return currentMeta;
    }

    private JSONObject jsonMerge(JSONObject base, JSONObject modify) {

        if (modify == null) {
            return base;
        }
        // Keys of base win: missing keys are copied in, nested objects are merged recursively and
        // any other clashing value is overwritten by base's. E.g. base {a:1,b:{c:2}} with modify
        // {a:9,b:{d:4},e:5} gives {a:1,b:{d:4,c:2},e:5}. The modify object itself is changed and
        // returned.
        for (String key : base.keySet()) {
            Object value = base.get(key);
            if (!modify.containsKey(key)) {
                modify.put(key, value);
            } else {
                if (value instanceof JSONObject) {
                    JSONObject modifyValue = jsonMerge((JSONObject) value, modify.getJSONObject(key));
                    modify.put(key, modifyValue);
                } else {
                    modify.put(key, value);
                }
            }
        }
        return modify;
    }

    private String mergeMeta(JSONObject meta, JSONObject args) {

        if (meta != null) {
            JSONObject param = args.getJSONObject("param");
            if (param == null) {
                param = args.getJSONObject("params");
            }
            // With no existing param the page metadata becomes param as it is. Otherwise the
            // caller's param values override the metadata, and the merged object is stored under
            // "param" even when the caller used "params".
            if (param == null) {
                args.put("param", meta);
            } else {
                meta = jsonMerge(param, meta);
                args.put("param", meta);
            }
        }
        return args.toJSONString();
    }

    @Override
    public String modifyArgs(CordovaWebView webView, CordovaInterface cordovaInterface, String id, String event, String args, CallbackContext callbackContext) {
        LogUtil.w("interceptEvent = " + event);
        JSONObject metaJson = Constant.metaJson;
        // While the constant is null, the asset is read and parsed again on every call.
        if (metaJson == null) {
            metaJson = JSON.parseObject(ResourceUtils.readAssets2String("meta.json"));
        }
        if ("startApp".equalsIgnoreCase(event)) {
            JSONObject argsJson = JSON.parseObject(args);

            JSONObject params = argsJson.getJSONObject("param");
            if (params == null) {
                params = argsJson.getJSONObject("params");
            }
            String appId = argsJson.getString("appId");
            // For startApp the page url sits inside param or params, whereas for pushWindow it is
            // a top-level field.
            JSONObject currentMeta = getCurrentPageMeta(metaJson, appId, params == null ? null : params.getString("url"));

            args = mergeMeta(currentMeta, argsJson);

        } else if ("pushWindow".equalsIgnoreCase(event)) {

            JSONObject argsJson = JSON.parseObject(args);

            String appId = argsJson.getString("appId");
            String url = argsJson.getString("url");
            JSONObject currentMeta = getCurrentPageMeta(metaJson, appId, url);

            args = mergeMeta(currentMeta, argsJson);
        }

        return args;
    }

    @Override
    public boolean interceptEvent(CordovaWebView cordovaWebView,
                                  CordovaInterface cordovaInterface,
                                  String modelName,
                                  String event,
                                  String callbackId,
                                  CallbackContext callbackContext) {


        return false;
    }

}
