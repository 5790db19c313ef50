/*
 * Serves a WebView's requests through OkHttp and forwards its callbacks to a
 * GMWebViewClientProvider when one is found. For http and https requests the provider may answer
 * first. Otherwise, GETs to the android_intercept_asset authority come from the www assets and
 * other GETs go through fetchResponse. Other methods are sent only when a body was captured in
 * jsonBody or formParams. Each call picks gmClient when GMWebViewUtils.isGmHost accepts the
 * authority, and gjClient otherwise. Page starts on matching hosts inject a script from the
 * assets, and HTML fetched by GET passes through InterceptionBridge.processHtml.
 */
package cn.zalreria.gmtls;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalreria.gmtls.provider.GMWebViewClientProvider;
import cn.zalreria.gmtls.utils.HTTP_CODE_MESSAGE;
import cn.zalreria.gmtls.utils.IOUtils;
import com.zalreria.fpaas.common.utils.MimeTypeUtil;
import cn.zalreria.gmtls.utils.PersistenceCookieJar;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterceptingWebViewClient extends WebViewClient {
    /**
     * When set, it takes over the callbacks below. Most of them do nothing without it, and only
     * some fall back to WebViewClient.
     */
    public GMWebViewClientProvider provider;
    public final Context context;
    /**
     * Both clients are built in the constructor and shared by every intercepted request. Which one
     * a request uses depends only on its URL authority.
     */
    public OkHttpClient gmClient;
    public OkHttpClient gjClient;
    /**
     * Read only when the clients are built, so a value assigned later reaches them only if
     * initGmClient or initGjClient runs again.
     */
    public String[] trustedCerts;
    /**
     * Captured request bodies, set from outside this class. This class only reads them, and resets
     * both to null once a non-GET request has used them or a string-URL navigation starts.
     */
    public InterceptionBridge.FormProvider formParams = null;
    public InterceptionBridge.PostBodyProvider jsonBody = null;
    public InterceptingWebViewClient(Context context,WebView webview) {
        this.context = context;
        // The bridge receives this client under the JavaScript name interception; pages see the
        // object only when loaded after this call.
        webview.addJavascriptInterface(new InterceptionBridge(InterceptingWebViewClient.this), "interception");
        // An exception from initGjClient propagates out of the constructor, whereas initGmClient
        // catches its own and leaves gmClient null.
        initGmClient();
        initGjClient();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // With a provider, its handler replaces the default one rather than running before it.
        if (hasProvider()) {
            provider.onLoadResource(view, url);
            return;
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (hasProvider()) {
            provider.onPageCommitVisible(view, url);
        }
    }



    @Nullable
    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Without a provider, null lets the WebView load the URL itself.
        if (hasProvider()) {
            return provider.shouldInterceptRequest(view, url);
        }
        return null;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        // A non-null provider response wins; null falls through to the handling below.
        if (hasProvider()) {
            final WebResourceResponse response = provider.shouldInterceptRequest(view, request);
            if (response != null) {
                return response;
            }
        }

        // Stays null on any failure below, and returning null lets the WebView load the resource
        // itself.
        WebResourceResponse response = null;
        String method = request.getMethod();

        String scheme = request.getUrl().getScheme();
        String ip_port = request.getUrl().getAuthority();
        // Other schemes, such as file or data, get null here and are loaded by the WebView.
        if (scheme != null && (scheme.equals("https") || scheme.equals("http"))) {
            if (method.equalsIgnoreCase("get")) {
                // The authority is compared whole, so android_intercept_asset:8080 or any other
                // host is fetched over the network instead.
                if (TextUtils.equals("android_intercept_asset", ip_port)) {
                    try {
                        String url = request.getUrl().toString();
                        URL mURL = new URL(url);
                        String file = mURL.getFile();
                        String assetPath = "www" + file;
                        InputStream inputStream = context.getAssets().open(assetPath);
                        response = new WebResourceResponse(MimeTypeUtil.getMimeType(url, false), "utf-8", inputStream);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else{
                    response = fetchResponse(request);
                }

            } else if (jsonBody != null || formParams != null) { // POST, PUT, DELETE etc
                final AtomicReference<InputStream> streamRef = new AtomicReference<>();
                String url = request.getUrl().toString();
                String authority = request.getUrl().getAuthority();
                Request.Builder requestBuilder = new Request.Builder().url(url);

                for (String headerKey : request.getRequestHeaders().keySet()) {
                    requestBuilder.addHeader(headerKey, request.getRequestHeaders().get(headerKey));
                }
                RequestBody body = null;
                // jsonBody wins when both are set. An empty body is sent as an empty form. Text
                // that parses as a JSON object, such as {"a":1}, goes as application/json.
                // Anything else, such as a=1&b=2 or a JSON array, goes verbatim as
                // form-urlencoded.
                if (jsonBody != null) {
                    String bodyContent = jsonBody.body;
                    if (TextUtils.isEmpty(bodyContent)) {
                        body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), "");
                    } else {
                        try {
                            new JSONObject(bodyContent);
                            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.body);
                        } catch (JSONException e) {
                            body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), jsonBody.body);
                        }
                    }
                } else {
                    JSONArray jsonArray = null;
                    try {
                        // Expects entries like
                        // [{"name":"a","value":"1"},{"name":"b","value":"2"}], which build the
                        // form body a=1&b=2.
                        jsonArray = new JSONArray(formParams.formJson);
                        FormBody.Builder builder = new FormBody.Builder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject o = jsonArray.getJSONObject(i);
                            builder.add(o.getString("name"), o.getString("value"));
                        }
                        body = builder.build();
                    } catch (Exception e) {
                        // fields that are not a JSON array of {name, value}: the WebView sends the request
                        return null;
                    }
                }
                // The method is uppercased for OkHttp, and HEAD is given no body because OkHttp
                // rejects one. no-cache makes OkHttp revalidate rather than answer from its cache.
                Request okRequest = requestBuilder
                        .method(method.toUpperCase(), method.equalsIgnoreCase("head") ? null : body)
                        .cacheControl(new CacheControl.Builder().noCache().build()).build();
                // The captured body goes with this request only.
                jsonBody = null;
                formParams = null;
                // Both fields were cleared before the call runs, so a failed call below still
                // discards the captured body.
                try {
                    // isGmHost receives the authority here, port included, and its answer alone
                    // selects the client.
                    OkHttpClient usedClient = GMWebViewUtils.isGmHost(authority)?gmClient:gjClient;
                    Response okResponse = usedClient.newCall(okRequest).execute();
                    // The anonymous stream below forwards read and close to this buffered body.
                    // The WebView pulls bytes as it needs them, and closing the stream releases
                    // the OkHttp response.
                    streamRef.set(new BufferedInputStream(okResponse.body().byteStream()));
                    // The server's reason phrase is used when present. When it is absent, as with
                    // HTTP/2, which sends none, HTTP_CODE_MESSAGE supplies one from the status
                    // code, since WebResourceResponse requires a non-empty phrase.
                    response = new WebResourceResponse(WebNetWorkEngine.mimeOf(okResponse.body().contentType()), WebNetWorkEngine.charsetOf(okResponse.body().contentType()), okResponse.code(),
                            TextUtils.isEmpty(okResponse.message())?HTTP_CODE_MESSAGE.getMessage(okResponse.code()):okResponse.message(), convertHeaders(okResponse.headers()), new InputStream() {
                        @Override
                        public int read() throws IOException {
                            return streamRef.get().read();
                        }
                        @Override
                        public void close() throws IOException {
                            streamRef.get().close();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Null here, from any failure or skipped branch, leaves the request to the WebView.
            return response;
        }
        return null;
    }


    /**
     * Fetches a GET request with OkHttp and returns it in one of three forms. URLs whose extension
     * maps to a non-HTML type get a streamed response. A server reply of text/html is buffered and
     * possibly rewritten. Anything else is streamed. Any exception gives null, so the WebView
     * loads the URL itself.
     */
    public final WebResourceResponse fetchResponse(final WebResourceRequest request) {
        final AtomicReference<InputStream> streamRef = new AtomicReference<>();
        String fileUrl = request.getUrl().toString();
        String authority = request.getUrl().getAuthority();
        Request.Builder requestBuilder = new Request.Builder().url(fileUrl);

        for (String headerKey : request.getRequestHeaders().keySet()) {
            requestBuilder.addHeader(headerKey, request.getRequestHeaders().get(headerKey));
        }

        Request okRequest = requestBuilder.get().cacheControl(new CacheControl.Builder().noCache().build()).build();
        // The type is guessed from the URL's extension before the response arrives. MimeTypeMap
        // ignores any query or fragment, so /a/app.css?v=2 yields css.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
        final String fileMimeType = MimeTypeUtil.getMimeType(fileExtension, true);

        try {

            OkHttpClient client = GMWebViewUtils.isGmHost(authority)?gmClient:gjClient;
            Response response = client.newCall(okRequest).execute();
            streamRef.set(new BufferedInputStream(response.body().byteStream()));
            // A guessed type that is non-empty and not text/html skips HTML processing. The
            // server's Content-Type is still preferred; the guessed type with utf-8 is used only
            // when the server sends none.
            if (!TextUtils.isEmpty(fileMimeType) && !fileMimeType.equalsIgnoreCase("text/html")) {
                String contentType = response.body().contentType() != null
                        ? WebNetWorkEngine.mimeOf(response.body().contentType()) : fileMimeType;
                String charset = response.body().contentType() != null
                        ? WebNetWorkEngine.charsetOf(response.body().contentType()) : "utf-8";
                return new WebResourceResponse(contentType, charset, response.code(),
                        TextUtils.isEmpty(response.message())?HTTP_CODE_MESSAGE.getMessage(response.code()):response.message(), convertHeaders(response.headers()), new InputStream() {
                    @Override
                    public int read() throws IOException {
                        return streamRef.get().read();
                    }
                    @Override
                    public void close() throws IOException {
                        streamRef.get().close();
                    }
                });
            }

            // Reached when the extension gave no type or gave text/html; from here the server's
            // Content-Type alone decides.
            String contentType = WebNetWorkEngine.mimeOf(response.body().contentType());
            String charset = WebNetWorkEngine.charsetOf(response.body().contentType());

            if (contentType.equals("text/html")) {
                // HTML is read whole into memory so processHtml sees the full page. The buffered
                // stream stored earlier is replaced below and not read.
                byte[] buffer = IOUtils.getBytesFromInputStream(response.body().byteStream());
                String htmlContent = InterceptionBridge.processHtml(buffer);
                // A null result from processHtml means the page is passed on byte for byte. This
                // short constructor gives the WebView no status, reason or headers.
                if (htmlContent == null) {
                    streamRef.set(new ByteArrayInputStream(buffer));
                    return new WebResourceResponse(contentType, charset, new InputStream() {
                        @Override
                        public int read() throws IOException {
                            return streamRef.get().read();
                        }
                    });
                } else {
                    // Rewritten HTML is re-encoded as UTF-8 and labelled utf-8, whatever charset
                    // the server declared, so the label and the bytes agree.
                    streamRef.set(new ByteArrayInputStream(htmlContent.getBytes(StandardCharsets.UTF_8)));
                    return new WebResourceResponse(contentType, "utf-8", response.code(),
                            TextUtils.isEmpty(response.message())?HTTP_CODE_MESSAGE.getMessage(response.code()):response.message(), convertHeaders(response.headers()), new InputStream() {
                        @Override
                        public int read() throws IOException {
                            return streamRef.get().read();
                        }
                    });
                }
            }
            return new WebResourceResponse(contentType, charset, response.code(),
                    TextUtils.isEmpty(response.message())?HTTP_CODE_MESSAGE.getMessage(response.code()):response.message(), convertHeaders(response.headers()), new InputStream() {
                @Override
                public int read() throws IOException {
                    return streamRef.get().read();
                }
                @Override
                public void close() throws IOException {
                    streamRef.get().close();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true once provider is set. Until then, each call asks GMWebViewUtils.getProvider
     * again by class name, so a provider that appears later is picked up at the next callback.
     */
    public final boolean hasProvider() {
        if (provider != null) return true;
        provider = (GMWebViewClientProvider) GMWebViewUtils.getProvider(GMWebViewClientProvider.class.getName());
        return provider != null;
    }

    public final void initGmClient () {
        // Both clients get the same settings apart from SSL_TYPE: each has its own
        // PersistenceCookieJar instance and retries on connection failure. trustedCerts is passed
        // as it stands at call time.
        try {
            gmClient = OkHttpClientBuilder.createBuilder(SSL_TYPE.GMSSL, trustedCerts,null)
                    .cookieJar(new PersistenceCookieJar())
                    .retryOnConnectionFailure(true)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initGjClient () {
        gjClient = OkHttpClientBuilder.createBuilder(SSL_TYPE.GJSSL, trustedCerts,null)
                .cookieJar(new PersistenceCookieJar())
                .retryOnConnectionFailure(true)
                .build();
    }


    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (hasProvider()) {
            provider.onRetryFormResubmission(view, dontResend, resend);
        } else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (hasProvider()) {
            provider.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (hasProvider()) {
            provider.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The provider is told first; the script injection below then runs whether or not a
        // provider exists.
        if (hasProvider()) {
            provider.onPageStarted(view, url, favicon);
        }
        String host = "";
        try {
            URL pageUrl = new URL(url);
            host = pageUrl.getHost();
            if (url.startsWith("file:///android_asset/") || GMWebViewUtils.isGmHost(host)) {
                InputStream input = view.getContext().getAssets().open("www/interceptheader.js");
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte [] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns 0 or -1. The result is then
                // decoded with the default charset and run in the page.
                while((len = input.read(buffer)) > 0){
                    os.write(buffer, 0, len);
                }
                view.evaluateJavascript(os.toString(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (hasProvider()) {
            provider.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (hasProvider()) {
            provider.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (hasProvider()) {
            provider.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (hasProvider()) {
            provider.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
        if (hasProvider()) {
            provider.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (hasProvider()) {
            provider.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (hasProvider()) {
            provider.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (hasProvider()) {
            provider.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (hasProvider()) {
            return provider.shouldOverrideKeyEvent(view, event);
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!hasProvider()) {
            return super.shouldOverrideUrlLoading(view, request);
        }
        return provider.shouldOverrideRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only this String overload clears the captured body, so a navigation reported through it
        // cannot carry an old body into a later request. The WebResourceRequest overload leaves
        // both fields as they are.
        jsonBody = null;
        formParams = null;
        if (!hasProvider()) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return provider.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Flattens OkHttp headers into the single-value map that WebResourceResponse takes.
     * Headers.get returns only the last value of a repeated header, so for other names the earlier
     * values are dropped. Each Set-Cookie value gets its own key from caseVariant, indexed by its
     * position.
     */
    public final Map<String, String> convertHeaders(Headers headers) {
        Map<String, String> map = new HashMap<>();
        for (String key : headers.names()) {
            //处理Cookie
            if(key.equalsIgnoreCase("Set-Cookie")){
                // one entry per cookie: the keys differ only in letter case, which HTTP ignores
                List<String> Set_Cookie_list = headers.values(key);
                for (int i = 0; i < Set_Cookie_list.size(); i++) {
                    map.put(WebNetWorkEngine.caseVariant(key, i), Set_Cookie_list.get(i));
                }
                continue;
            }
            String value = headers.get(key);
            map.put(key, value);
            if (TextUtils.equals("Content-Type", key)) {
                String[] split = value.split(";");
                String mimeType = split[0];
                if (split.length > 1) {
                    if (split[1].startsWith("charset")) {
                        String charset = split[1].split("=")[1];
                    }
                }
            }
        }
        return map;
    }
}
