/*
 * Contract a host implements to serve the bridge calls from JsApi, one method per bridge method
 * with matching names and parameters. Each receives the raw JavaScript argument and a handler used
 * to send a String back to the page, possibly later. Adding a new JavaScript function needs a
 * matching method here and in JsApi.
 */
package com.dalnovex.ehome.dsbridge;

import wendu.dsbridge.CompletionHandler;

public interface JsCallback {

    /**
     * An implementation should complete the handler, or the page's callback for this call never
     * fires.
     */
    void getDeviceId(Object object, CompletionHandler<String> completionHandler);

    void getDeviceInfo(Object object, CompletionHandler<String> completionHandler);

    void isbackPage(Object object, CompletionHandler<String> completionHandler);

    void setTitle(Object object, CompletionHandler<String> completionHandler);

    void getWifiInfo(Object object, CompletionHandler<String> completionHandler);

    void getNetStatus(Object object, CompletionHandler<String> completionHandler);

    void openGpsLocation(Object object, CompletionHandler<String> completionHandler);

    void closeGpsLocation(Object object, CompletionHandler<String> completionHandler);

    void getConnectWifi(Object object, CompletionHandler<String> completionHandler);

    void getCurrentLocation(Object object, CompletionHandler<String> completionHandler);

    void openAlbum(Object object, CompletionHandler<String> completionHandler);

    void openCamera(Object object, CompletionHandler<String> completionHandler);

    void getLocalImage(Object object, CompletionHandler<String> completionHandler);

    void previewFile(Object object, CompletionHandler<String> completionHandler);

    void closeWebView(Object object, CompletionHandler<String> completionHandler);
}
