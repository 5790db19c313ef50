/*
 * Declares the WebView callbacks an implementation supplies: page start, commit and finish,
 * resource loading and interception, HTTP, SSL and network errors, auth and login prompts, form
 * resubmission, key events and scale changes. Apart from shouldOverrideRequest, each signature
 * matches a callback of android.webkit.WebViewClient, so a client can forward those events
 * unchanged.
 */
package cn.zalreria.gmtls.provider;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface GMWebViewClientProvider {
    /**
     * Request-based counterpart of shouldOverrideUrlLoading: it receives the whole
     * WebResourceRequest rather than only a URL string.
     */
    boolean shouldOverrideRequest(WebView view, WebResourceRequest request);

    void onScaleChanged(WebView view, float oldScale, float newScale);

    void onUnhandledKeyEvent(WebView view, KeyEvent event);

    void onFormResubmission(WebView view, Message dontResend, Message resend);

    void onPageCommitVisible(WebView view, String url);

    void onLoadResource(WebView view, String url);

    void onRetryFormResubmission(WebView view, Message dontResend, Message resend);

    boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);

    void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args);

    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * Two overloads: this one reports an int code and plain strings, while the next one reports
     * the request and a WebResourceError object.
     */
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    /**
     * Through the SslErrorHandler, the implementation lets the load proceed or cancels it after
     * the SSL error.
     */
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    /**
     * Both interception overloads return a WebResourceResponse. One takes the full request and the
     * other takes only the URL.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
