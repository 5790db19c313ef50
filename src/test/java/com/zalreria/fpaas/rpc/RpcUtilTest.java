/*
 * Drives the RPC client end to end against a local stub HTTP server under Robolectric. setUp
 * configures the client as the app does, points the static gateway base URL at the server, and
 * adds interceptors that log each call. Each test starts a request or download whose callbacks
 * fill atomic references. It then polls those references while draining the main looper and checks
 * the server's JSON echo, the net and ret codes, and the order of interceptor calls. The log and
 * references are instance fields and JUnit makes a new instance per test, but the gateway URL is
 * static, so setUp rewrites it every time.
 */
package com.zalreria.fpaas.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.dalnovex.ehome.base.HttpInterceptor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.rpc.callback.Callback;
import com.zalreria.fpaas.rpc.callback.ProgressCallback;
import com.zalreria.fpaas.rpc.cookie.PersistentCookieJar;
import com.zalreria.fpaas.rpc.cookie.cache.SetCookieCache;
import com.zalreria.fpaas.rpc.cookie.persistence.SharedPrefsCookiePersistor;
import com.zalreria.fpaas.rpc.ssl.SslCheckUtil;
import cn.zalreria.gmtls.WebNetWorkEngine;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import okhttp3.HttpUrl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stub.server.HttpsListener;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RpcUtilTest {
  /**
   * Holds every interceptor call in order, as "request", "result <netCode>" or "exception
   * <retDetail>". Tests compare the whole list, so it also fixes how many calls happened.
   */
  private final List<String> intercepted = new ArrayList<>();
  /**
   * success and failure hold the last HttpInfo given to the callback; await stops at the first
   * non-null value, so a caller must reset one to null before reusing it.
   */
  private final AtomicReference<HttpInfo> success = new AtomicReference<>();
  private final AtomicReference<HttpInfo> failure = new AtomicReference<>();
  private final Callback callback = new Callback() {
    @Override public void onSuccess(HttpInfo info) { success.set(info); }
    @Override public void onFailure(HttpInfo info) { failure.set(info); }
  };
  private StubServer server;

  /** As MainApplication.rpcInit builds it, then interceptors that record what they see. */
  @Before
  public void rpcInit() throws Exception {
    server = StubServer.shared();
    // Operation types are appended to this base, so "stub/echo" arrives at path /webapi/stub/echo;
    // the failure test overwrites it to reach a closed port.
    EnvBuildConfig.APP_HEADER_API_GATEWAY = server.url("webapi/");
    Application app = RuntimeEnvironment.getApplication();
    // The three logging interceptors are registered after the app's HttpInterceptor ones. The
    // cookie jar persists to shared preferences, which the cookie test reopens with a fresh jar.
    RpcUtil.init(app)
        .setConnectTimeout(30).setWriteTimeout(30).setReadTimeout(30)
        .setMaxCacheSize(10 * 1024 * 1024).setCacheType(1).setHttpLogTAG("RpcLog")
        .setIsGzip(false).setShowHttpLog(true).setShowLifecycleLog(false)
        .setRetryOnConnectionFailure(false)
        .setCachedDir(new File(app.getCacheDir().getPath() + "/rpc_cache"))
        .setDownloadFileDir(app.getFilesDir().getPath() + "/rpc_down")
        .setResponseEncoding("UTF-8").setRequestEncoding("UTF-8")
        .addRequestInterceptors(HttpInterceptor.RequestInterceptor)
        .addResultInterceptor(HttpInterceptor.ResultInterceptor)
        .addExceptionInterceptor(HttpInterceptor.ExceptionInterceptor)
        .setCookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(app)))
        .addRequestInterceptors(info -> { intercepted.add("request"); return info; })
        .addResultInterceptor(info -> { intercepted.add("result " + info.getNetCode()); return info; })
        .addExceptionInterceptor(info -> { intercepted.add("exception " + info.getRetDetail()); return info; })
        .build();
  }

  /**
   * Callbacks posted to the main looper run only inside idle(), so each pass drains it and then
   * sleeps 10 ms. After 1000 passes (about ten seconds) it returns whatever is set, which may be
   * null, and the caller's assertion reports that.
   */
  private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
    for (int i = 0; i < 1000 && ref.get() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return ref.get();
  }

  /**
   * Net code 1 marks success here; the failure's detail goes into the assertion message so a
   * failed run shows why. The echo is the parsed retDetail.
   */
  private JsonObject call(HttpInfo info) throws InterruptedException {
    success.set(null);
    RpcUtil.getDefault().doAsync(info, callback);
    HttpInfo result = await(success);
    assertNotNull("no success, failure: " + (failure.get() == null ? null : failure.get().getRetDetail()), result);
    assertEquals(1, result.getNetCode());
    return JsonParser.parseString(result.getRetDetail()).getAsJsonObject();
  }

  @Test
  public void sendsTheOperationToTheGatewayAndAnswersWithTheServersJson() throws Exception {
    // The query string in the operation type ends up in "query" while "path" omits it.
    // Default-type params arrive as a POST in "params".
    JsonObject echo = call(HttpInfo.Builder().setOperationType("stub/echo?version=1.0.0")
        .addHead("Accept-Language", "zh_CN").addParam("channel", "PMBS").addParam("entity", "plhd").build());
    assertEquals("POST", echo.get("method").getAsString());
    assertEquals("/webapi/stub/echo", echo.get("path").getAsString());
    assertEquals("1.0.0", echo.getAsJsonObject("query").get("version").getAsString());
    assertEquals("plhd", echo.getAsJsonObject("params").get("entity").getAsString());
    assertEquals("zh_CN", echo.getAsJsonObject("headers").get("Accept-language").getAsString());
    // Channel-id comes from the "channel" param, not from any header the test sets.
    assertEquals("PMBS", echo.getAsJsonObject("headers").get("Channel-id").getAsString()); // HttpInterceptor
    // Exactly one request pass and one result pass with net code 1; no exception interceptor runs
    // on success.
    assertEquals(List.of("request", "result 1"), intercepted);
  }

  @Test
  public void sendsAJsonBodyOrAGetQuery() throws Exception {
    // Request type 1 with addParamJson sends the raw string as an application/json body. Request
    // type 2 below sends a GET with params in the query.
    JsonObject echo = call(HttpInfo.Builder().setOperationType("stub/echo").setRequestType(1)
        .addParamJson("{\"resourceType\":\"THEME\"}").build());
    assertEquals("{\"resourceType\":\"THEME\"}", echo.get("body").getAsString());
    assertTrue(echo.getAsJsonObject("headers").get("Content-type").getAsString().startsWith("application/json"));

    echo = call(HttpInfo.Builder().setOperationType("stub/echo").setRequestType(2).addParam("PlatId", "ANDROID").build());
    assertEquals("GET", echo.get("method").getAsString());
    assertEquals("ANDROID", echo.getAsJsonObject("query").get("PlatId").getAsString());
  }

  @Test
  public void aCookieTheServerSetsComesBackAndOutlivesTheJar() throws Exception {
    // The stub answers stub/cookie/set with a Set-Cookie built from name, value and maxAge
    // (seconds). The next echo proves the jar sends it back.
    call(HttpInfo.Builder().setOperationType("stub/cookie/set").addParam("name", "JSESSIONID")
        .addParam("value", "s42").addParam("maxAge", "600").build());
    JsonObject echo = call(HttpInfo.Builder().setOperationType("stub/echo").build());
    assertEquals("s42", echo.getAsJsonObject("cookies").get("JSESSIONID").getAsString());

    Application app = RuntimeEnvironment.getApplication();
    // A new jar with an empty in-memory cache and the same shared-preferences persistor still
    // yields the cookie, so it was written to disk. split(";")[0] keeps only name=value and drops
    // the attributes.
    PersistentCookieJar restarted = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(app));
    assertEquals("JSESSIONID=s42", restarted.loadForRequest(HttpUrl.get(server.url("webapi/x"))).get(0).toString().split(";")[0]);

    // maxAge 0 expires the cookie, and the following request carries no cookies at all.
    call(HttpInfo.Builder().setOperationType("stub/cookie/set").addParam("name", "JSESSIONID")
        .addParam("value", "gone").addParam("maxAge", "0").build());
    echo = call(HttpInfo.Builder().setOperationType("stub/echo").build());
    assertTrue(echo.getAsJsonObject("cookies").entrySet().isEmpty());
  }

  @Test
  public void aDownloadLandsInTheGivenFolder() throws Exception {
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fpaasdownloadapp");
    AtomicReference<HttpInfo> done = new AtomicReference<>();
    AtomicBoolean progressDone = new AtomicBoolean();
    // Both callbacks run on the main looper, so await drives them. Because progressDone is
    // overwritten on every call, it ends true only if the final report is the last one at 100
    // percent.
    ProgressCallback progress = new ProgressCallback() {
      @Override public void onResponseMain(String filePath, HttpInfo info) { done.set(info); }
      @Override public void onProgressMain(int percent, long written, long total, boolean last) { progressDone.set(last && percent == 100); }
    };
    HttpInfo info = HttpInfo.Builder().addDownloadFile(server.url("files/rpc/sample.txt"), dir + File.separator, "sample.zip", progress).build();
    // A separate named client with a 120 s read timeout does this download, not the default one.
    RpcUtil.Builder().setReadTimeout(120).build("sample").doDownloadFileAsync(info);

    assertEquals(1, await(done).getNetCode());
    File saved = new File(info.getDownloadFiles().get(0).getSaveFileDir() + info.getDownloadFiles().get(0).getSaveFileName());
    assertEquals(new File(dir, "sample.zip"), saved);
    // The expected content is the stub server's source file, read relative to the working
    // directory. The .zip name is only the save name given.
    assertEquals(Files.readString(new File("stubs/server/data/files/rpc/sample.txt").toPath()), Files.readString(saved.toPath()));
    assertTrue(progressDone.get());

    // no folder given, with RPC as RpcApplication sets it up: its download folder, in the app's files
    ReflectionHelpers.setStaticField(RpcUtil.class, "defaultConfig", null);
    ReflectionHelpers.setStaticField(RpcApplication.class, "application", null);
    // done is reset so that await waits for this second download rather than returning the first
    // one's result.
    done.set(null);
    info = HttpInfo.Builder().addDownloadFile(server.url("files/rpc/sample.txt"), null, "sample.zip", progress).build();
    RpcUtil.getDefault().doDownloadFileAsync(info);
    assertEquals(1, await(done).getNetCode());
    assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rpc_down/sample.zip").isFile());
  }

  @Test
  public void aFailingRequestReachesTheExceptionInterceptors() throws Exception {
    // For an unknown operation the stub answers 404. The net code carries the HTTP status and the
    // ret code is NO_RESULT, and the call goes to onFailure.
    RpcUtil.getDefault().doAsync(HttpInfo.Builder().setOperationType("no/such/operation").build(), callback);
    HttpInfo info = await(failure);
    assertEquals(404, info.getNetCode());
    assertEquals(HttpInfo.NO_RESULT, info.getRetCode());

    // Binding to port 0 takes a free port, and closing it leaves nothing listening, so the connect
    // below is refused and raises ConnectException.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    EnvBuildConfig.APP_HEADER_API_GATEWAY = "http://127.0.0.1:" + closedPort + "/webapi/";
    failure.set(null);
    RpcUtil.getDefault().doAsync(HttpInfo.Builder().setOperationType("stub/echo").build(), callback);
    info = await(failure);
    assertEquals(HttpInfo.CHECK_NET, info.getRetCode());
    // The detail is a fixed network-check message followed by the exception's class; the assertion
    // prints the actual text when it differs.
    assertTrue(info.getRetDetail(), info.getRetDetail().startsWith("请检查网络连接是否正常[0]：java.net.ConnectException"));
    // For each failed call the request interceptor runs and then the exception interceptor once
    // with the final detail; the result interceptor never runs.
    assertEquals(List.of("request", "exception no operation at /webapi/no/such/operation", "request",
        "exception " + info.getRetDetail()), intercepted);
    // Neither failure reached onSuccess; this instance's success reference starts null.
    assertEquals(null, success.get());
  }

  // true only for a certificate failure: the stand-in's certificate is self-signed
  @Test
  public void sslCheckAnswersEveryCheck() throws Exception {
    String url = HttpsListener.shared().url("127.0.0.1", "web/index.html");
    assertEquals(false, sslCheck(url, WebNetWorkEngine.sslFactory));
    assertEquals(true, sslCheck(url, HttpsURLConnection.getDefaultSSLSocketFactory()));
    // Each connection is accepted and closed at once, so the handshake ends with no certificate
    // and the check answers false. The thread is needed because accept blocks.
    try (ServerSocket closing = new ServerSocket(0)) {
      new Thread(() -> { try { closing.accept().close(); } catch (Exception ignored) { } }).start();
      assertEquals(false, sslCheck("https://127.0.0.1:" + closing.getLocalPort() + "/", HttpsURLConnection.getDefaultSSLSocketFactory()));
    }
  }

  /**
   * Turns checkSSL's callback into a return value through await; the result is null if no answer
   * comes within await's limit.
   */
  private static Boolean sslCheck(String url, SSLSocketFactory factory) throws InterruptedException {
    AtomicReference<Boolean> result = new AtomicReference<>();
    SslCheckUtil.getInstance().checkSSL(url, factory, result::set);
    return await(result);
  }
}
