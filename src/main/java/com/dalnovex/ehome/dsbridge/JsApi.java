/*
 * Object handed to DSBridge so page JavaScript can call native functions by method name. Every
 * method is annotated with JavascriptInterface, which the WebView requires before it exposes a
 * method, and each forwards the JavaScript argument and the completion handler unchanged to the
 * JsCallback given to the constructor. All behaviour and every reply therefore come from that
 * callback, which answers with a String through the handler.
 */
package com.dalnovex.ehome.dsbridge;

import android.webkit.JavascriptInterface;

import wendu.dsbridge.CompletionHandler;

public class JsApi {

    /**
     * Not checked for null, so building the bridge with null makes every JavaScript call fail with
     * a NullPointerException.
     */
    private JsCallback jsCallback;

    public JsApi(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * The JavaScript side calls this by the same name; object carries whatever argument the page
     * passed.
     */
    @JavascriptInterface
    public void getDeviceId(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.getDeviceId(object, completionHandler);
    }

    @JavascriptInterface
    public void getDeviceInfo(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.getDeviceInfo(object, completionHandler);
    }

    /**
     * Despite the query-like name it returns nothing here; the callback decides the answer and
     * sends it through the handler.
     */
    @JavascriptInterface
    public void isbackPage(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.isbackPage(object, completionHandler);
    }

    @JavascriptInterface
    public void setTitle(Object object, CompletionHandler<String> completionHandler) {
        // Passes the page's argument straight to the callback, which must do any view change
        // itself.
        jsCallback.setTitle(object, completionHandler);
    }

    @JavascriptInterface
    public void getWifiInfo(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.getWifiInfo(object, completionHandler);
    }

    @JavascriptInterface
    public void getNetStatus(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.getNetStatus(object, completionHandler);
    }

    /**
     * Opening and closing location are separate bridge calls, each forwarded on its own.
     */
    @JavascriptInterface
    public void openGpsLocation(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.openGpsLocation(object, completionHandler);
    }

    @JavascriptInterface
    public void closeGpsLocation(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.closeGpsLocation(object, completionHandler);
    }

    @JavascriptInterface
    public void getConnectWifi(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.getConnectWifi(object,completionHandler);
    }

    @JavascriptInterface
    public void getCurrentLocation(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.getCurrentLocation(object,completionHandler);
    }

    /**
     * Album, camera and local image requests each forward as-is; the callback replies once it has
     * a result.
     */
    @JavascriptInterface
    public void openAlbum(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.openAlbum(object, completionHandler);
    }

    @JavascriptInterface
    public void openCamera(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.openCamera(object, completionHandler);
    }

    @JavascriptInterface
    public void getLocalImage(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.getLocalImage(object, completionHandler);
    }

    @JavascriptInterface
    public void previewFile(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.previewFile(object, completionHandler);
    }

    /**
     * Closing is left entirely to the callback; this class holds no reference to the WebView.
     */
    @JavascriptInterface
    public void closeWebView(Object object, CompletionHandler<String> completionHandler) {
        jsCallback.closeWebView(object, completionHandler);
    }
}
