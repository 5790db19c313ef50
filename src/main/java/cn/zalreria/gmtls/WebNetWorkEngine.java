/*
 * Serves WebView resource requests through OkHttp, fetching hosts that GMWebViewUtils marks as GM
 * with a GMSSL client and other hosts with a GJSSL client. The constructor exposes an
 * InterceptionBridge to page JavaScript as "interception" and builds both clients. GET requests go
 * to interceptRequest or to assets under www; non-GET requests are rebuilt from the body held by
 * postBodyProvider or formProvider. HTML responses pass through InterceptionBridge.processHtml,
 * and each response body is read through an AtomicReference-held stream, which the HTML path swaps
 * for an in-memory copy of the page.
 */
package cn.zalreria.gmtls;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.zalreria.gmtls.utils.HTTP_CODE_MESSAGE;
import cn.zalreria.gmtls.utils.IOUtils;
import com.zalreria.fpaas.common.utils.MimeTypeUtil;
import cn.zalreria.gmtls.utils.PersistenceCookieJar;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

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

public class WebNetWorkEngine {

    /**
     * Client for non-GM hosts; selectClient picks between this and gmClient by host.
     */
    public OkHttpClient jsClient;
    /**
     * Stays null when initGmClient catches a build failure; GET and non-GET requests to GM hosts
     * then throw inside their try blocks and return null.
     */
    public OkHttpClient gmClient;

    /**
     * Supply the body for non-GET requests in handleRequest; postBodyProvider wins when both are
     * set, and with neither set such requests are not intercepted.
     */
    public InterceptionBridge.FormProvider formProvider = null;
    public InterceptionBridge.PostBodyProvider postBodyProvider = null;

    public static class AllowAllHostnameVerifier implements HostnameVerifier {

        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static SSLSocketFactory sslFactory = null;

