package com.dalnovex.ehome.dsbridge;

import l.a.b_2;

/**
 * Has one method per JsApi bridge call, with the same signature, so adding a call means adding it
 * in both. Implementers get the page's argument as a plain Object and answer through
 * completionHandler.
 */
public interface JsCallback {

    void getDeviceId(Object object, b_2<String> completionHandler);

    void getDeviceInfo(Object object, b_2<String> completionHandler);

    void isbackPage(Object object, b_2<String> completionHandler);

    void setTitle(Object object, b_2<String> completionHandler);

    void getWifiInfo(Object object, b_2<String> completionHandler);

    void getNetStatus(Object object, b_2<String> completionHandler);

    void openGpsLocation(Object object, b_2<String> completionHandler);

    void closeGpsLocation(Object object, b_2<String> completionHandler);

    void getConnectWifi(Object object, b_2<String> completionHandler);

    void getCurrentLocation(Object object, b_2<String> completionHandler);

    void openAlbum(Object object, b_2<String> completionHandler);

    void openCamera(Object object, b_2<String> completionHandler);

    void getLocalImage(Object object, b_2<String> completionHandler);

    void previewFile(Object object, b_2<String> completionHandler);

    void closeWebView(Object object, b_2<String> completionHandler);
}
