/*
 * Lists the WebView events that CCWebViewClient passes on to the single observer MPNebula holds,
 * each called with the same arguments the client received. The client ignores the values returned
 * by both shouldInterceptRequest methods and by shouldOverrideUrlLoading.
 */
package com.zalreria.fpaas.h5container.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * customer config web view interface
 *
 */

public interface CCWebViewClientInterface {

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedClientCertRequest(WebView view, ClientCertRequest request);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    /**
     * After this returns, the client calls handler.cancel(), whatever the observer did.
     */
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request);

}