    static {
        try {
            // 去掉 HTTPS 证书错误警告错误
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            sslFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
    }

    /**
     * JavaScript is enabled before the bridge is added, and both clients get the same trusted
     * certificates; a GM build failure is only logged, while a failure building jsClient
     * propagates out of the constructor.
     */
    public WebNetWorkEngine(android.content.Context context, WebView webview, String[] trustedCerts) {

        InterceptionBridge bridge = new InterceptionBridge(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(bridge, "interception");
        initGmClient(trustedCerts);
        initJsClient(trustedCerts);
    }

    public final WebResourceResponse interceptRequest(android.content.Context context,
                                                      WebResourceRequest request) {

        // Holds the live body stream; the anonymous InputStreams below read through it, so a
        // branch can swap in a byte-array copy of the page.
        AtomicReference<InputStream> responseStream = new AtomicReference<>();

        String url = request.getUrl().toString();
        String host = request.getUrl().getAuthority();
        Request.Builder rb = new Request.Builder().url(url);
        for (String key : request.getRequestHeaders().keySet()) {
            rb.addHeader(key, request.getRequestHeaders().get(key));
        }
        // Always sent as GET with no-cache so OkHttp does not answer from a cache; handleRequest
        // routes only GETs here.
        Request newRequest = rb.get()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .build();

        // The MIME type MimeTypeUtil gives for the URL's extension picks the branch: a non-empty,
        // non-HTML guess streams the body directly, while an empty guess or text/html goes through
        // the Content-Type check below.
        String extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeTypeFromExtension = MimeTypeUtil.getMimeType(extensionFromUrl, true);

        try {
            Response response = selectClient(host).newCall(newRequest).execute();
            responseStream.set(new BufferedInputStream(response.body().byteStream()));

            if (!TextUtils.isEmpty(mimeTypeFromExtension)
                    && !mimeTypeFromExtension.equalsIgnoreCase("text/html")) {

                // The server's Content-Type replaces the extension guess when present; otherwise
                // the guess is used with utf-8.
                String contentType = mimeTypeFromExtension;
                String charset = "utf-8";
                if (response.body().contentType() != null) {
                    contentType = mimeOf(response.body().contentType());
                    charset = charsetOf(response.body().contentType());
                }

                // The reason phrase falls back to HTTP_CODE_MESSAGE when the server sent none, as
                // HTTP/2 responses carry none.
                return new WebResourceResponse(contentType,
                        charset
                        , response.code(),
                        TextUtils.isEmpty(response.message()) ?
                                HTTP_CODE_MESSAGE.getMessage(response.code()) : response.message(),
                        convertHeaders(response.headers()),
                        new InputStream() {
                            // Reads one byte at a time through the reference; close releases the
                            // OkHttp body.
                            @Override
                            public int read() throws IOException {
                                return responseStream.get().read();
                            }
                            @Override
                            public void close() throws IOException {
                                responseStream.get().close();
                            }
                        });
            } else {
                // contentType() is used without a null check here, so a body without Content-Type
                // throws and the method returns null through the catch.
                String contentType = mimeOf(response.body().contentType());
                String charset = charsetOf(response.body().contentType());

                if (contentType.equals("text/html")) {
                    // Reads the whole page into memory for processHtml; from here the reference
                    // points at byte-array streams rather than the network stream.
                    byte[] data = IOUtils.getBytesFromInputStream(response.body().byteStream());
                    String modifiedPage = InterceptionBridge.processHtml(data);

                    // A null result serves the original bytes with the server's charset, but
                    // through the short constructor, so the server's status and headers are not
                    // passed on.
                    if (modifiedPage == null) {
                        responseStream.set(new ByteArrayInputStream(data));
                        return new WebResourceResponse(contentType, charset,
                                new InputStream() {
                                    @Override
                                    public int read() throws IOException {
                                        return responseStream.get().read();
                                    }
                                }
                        );
                    }

                    // The rewritten page is re-encoded as UTF-8, so the charset is reported as
                    // utf-8 whatever the original was.
                    responseStream.set(new ByteArrayInputStream(
                            modifiedPage.getBytes(StandardCharsets.UTF_8)));
                    return new WebResourceResponse(contentType,
                            "utf-8", response.code(),
                            TextUtils.isEmpty(response.message()) ? HTTP_CODE_MESSAGE.getMessage(response.code())
                                    : response.message(), convertHeaders(response.headers()),
                            new InputStream() {
                                @Override
                                public int read() throws IOException {
                                    return responseStream.get().read();
                                }
                            });

                } else {
                    // Non-HTML types found only from Content-Type stream straight from the
                    // network, with close passed through to the body.
                    return new WebResourceResponse(contentType,
                            charset, response.code(),
                            TextUtils.isEmpty(response.message()) ? HTTP_CODE_MESSAGE.getMessage(response.code()) : response.message(),
                            convertHeaders(response.headers()),
                            new InputStream() {
                                @Override
                                public int read() throws IOException {
                                    return responseStream.get().read();
                                }
                                @Override
                                public void close() throws IOException {
                                    responseStream.get().close();
                                }
                            });
                }
            }
        } catch (IOException e) {
            // Any failure is logged and null returned, so the WebView loads the request itself.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public final WebResourceResponse loadAssetResponse(android.content.Context context, String url) {
        try {
        InputStream urlInputData = null;
        URL urlObject = null;

        urlObject = new URL(url);
        String path = urlObject.getFile();

        urlInputData = context.getAssets().open("www" + path);

        return new WebResourceResponse(MimeTypeUtil.getMimeType(url, false), "utf-8", urlInputData);
    } catch (MalformedURLException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
        return null;
}

    /**
     * Fetches the URL with the given client and no copied headers or cache settings, and shapes
     * the reply like interceptRequest's Content-Type branch: HTML goes through processHtml,
     * anything else streams from the network.
     */
    public final WebResourceResponse fetchRemote(android.content.Context context, String url, OkHttpClient client) {

        AtomicReference<InputStream> responseStream = new AtomicReference<>();

        Request request = new Request.Builder().url(url).build();

        Response response;
        try {
            response = client.newCall(request).execute();
            responseStream.set(new BufferedInputStream(response.body().byteStream()));

            String mimeType = null;

            if (TextUtils.isEmpty(mimeType)) {
                // contentType() is not null-checked, so a reply without Content-Type throws a
                // NullPointerException, which the IOException catch below does not handle.
                String contentType = mimeOf(response.body().contentType());
                String charset = charsetOf(response.body().contentType());

                mimeType = contentType;

                if (contentType.equals("text/html")) {

                    byte[] data = IOUtils.getBytesFromInputStream(response.body().byteStream());

                    String modifiedPage = InterceptionBridge.processHtml(data);

                    if (modifiedPage == null) {
                        responseStream.set(new ByteArrayInputStream(data));
                        // As in interceptRequest, an unchanged page goes out without the server's
                        // status and headers.
                        return new WebResourceResponse(mimeType, charset,
                                new InputStream() {
                                    @Override
                                    public int read() throws IOException {
                                        return responseStream.get().read();
                                    }
                                }
                        );
                    }

                    responseStream.set(new ByteArrayInputStream(
                            modifiedPage.getBytes(StandardCharsets.UTF_8)));
                    return new WebResourceResponse(mimeType,
                            "utf-8", response.code(),
                            TextUtils.isEmpty(response.message()) ? HTTP_CODE_MESSAGE.getMessage(response.code())
                                    : response.message(), convertHeaders(response.headers()),
                            new InputStream() {
                                @Override
                                public int read() throws IOException {
                                    return responseStream.get().read();
                                }
                            });
                } else {
                    return new WebResourceResponse(mimeType,
                            charset, response.code(),
                            TextUtils.isEmpty(response.message()) ? HTTP_CODE_MESSAGE.getMessage(response.code())
                                    : response.message(), convertHeaders(response.headers()),
                            new InputStream() {
                                @Override
                                public int read() throws IOException {
                                    return responseStream.get().read();
                                }
                                @Override
                                public void close() throws IOException {
                                    responseStream.get().close();
                                }
                            });
                }

            }

        } catch (IOException e) {
            // Network failures are logged and null returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens a plain URLConnection, so neither OkHttp client, its cookie jar nor processHtml is
     * involved; an empty or null URL returns null at once.
     */
    public final WebResourceResponse fetchUrl(String url) {

        if(TextUtils.isEmpty(url)) {
            return null;

        }

        try {
        URL urlObject = new URL(url);
        String encodingFormat = null;
        String mimeType = null;

        InputStream urlInputData = null;

        if (urlObject.getProtocol().equals("https")) {
            HttpsURLConnection connection = (HttpsURLConnection) urlObject.openConnection();
            urlInputData = connection.getInputStream();

            mimeType = connection.getContentType();
            encodingFormat = connection.getContentEncoding();


        } else {
            HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
            urlInputData = connection.getInputStream();

            mimeType = connection.getContentType();
            encodingFormat = connection.getContentEncoding();
        }

        // Strips parameters: "text/html; charset=gbk" becomes "text/html".
        if (mimeType != null) {
            if (mimeType.contains(";"))
                mimeType = mimeType.split(";")[0].trim();
        }

        // getContentEncoding returns the Content-Encoding header, or null without one, and it is
        // passed as the encoding argument; the stream is left open for the WebView to read.
        return new WebResourceResponse(mimeType, encodingFormat, urlInputData);

    } catch (MalformedURLException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
        return null;
}

    /**
     * Flattens OkHttp headers into the single-valued map WebResourceResponse takes; for names
     * other than Set-Cookie, headers.get keeps only the last value.
     */
    public final Map<String, String> convertHeaders(Headers headers) {
        Map<String, String> map = new HashMap<>();
        for (String key : headers.names()) {
            if (key.equalsIgnoreCase("Set-Cookie")) {
                // one entry per cookie: the keys differ only in letter case, which HTTP ignores
                List<String> cookies = headers.values(key);
                for (int i = 0; i < cookies.size(); i++) {
                    // E.g. three cookies under "Set-Cookie" become "Set-Cookie", "set-Cookie" and
                    // "SEt-Cookie" for n = 0, 1 and 2.
                    map.put(caseVariant(key, i), cookies.get(i));
                }
                continue;
            }
            String value = headers.get(key);
            map.put(key, value);
            if (TextUtils.equals("Content-Type", key)) {
                String[] typeValues = value.split(";");
                String type = typeValues[0];
                if (typeValues.length > 1 && typeValues[1].startsWith("charset")) {
                    String charset = typeValues[1].split("=")[1];
                }
            }
        }
        return map;
    }

    // "text/html; charset=gbk" gives the type "text/html" and the charset "gbk" (utf-8 when none)
    static String mimeOf(MediaType type) {
        return type.type() + "/" + type.subtype();
    }

    static String charsetOf(MediaType type) {
        return type.charset() == null ? "utf-8" : type.charset().name();
    }

    // name with the letters picked by the bits of n in the other case
    static String caseVariant(String name, int n) {
        // The bit counter advances only on letters, so n = 5 (binary 101) on "Set-Cookie" flips
        // the first and third letters, giving "seT-Cookie"; past 32 letters the int shift wraps,
        // so the 33rd letter reuses bit 0.
        char[] chars = name.toCharArray();
        for (int i = 0, bit = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i]) && (n & (1 << bit++)) != 0) {
                chars[i] = Character.isUpperCase(chars[i]) ? Character.toLowerCase(chars[i]) : Character.toUpperCase(chars[i]);
            }
        }
        return new String(chars);
    }

    /**
     * Builds the GM client with a persistent cookie jar and connection retries; a failure is only
     * logged and leaves gmClient unset.
     */
    public final void initGmClient(String[] trustedCerts) {
        try {
            gmClient = OkHttpClientBuilder
                    .createBuilder(SSL_TYPE.GMSSL, trustedCerts, null)
                    .cookieJar(new PersistenceCookieJar())
                    .retryOnConnectionFailure(true)
                    .build();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Callers pass the URL authority, which keeps any port, e.g. "example.com:8443";
     * injectHeaderScript instead passes the bare host to the same test.
     */
    public final OkHttpClient selectClient(String host) {
        if (GMWebViewUtils.isGmHost(host)) {
            return gmClient;
        } else {
            return jsClient;
        }
    }

    /**
     * Same settings as the GM client but a separate PersistenceCookieJar instance; exceptions here
     * are not caught and reach the constructor.
     */
    public final void initJsClient(String[] trustedCerts) {
        jsClient = OkHttpClientBuilder
                .createBuilder(SSL_TYPE.GJSSL, trustedCerts, null)
                .cookieJar(new PersistenceCookieJar())
                .retryOnConnectionFailure(true)
                .build();
    }

    // Resolves a URL from assets, through the GM client or by a plain connection
    public WebResourceResponse resolveUrl(WebView w, String webResourceUrl) {

        WebResourceResponse response = null;

        try {
            URL urlObject = new URL(webResourceUrl);

            String host = urlObject.getAuthority();

            if (TextUtils.equals("android_intercept_asset", host)) {
                response = loadAssetResponse(w.getContext(), webResourceUrl);
            } else if (GMWebViewUtils.isGmHost(host) && TextUtils.equals("https", Uri.parse(webResourceUrl).getScheme())) {
                response = fetchRemote(w.getContext(), webResourceUrl, selectClient(host));
            } else {
                response = fetchUrl(webResourceUrl);
            }

        } catch (MalformedURLException e) {
            // A malformed URL is logged and null returned.
            e.printStackTrace();
        }
        return response;
    }

    public void setPostBodyProvider(InterceptionBridge.PostBodyProvider bodyProvider) {
        this.postBodyProvider = bodyProvider;
    }

    public void setFormProvider(InterceptionBridge.FormProvider formProvider) {
        this.formProvider = formProvider;
    }

    /**
     * Runs www/interceptheader.js from assets in the page for asset-served pages and GM hosts;
     * file URLs have an empty host, so the prefix test is what admits them.
     */
    public void injectHeaderScript(WebView w, String webResourceUrl){
        try {
            URL urlObject = new URL(webResourceUrl);
            String host = urlObject.getHost();
            if(webResourceUrl.startsWith("file:///android_asset/") || GMWebViewUtils.isGmHost(host)) {
                InputStream input = w.getContext().getAssets().open("www/interceptheader.js");
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] tmp = new byte[1024];
                int count;
                // Copies the script in 1 KB chunks until read reports the end.
                while ((count = input.read(tmp)) > 0) {
                    buf.write(tmp, 0, count);
                }
                // toString decodes with the platform default charset, which is UTF-8 on Android.
                String js = buf.toString();
                // evaluateJavascript must be called on the WebView's UI thread, so this method
                // must be called there too.
                w.evaluateJavascript(js, null);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only http and https are handled; other schemes, a null scheme, and non-GET requests with no
     * provider set return null.
     */
    public WebResourceResponse handleRequest(WebView w, WebResourceRequest request) {

        String method = request.getMethod();
        String scheme = request.getUrl().getScheme();
        String host = request.getUrl().getAuthority();
        WebResourceResponse response = null;

        if (scheme == null) return response;

        if (!scheme.equals("https") && !scheme.equals("http")) {
            return response;
        }

        // The method is compared ignoring case; GETs go to assets for the android_intercept_asset
        // host and to interceptRequest otherwise.
        if (method.equalsIgnoreCase("get")) {
            if (TextUtils.equals("android_intercept_asset", host)) {
                response = loadAssetResponse(w.getContext(), request.getUrl().toString());
            } else {
                response = interceptRequest(w.getContext(), request);
            }
        } else if (postBodyProvider != null || formProvider != null) { // POST, PUT, DELETE etc

            AtomicReference<InputStream> responseStream = new AtomicReference<>();

            String url = request.getUrl().toString();
            String hostname = request.getUrl().getAuthority();

            Request.Builder rb = new Request.Builder().url(url);
            for (String key : request.getRequestHeaders().keySet()) {
                rb.addHeader(key, request.getRequestHeaders().get(key));
            }

            RequestBody reqbody = null;
            // E.g. a body of {"a":1} is sent as application/json, while "a=1&b=2" or "[1]" fail
            // the JSONObject test and go as form-encoded text; an empty body becomes an empty
            // form-encoded body.
            if (postBodyProvider != null) {
                String json = postBodyProvider.body;
                if (TextUtils.isEmpty(json)) {
                    reqbody = RequestBody.create(
                            MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                            "");
                } else {
                    try {
                        // Parsed only as a test; the original string is sent unchanged.
                        new JSONObject(json);
                        reqbody = RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"),
                                postBodyProvider.body
                        );
                    } catch (JSONException je) {
                        reqbody = RequestBody.create(
                                MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                                postBodyProvider.body
                        );
                    }
                }
            } else {
                try {
                    // formJson must be an array like [{"name":"q","value":"x"}]; each entry
                    // becomes one form field, in order.
                    JSONArray items = new JSONArray(formProvider.formJson);
                    FormBody.Builder fbb = new FormBody.Builder();
                    for (int i = 0; i < items.length(); ++i) {
                        JSONObject jsonObject = items.getJSONObject(i);
                        fbb.add(jsonObject.getString("name"),
                                jsonObject.getString("value"));
                    }
                    reqbody = fbb.build();
                } catch (Exception ex) {
                    // fields that are not a JSON array of {name, value}: the WebView sends the request
                    return null;
                }
            }
            // HEAD gets a null body because OkHttp rejects a body for it; other methods such as
            // POST, PUT and DELETE send the body built above.
            Request newRequest = rb.method(method.toUpperCase(), method.equalsIgnoreCase("head") ? null : reqbody)
                    .cacheControl(new CacheControl.Builder().noCache().build())
                    .build();

            try {
                // Uses the same host-based client choice as GETs, copies the status, reason and
                // headers, and hands the body stream to PostResponseStream with this engine.
                Response res = selectClient(hostname).newCall(newRequest).execute();
                responseStream.set(new BufferedInputStream(res.body().byteStream()));
                response = new WebResourceResponse(mimeOf(res.body().contentType()),
                        charsetOf(res.body().contentType()), res.code(),
                        TextUtils.isEmpty(res.message()) ? HTTP_CODE_MESSAGE.getMessage(res.code()) : res.message(),
                        convertHeaders(res.headers()), new PostResponseStream(this, responseStream));
            } catch (IOException e) {
                // Failures leave response null, so null is returned.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Like resolveUrl but without the fetchUrl fallback: URLs that are neither assets nor https on
     * a GM host return null.
     */
    public WebResourceResponse interceptUrl(WebView w, String webResourceUrl) {
        WebResourceResponse response = null;
        try {
            URL urlObject = new URL(webResourceUrl);
            String host = urlObject.getAuthority();

            if (TextUtils.equals("android_intercept_asset", host)) {
                response = loadAssetResponse(w.getContext(), webResourceUrl);
            } else if (GMWebViewUtils.isGmHost(host) && TextUtils.equals("https", Uri.parse(webResourceUrl).getScheme())) {
                response = fetchRemote(w.getContext(), webResourceUrl, selectClient(host));
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return response;
    }

}
