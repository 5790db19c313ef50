/*
 * Wraps the system WebView so it can host a Cordova engine outside a CordovaActivity. An
 * initWebView variant builds the engine, the Cordova web view and its interface from the parsed
 * config, installs the chrome client and fixes the page settings. Callers then attach the
 * navigation client through setCCWebViewClient, which uses the engine built there. Callers may
 * also push DOM events into the page, hold startup parameters, or route the back key to a
 * callback.
 */
package com.zalreria.fpaas.h5container.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.webkit.CCWebViewClient;

import com.alibaba.fastjson.JSONObject;

import org.apache.cordova.CCiProtectFinishCallBack;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.CCWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CCWebView extends SystemWebView {
    private Context mContext;
    private CordovaWebView cordovaWebView;
    private SystemWebViewEngine systemWebViewEngine;
    private JSONObject startupParams = null;
    private CordovaInterfaceImpl cordovaInterface;

    private String appId;
    private boolean backButtonState = true;
    private CCiProtectFinishCallBack backButtonCallBack;

    public String getAppId() {
        return this.appId;
    }

    public CCWebView(Context context) {
        super(context);
        this.mContext = context;
        initWebView(context);
    }

    public CCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWebView(context);
    }

    public void initWebView(Context context) {
        // Under a CordovaActivity nothing is built here, so the engine, Cordova web view and
        // interface stay null unless the two-argument initWebView is called.
        if (context instanceof CordovaActivity) {
            return;
        }
        systemWebViewEngine = new SystemWebViewEngine(this);
        cordovaWebView = new CordovaWebViewImpl(systemWebViewEngine);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(context);
        // The context must be an AppCompatActivity; any other type fails this cast with
        // ClassCastException.
        cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) context);
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        setWebChromeClient(new CCWebChromeClient(systemWebViewEngine));
        getSettings().setTextZoom(100);
        getSettings().setSavePassword(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        final String oldUserAgent = getSettings().getUserAgentString();
        // The marker is appended with no separator to the default agent string, so page scripts
        // can see it in navigator.userAgent.
        getSettings().setUserAgentString(oldUserAgent + "VenusNative");
    }

    /**
     * Always initialises, even under a CordovaActivity, and reuses the given interface when it is
     * non-null; getCordovaInterfaceImpl then returns the same one.
     */
    public void initWebView(Context context, CordovaInterfaceImpl cordovaInterface) {
        systemWebViewEngine = new SystemWebViewEngine(this);
        cordovaWebView = new CordovaWebViewImpl(systemWebViewEngine);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(context);
        if (cordovaInterface == null) {
            cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) context);
        }
        this.cordovaInterface = cordovaInterface;

        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        setWebChromeClient(new CCWebChromeClient(systemWebViewEngine));
        getSettings().setTextZoom(100);
        getSettings().setSavePassword(false);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        final String oldUserAgent = getSettings().getUserAgentString();
        getSettings().setUserAgentString(oldUserAgent + "VenusNative");
    }

    public void onDestroy() {
        // Stops loading and disables scripts before clearing history and content, so page code
        // does not keep running while the view is emptied.
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        clearView();
        removeAllViews();
    }

    public void setCCWebViewClient() {
        // Uses the engine field as initWebView left it; before initialisation, or after its early
        // return, that field is still null.
        CCWebViewClient ccWebViewClient = new CCWebViewClient(systemWebViewEngine);
        ccWebViewClient.setContext(mContext);
        setWebViewClient(ccWebViewClient);
    }

    public void setCCWebViewClient(String appId) {
        // appId is stored even when empty; only a non-empty value is handed to the client's
        // constructor.
        this.appId = appId;
        if (StringUtil.isEmpty(appId)) {
            CCWebViewClient ccWebViewClient = new CCWebViewClient(systemWebViewEngine);
            ccWebViewClient.setContext(mContext);
            setWebViewClient(ccWebViewClient);
        } else {
            CCWebViewClient ccWebViewClient = new CCWebViewClient(systemWebViewEngine, appId);
            ccWebViewClient.setContext(mContext);
            setWebViewClient(ccWebViewClient);
        }

    }

    /**
     * false with a callback: the back key calls it (the secure keyboard closes) instead of going
     * back; true gives the back key its normal behaviour again.
     */
    public void setBackButtonState(boolean state) {
        setBackButtonState(state, null);
    }

    public void setBackButtonState(boolean state, CCiProtectFinishCallBack callBack) {
        backButtonState = state;
        backButtonCallBack = callBack;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the back key are consumed, so the view never handles
        // back itself, but the callback fires only on ACTION_UP, once per press.
        if (!backButtonState && backButtonCallBack != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backButtonCallBack.onFinished();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void sendEvent(String eventName, JSONObject data) {
        // eventName is spliced between single quotes and data's JSON text as a literal; for
        // example "resume" with {"a":1} yields event.initEvent('resume', false,
        // false);event['data'] = {"a":1}. A null data becomes the literal null.
        String script = "javascript:var event = document.createEvent('Events');event.initEvent('" + eventName + "', false, false);event['data'] = " + data + ";document.dispatchEvent(event);";
        this.loadUrl(script);
    }

    public JSONObject getStartUpParams() {
        // When no params were set, a fresh empty object is returned on each call, so writes to it
        // are not kept.
        return this.startupParams == null ? new JSONObject() : this.startupParams;
    }

    public void setStartUpParams(JSONObject params) {
        this.startupParams = params;
    }

    public Bundle getParams() {
        // Returns a new, empty Bundle on every call.
        return new Bundle();
    }

    public CordovaInterfaceImpl getCordovaInterfaceImpl() {
        // Created lazily when initWebView did not make one; mContext must then be an
        // AppCompatActivity for the cast to succeed.
        if (cordovaInterface == null) {
            cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) this.mContext);
        }
        return cordovaInterface;
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }
}
