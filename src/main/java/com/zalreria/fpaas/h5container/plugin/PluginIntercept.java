package com.zalreria.fpaas.h5container.plugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * Plugin expansion interface:
 * 1. Decide from the incoming action whether the call is intercepted
 * 2. Rewrite the arguments of the call before the plugin runs it
 */
public interface PluginIntercept {
    boolean interceptEvent(CordovaWebView webview, CordovaInterface cordova, String appid, String action, String args, CallbackContext callbackId);

    String modifyArgs(CordovaWebView webview, CordovaInterface cordova, String appid, String action, String args, CallbackContext callbackId);
}
