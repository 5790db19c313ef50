/*
 * Robolectric tests that drive WebNetWorkEngine.handleRequest and
 * InterceptingWebViewClient.shouldInterceptRequest with hand-built WebResourceRequest objects. The
 * requests go against a plain HTTP StubServer and a shared HTTPS listener. Each test gets a fresh
 * WebView and engine from setUp, and fetches the InterceptionBridge registered on that view under
 * "interception". Tests call the bridge's customAjax or customSubmit before the matching request,
 * as page script would, because a request handed over by the WebView carries no body. The checks
 * cover served pages, posts and assets, cookie carry-over, method and form handling, connection
 * release, and the client's answers to SSL errors and form resubmission.
 */
package cn.zalreria.gmtls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.zalreria.gmtls.jsse.provider.GMJSSE;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ConnectionPool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import stub.server.HttpsListener;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebNetWorkEngineTest {

    private WebView view;
    private WebNetWorkEngine engine;
    /**
     * Fetched from the view's shadow after the engine is built. Calling it records a body or form
     * fields that the next intercepted request then sends.
     */
    private InterceptionBridge bridge;
    /**
     * Its certificatePem() is the one extra certificate the engine is built with, so HTTPS
     * requests to it can succeed.
     */
    private HttpsListener https;

    @Before
    public void setUp() throws Exception {
        https = HttpsListener.shared();
        view = new WebView(RuntimeEnvironment.getApplication());
        engine = new WebNetWorkEngine(view.getContext(), view, new String[]{https.certificatePem()});
        // Read after the engine is constructed, because the interface is looked up on the view the
        // engine was given.
        bridge = (InterceptionBridge) shadowOf(view).getJavascriptInterface("interception");
    }

    @Test
    public void fetchesPagePostAndAssetOverHttpAndHttps() throws Exception {
        assertTrue(GMJSSE.isProviderSupported());
        // 127.0.0.1 is a GM host (gmtls_gm_hosts): the GM client; localhost: the platform's TLS
        for (String base : new String[]{StubServer.shared().url(""), https.url("127.0.0.1", ""), https.url("localhost", "")}) {
            WebResourceResponse page = engine.handleRequest(view, request("GET", base + "web/index.html"));
            assertEquals(200, page.getStatusCode());
            assertEquals("OK", page.getReasonPhrase());
            assertEquals("text/html", page.getMimeType());
            String html = read(page);
            // The served page has the bridge's script tag inserted directly after the doctype and
            // before <html>, so the page script can reach the bridge before anything else runs.
            assertTrue(html, html.startsWith("<!DOCTYPE html>" + InterceptionBridge.SCRIPT_TAG + "\n<html>"));
            assertTrue(html.contains("value=\"页面\""));

            // The body is captured first; the POST issued next has no body of its own (see
            // request()), so the engine must send this captured JSON.
            bridge.customAjax("{\"who\":\"页面\"}");
            WebResourceResponse post = engine.handleRequest(view, request("POST", base + "webapi/stub/echo"));
            assertEquals(200, post.getStatusCode());
            assertEquals("application/json", post.getMimeType());
            assertEquals("UTF-8", post.getEncoding());
            JSONObject echo = new JSONObject(read(post));
            assertEquals("POST", echo.getString("method"));
            assertEquals("{\"who\":\"页面\"}", echo.getString("body"));
            assertNull(engine.postBodyProvider); // used up when the page read the answer
        }
        String script;
        // The expected asset text is read straight from the app's assets, to compare with what the
        // engine serves.
        try (InputStream in = view.getContext().getAssets().open("www/interceptheader.js")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String scheme : new String[]{"http", "https"}) {
            // The host android_intercept_asset is answered from the assets folder www/ for both
            // schemes, not from the network.
            WebResourceResponse asset = engine.handleRequest(view, request("GET", scheme + "://android_intercept_asset/interceptheader.js"));
            // Only the suffix is checked, so either a text/ or application/ javascript type
            // passes.
            assertTrue(asset.getMimeType(), asset.getMimeType().endsWith("javascript"));
            assertEquals(script, read(asset));
        }
    }

    @Test
    public void cookiesOfAResponseGoWithTheNextRequestsReplacingOldValues() throws Exception {
        // The GM host is not used here: plain HTTP and the platform's TLS on localhost.
        for (String base : new String[]{StubServer.shared().url(""), https.url("localhost", "")}) {
            WebResourceResponse first = engine.handleRequest(view, request("GET", base + "web/index.html"));
            Set<String> setCookies = new HashSet<>();
            // Keys are compared ignoring case, and the values are gathered into a set, so both
            // cookies count in any order.
            for (Map.Entry<String, String> header : first.getResponseHeaders().entrySet()) {
                if (header.getKey().equalsIgnoreCase("Set-Cookie")) {
                    setCookies.add(header.getValue());
                }
            }
            assertEquals(new HashSet<>(java.util.Arrays.asList("visits=1; Path=/", "page=index.html; Path=/")), setCookies);
            read(first);
            // The second load makes the server answer visits=2, which must replace visits=1 in the
            // cookie jar rather than sit beside it.
            read(engine.handleRequest(view, request("GET", base + "web/index.html")));

            bridge.customAjax("");
            JSONObject echo = new JSONObject(read(engine.handleRequest(view, request("POST", base + "webapi/stub/echo"))));
            // Only the newest visits value is sent, and page, which was set once, is kept.
            assertEquals("visits=2; page=index.html", echo.getJSONObject("headers").getString("Cookie"));
        }
    }

    @Test
    public void otherMethodsKeepMethodAndFormAndAnUncapturedPostIsLeftToTheWebView() throws Exception {
        String url = StubServer.shared().url("webapi/stub/echo");
        // customSubmit takes a JSON array of name/value objects. The PUT sends them form-encoded
        // in array order, with non-ASCII values percent-escaped as UTF-8.
        bridge.customSubmit("[{\"name\":\"who\",\"value\":\"页面\"},{\"name\":\"n\",\"value\":\"1\"}]");
        JSONObject echo = new JSONObject(read(engine.handleRequest(view, request("PUT", url))));
        assertEquals("PUT", echo.getString("method"));
        assertEquals("who=%E9%A1%B5%E9%9D%A2&n=1", echo.getString("body"));

        // With nothing captured, the engine returns null so the WebView performs the POST itself.
        assertNull(engine.handleRequest(view, request("POST", url)));
        // so is one whose captured fields are not JSON
        bridge.customSubmit("who=1");
        assertNull(engine.handleRequest(view, request("POST", url)));
        // The client is built here on its own, and its formParams is set directly to a non-JSON
        // string.
        InterceptingWebViewClient client = new InterceptingWebViewClient(view.getContext(), view);
        client.formParams = new InterceptionBridge.FormProvider("who=1");
        assertNull(client.shouldInterceptRequest(view, request("POST", url)));
        // a body the client sent is not sent again with a later, uncaptured request
        client.jsonBody = new InterceptionBridge.PostBodyProvider("who=1");
        // The first POST consumes jsonBody, so the identical request after it gets null.
        read(client.shouldInterceptRequest(view, request("POST", url)));
        assertNull(client.shouldInterceptRequest(view, request("POST", url)));
    }

    @Test
    public void closingAnUnreadResponseReleasesItsConnection() throws Exception {
        String url = StubServer.shared().url("files/rpc/sample.txt");
        // The body is closed without being read.
        engine.handleRequest(view, request("GET", url)).getData().close();
        // selectClient picks the OkHttp client by authority. If every pooled connection is idle,
        // closing the body returned its connection to the pool.
        ConnectionPool pool = engine.selectClient(Uri.parse(url).getAuthority()).connectionPool();
        assertEquals(pool.idleConnectionCount(), pool.connectionCount());
    }

    @Test
    public void interceptingClientWithoutProviderAnswersHandlers() {
        InterceptingWebViewClient client = new InterceptingWebViewClient(view.getContext(), view);
        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        // With no error object given, the handler is still cancelled rather than left waiting.
        client.onReceivedSslError(view, ssl, null);
        assertTrue(shadowOf(ssl).wasCancelCalled());

        Handler handler = new Handler(Looper.getMainLooper());
        // The first message is the one that declines resubmission. Finding what=1 queued shows
        // that message was sent, not the second.
        client.onFormResubmission(view, handler.obtainMessage(1), handler.obtainMessage(2));
        assertTrue(handler.hasMessages(1));
    }

    /**
     * Reads the whole body as UTF-8 and closes the stream, which also ends the exchange behind the
     * response.
     */
    private static String read(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // a request as a WebView hands it to shouldInterceptRequest (no body)
    private static WebResourceRequest request(String method, String url) {
        // The same headers are sent for every request, as a WebView would. No body can be
        // attached, since WebResourceRequest has no body accessor.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 Chrome/120.0 Mobile Safari/537.36");
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return headers; }
        };
    }
}
