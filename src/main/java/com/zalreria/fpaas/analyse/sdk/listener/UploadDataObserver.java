/*
 * Declares a single callback, uploadAppLaunchData, which takes no arguments and returns nothing.
 */
package com.zalreria.fpaas.analyse.sdk.listener;

public interface UploadDataObserver {

    public void uploadAppLaunchData();

}
