/*
 * Turns on JavaScript and registers a bridge object on a WebView found only through reflection, so
 * any View class with public getSettings and addJavascriptInterface methods works.
 */
package com.zalreria.fpaas.analyse.sdk.h5;

import android.view.View;

import java.lang.reflect.Method;

public class H5Util {

    /**
     * 通过反射开启 webView 的 js 并注册 js 接口
     *
     * @param webView
     * @param object
     * @param name
     */

    public static void addJavascriptInterface(View webView, Object object, String name) {
        try {
            // getMethod finds public methods, including inherited ones.
            Class<?> clazz = webView.getClass();
            try {
                // 设置运行执行js
                Method getSettings = clazz.getMethod("getSettings");
                Object settings = getSettings.invoke(webView);
                if (settings != null) {
                    Method setJavaScriptEnabled = settings.getClass().getMethod("setJavaScriptEnabled", boolean.class);
                    setJavaScriptEnabled.invoke(settings, true);
                }
            } catch (Exception ignore) {
                //ignore
            }

            Method addJavascriptInterface = clazz.getMethod("addJavascriptInterface", Object.class, String.class);
            addJavascriptInterface.invoke(webView, object, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
