package com.dalnovex.ehome.dsbridge;

import android.webkit.JavascriptInterface;

import l.a.b_2;

public class JsApi {

    private JsCallback jsCallback;

    /**
     * jsCallback is not checked here. If it is null, every bridge call throws
     * NullPointerException.
     */
    public JsApi(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * Page script calls these methods by their names here, so renaming one changes the name
     * scripts must use. WebView calls them on a background thread, so code that touches views must
     * post to the UI thread.
     */
    @JavascriptInterface
    public void getDeviceId(Object object, b_2<String> completionHandler) {
        jsCallback.getDeviceId(object, completionHandler);
    }

    @JavascriptInterface
    public void getDeviceInfo(Object object, b_2<String> completionHandler) {
        jsCallback.getDeviceInfo(object, completionHandler);
    }

    @JavascriptInterface
    public void isbackPage(Object object, b_2<String> completionHandler) {
        jsCallback.isbackPage(object, completionHandler);
    }

    @JavascriptInterface
    public void setTitle(Object object, b_2<String> completionHandler) {
        jsCallback.setTitle(object, completionHandler);
    }

    @JavascriptInterface
    public void getWifiInfo(Object object, b_2<String> completionHandler) {
        jsCallback.getWifiInfo(object, completionHandler);
    }

    @JavascriptInterface
    public void getNetStatus(Object object, b_2<String> completionHandler) {
        jsCallback.getNetStatus(object, completionHandler);
    }

    @JavascriptInterface
    public void openGpsLocation(Object object, b_2<String> completionHandler) {
        jsCallback.openGpsLocation(object, completionHandler);
    }

    @JavascriptInterface
    public void closeGpsLocation(Object object, b_2<String> completionHandler) {
        jsCallback.closeGpsLocation(object, completionHandler);
    }

    @JavascriptInterface
    public void getConnectWifi(Object object, b_2<String> completionHandler) {
        jsCallback.getConnectWifi(object,completionHandler);
    }

    @JavascriptInterface
    public void getCurrentLocation(Object object, b_2<String> completionHandler) {
        jsCallback.getCurrentLocation(object,completionHandler);
    }

    @JavascriptInterface
    public void openAlbum(Object object, b_2<String> completionHandler) {
        jsCallback.openAlbum(object, completionHandler);
    }

    @JavascriptInterface
    public void openCamera(Object object, b_2<String> completionHandler) {
        jsCallback.openCamera(object, completionHandler);
    }

    @JavascriptInterface
    public void getLocalImage(Object object, b_2<String> completionHandler) {
        jsCallback.getLocalImage(object, completionHandler);
    }

    @JavascriptInterface
    public void previewFile(Object object, b_2<String> completionHandler) {
        jsCallback.previewFile(object, completionHandler);
    }

    @JavascriptInterface
    public void closeWebView(Object object, b_2<String> completionHandler) {
        jsCallback.closeWebView(object, completionHandler);
    }
}
