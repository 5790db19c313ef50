package com.dalnovex.ehome.provider;

import com.zalreria.fpaas.h5container.plugin.PluginIntercept;
import com.dalnovex.ehome.constant.Constant;

import f.a.a.a_2;
import f.a.a.e_2;
import f.c.a.b.t0;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.xutils.common.util.LogUtil;

public class PluginInterceptCallBack implements PluginIntercept {


    /**
     * Returns the entry for url under appId in metaJson, or null when the app or page has none.
     */
    private e_2 getCurrentPageMeta(e_2 metaJson, String appId, String url) {
        e_2 currentMeta = null;

        if (url.contains("?")) {
            url = url.substring(1, url.indexOf("?"));
        }
        if (metaJson != null && metaJson.containsKey(appId)) {
            e_2 appMeta = metaJson.t1(appId);
            if (appMeta != null) {
                currentMeta = appMeta.t1(url);
            }
        }
        return currentMeta;
    }

    /**
     * Mutates and returns modify, and base wins: each base key overwrites modify's, objects in
     * base are merged recursively, and keys only in modify stay. E.g. base {a:1} with modify
     * {a:2,b:3} gives {a:1,b:3}.
     */
    private e_2 jsonMerge(e_2 base, e_2 modify) {

        if (modify == null) {
            return base;
        }
        for (String key : base.keySet()) {
            Object value = base.get(key);
            if (!modify.containsKey(key)) {
                modify.put(key, value);
            } else {
                if (value instanceof e_2) {
                    e_2 modifyValue = jsonMerge((e_2) value, modify.t1(key));
                    modify.put(key, modifyValue);
                } else {
                    modify.put(key, value);
                }
            }
        }
        return modify;
    }

    private String mergeMeta(e_2 meta, e_2 args) {

        // With no meta for the page, args are only re-serialized.
        if (meta != null) {
            e_2 param = args.t1("param");
            if (param == null) {
                param = args.t1("params");
            }
            if (param == null) {
                args.put("param", meta);
            } else {
                // Page params are the base here, so they override meta defaults. The result is
                // stored under "param" even when the page used "params".
                meta = jsonMerge(param, meta);
                args.put("param", meta);
            }
        }
        return args.g();
    }

    @Override
    public String modifyArgs(CordovaWebView webView, CordovaInterface cordovaInterface, String id, String event, String args, CallbackContext callbackContext) {
        LogUtil.w("interceptEvent = " + event);
        e_2 metaJson = Constant.metaJson;
        // Without a cached Constant.metaJson, "meta.json" is parsed again on every call, and the
        // result is not stored back.
        if (metaJson == null) {
            metaJson = a_2.O(t0.v("meta.json"));
        }
        // Only startApp and pushWindow, in any letter case, get meta merged. Other events pass
        // args through unchanged.
        if ("startApp".equalsIgnoreCase(event)) {
            e_2 argsJson = a_2.O(args);

            e_2 params = argsJson.t1("param");
            if (params == null) {
                params = argsJson.t1("params");
            }
            String appId = argsJson.C1("appId");
            // startApp carries the page url inside param or params, while pushWindow carries it at
            // the top level.
            e_2 currentMeta = getCurrentPageMeta(metaJson, appId, params.C1("url"));

            args = mergeMeta(currentMeta, argsJson);

        } else if ("pushWindow".equalsIgnoreCase(event)) {

            e_2 argsJson = a_2.O(args);

            String appId = argsJson.C1("appId");
            String url = argsJson.C1("url");
            e_2 currentMeta = getCurrentPageMeta(metaJson, appId, url);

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
