/*
 * Robolectric tests that start the analysis SDK through MonitorManager with a MonitorConfig
 * pointed at StubServer's upload path. They drive activities, clicks, crashes, custom events and
 * web page calls, then check the events the server received and the rows left in the SDK's SQLite
 * tables. setUp resets the SDK's singletons with SdkReset and stores in seen how many events the
 * server already holds, so await only matches events uploaded during the current test. uploaded
 * reads the server's whole event list from MonitorUploadOperation.PATH, and column joins a query's
 * first column with commas.
 */
package com.zalreria.fpaas.analyse.sdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalreria.fpaas.analyse.SdkReset;
import com.zalreria.fpaas.analyse.core.constant.Constants;
import com.zalreria.fpaas.analyse.core.http.HttpURLConnectionUtil;
import com.zalreria.fpaas.analyse.core.util.Properties;
import com.zalreria.fpaas.analyse.sdk.db.service.AppBackgroundService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPerformanceService;
import com.zalreria.fpaas.analyse.sdk.db.sqlite.StatisticsSQLiteHelper;
import com.zalreria.fpaas.analyse.sdk.h5.AppWebViewInterface;
import com.zalreria.fpaas.analyse.sdk.h5.H5Util;
import com.zalreria.fpaas.analyse.sdk.model.AppBackgroundEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppPerformanceEntity;
import com.zalreria.fpaas.analyse.sdk.net.UploadUtil;
import com.zalreria.fpaas.analyse.sdk.strategy.UploadStrategy;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.MonitorUploadOperation;
import stub.server.StubServer;

/** The monitor SDK started as MainApplication and the splash start it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {

    /**
     * Empty activity that is the page left behind when SecondActivity opens.
     */
    public static class FirstActivity extends Activity {
    }

    /**
     * Shows one button with id 1 and text Pay whose listener counts clicks, so a click can be
     * checked both in the activity and in the uploaded $AppClick event.
     */
    public static class SecondActivity extends Activity {
        int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Button button = new Button(this);
            button.setId(1);
            button.setText("Pay");
            button.setOnClickListener(v -> clicks++);
            setContentView(button);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * The server is shared across tests, so events before this index belong to earlier tests and
     * are skipped.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset(app);
        server = StubServer.shared();
        seen = uploaded().size();
    }

    private void startMonitor(String serverUrl, int batchCount) {
        startMonitor(serverUrl, batchCount, false);
    }

    /**
     * Debug, auto tracking and session statistics are on and the upload strategy is LOCAL; the
     * batch count and the GM TLS flag come from the caller.
     */
    private void startMonitor(String serverUrl, int batchCount, boolean gmssl) {
        MonitorConfig config = new MonitorConfig.Builder(app)
                .serverUrl(serverUrl)
                .debugEnable(true)
                .enableAutoTrack(true)
                .setBatchCount(batchCount)
                .enableSessionStatistics(true)
                .isGmssl(gmssl)
                .setUploadStrategy(UploadStrategy.LOCAL).build();
        MonitorManager.getInstance().initConfig(config).monitor();
    }

    @Test
    public void recordsTheSessionAndSendsItToTheServer() throws Exception {
        startMonitor(server.url("api/v1/fpaas/loggw/upload"), 10);
        // First pauses, second is set up, first stops, then second pauses and stops and later
        // restarts and resumes, which takes the app to the background and back.
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        first.pause();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        first.stop();
        second.pause().stop();
        second.restart().resume();
        assertTrue(second.get().findViewById(1).performClick());
        assertEquals(1, second.get().clicks);
        // The exception is thrown uncaught on a thread of its own; join makes sure it has been
        // thrown before the next steps run.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        MonitorManager.getInstance().setLoginId("demouser");
        MonitorManager.getInstance().trackCustomEvent(app, "pay", "order", new Properties().put("amount", 12));
        // the next launch uploads the crash
        startMonitor(server.url("api/v1/fpaas/loggw/upload"), 10);

        assertTrue(await("$AppStart").getAsJsonObject("lib").has("$lib_version"));
        assertEquals(FirstActivity.class.getName(), props(await("$AppPageLeave")).get("$pre_screen_name").getAsString());
        assertTrue(props(await("$AppEnd")).has("event_duration"));
        JsonObject click = await("$AppClick");
        assertEquals("Pay", props(click).get("$element_content").getAsString());
        assertEquals(SecondActivity.class.getName(), props(click).get("$screen_name").getAsString());
        JsonObject custom = await("$UserBehavior");
        assertEquals(12, props(custom).get("amount").getAsInt());
        assertEquals("demouser", custom.getAsJsonObject("identities").get("$identity_login_id").getAsString());
        assertEquals(Constants.appId, custom.get("received_app_id").getAsString());
        JsonObject crashEvent = await("$AppCrash");
        assertEquals("e", crashEvent.get("type").getAsString());
        assertTrue(props(crashEvent).get("$exception_stack").getAsString().contains("boom"));

        assertTrue(props(click).get("$is_first_day").getAsBoolean());
        // Three app_start_end rows are expected; each column is read in id order.
        assertEquals("2,1,2", column("SELECT resume_from_background FROM app_start_end ORDER BY id"));
        assertEquals("1,0,2", column("SELECT app_launch_count FROM app_start_end ORDER BY id"));
        assertEquals(FirstActivity.class.getName(), column("SELECT pre_screen_name FROM app_page_statistics"));
        assertEquals("1", column("SELECT count(*) FROM app_run_background"));
        assertEquals("Pay", column("SELECT element_content FROM app_auto_click"));
        assertEquals("{\"amount\":12}", column("SELECT params FROM app_customize_event"));
        // The crash row is marked uploaded in the background after the second launch, so this
        // polls for about five seconds before the final check.
        for (int i = 0; i < 50 && !"1".equals(column("SELECT is_upload FROM app_crash")); i++) Thread.sleep(100);
        assertEquals("1", column("SELECT is_upload FROM app_crash"));
    }

    @Test
    public void rowsOfFailedBatchesGoWithTheNextOne() throws Exception {
        // batches go through the GM TLS client when isGmssl is set
        String down = "http://127.0.0.1:1/api/v1/fpaas/loggw/upload";
        // Two launches go to the URL whose uploads fail; each waits for uploadIng to clear so the
        // next launch does not start while a batch is still running.
        for (int launch = 0; launch < 2; launch++) {
            startMonitor(down, 1, true);
            for (int i = 0; i < 50 && UploadUtil.uploadIng; i++) Thread.sleep(100);
            assertFalse(UploadUtil.uploadIng);
        }
        startMonitor(server.url("api/v1/fpaas/loggw/upload"), 1, true);
        // launches 1 and 2 failed to upload: both go in the third launch's batch
        List<Integer> ids = new ArrayList<>();
        // ids is rebuilt from the new uploads on each pass, collecting the _track_id of every
        // $AppStart, until both 1 and 2 are present or about five seconds pass.
        for (int i = 0; i < 50 && !ids.containsAll(Arrays.asList(1, 2)); i++) {
            Thread.sleep(100);
            ids.clear();
            List<JsonObject> all = uploaded();
            for (JsonObject event : all.subList(seen, all.size())) {
                if ("$AppStart".equals(event.get("event").getAsString())) ids.add(event.get("_track_id").getAsInt());
            }
        }
        assertTrue(ids.toString(), ids.containsAll(Arrays.asList(1, 2)));
    }

    @Test
    public void aNamedBatchSendsTheBackgroundAndNotRespondingRowsItMarks() throws Exception {
        startMonitor(server.url("api/v1/fpaas/loggw/upload"), 1);
        // Waits for the launch's own upload to finish before the rows below are saved.
        for (int i = 0; i < 50 && UploadUtil.uploadIng; i++) Thread.sleep(100);
        AppBackgroundEntity row = new AppBackgroundEntity();
        // Both rows are saved with is_upload 2 and the performance row with nrType 1; after the
        // batch, the performance row's is_upload must read 1.
        row.setIsUpload(2);
        AppBackgroundService.getInstance(app).save(row);
        AppPerformanceEntity notResponding = new AppPerformanceEntity();
        notResponding.setIsUpload(2);
        notResponding.setNrType(1);
        AppPerformanceService.getInstance(app).save(notResponding);
        // batchEvent names the events that go with the batch, so sending $AppStart must also
        // upload $AppEnd and $AppNotResponse.
        Constants.batchEvent = "[AppStart, AppEnd, AppNotResponse]";
        UploadUtil.sendData("$AppStart", "track", 0, new HashMap<>());
        await("$AppEnd");
        await("$AppNotResponse");
        for (int i = 0; i < 50 && !"1".equals(column("SELECT is_upload FROM app_performance")); i++) Thread.sleep(100);
        assertEquals("1", column("SELECT is_upload FROM app_performance"));
    }

    @Test
    public void debugModeFollowsTheBuildAndCustomEventsWaitForIt() {
        MonitorConfig.Builder builder = new MonitorConfig.Builder(app).serverUrl(server.url("api/v1/fpaas/loggw/upload"));
        // debugEnable is not set on the builder, so it follows the application's FLAG_DEBUGGABLE:
        // false at first, true once the flag is set.
        assertFalse(builder.build().debugEnable);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(builder.build().debugEnable);
        // The SDK is then started with debug set off explicitly and a custom event is tracked;
        // nothing is asserted, so the test only fails if these calls throw.
        MonitorManager.getInstance().initConfig(builder.debugEnable(false).build()).monitor();
        MonitorManager.getInstance().trackCustomEvent(app, "pay", "order", new Properties());
    }

    @Test
    public void aGzippedPostIsReadAndItsAnswerUnzipped() throws Exception {
        startMonitor(server.url("api/v1/fpaas/loggw/upload"), 10);
        CompletableFuture<String> answer = new CompletableFuture<>();
        JSONArray events = new JSONArray().put(new JSONObject().put("event", "$Zipped"));
        // The request is posted gzipped; the answer must reach the callback unzipped and contain
        // 000000 within ten seconds, and the server must have read the event.
        HttpURLConnectionUtil.requestPost(server.url("api/v1/fpaas/loggw/upload"), events, null, answer::complete, false, true);
        assertTrue(answer.get(10, TimeUnit.SECONDS).contains("000000"));
        await("$Zipped");
    }

    @Test
    public void aWebPageTracksThroughTheRegisteredInterface() throws Exception {
        startMonitor(server.url("api/v1/fpaas/loggw/upload"), 10);
        WebView webView = new WebView(app);
        // The bridge is registered under the name analysedata; the call also turns JavaScript on,
        // as the next assertion checks.
        H5Util.addJavascriptInterface(webView, new AppWebViewInterface(app, null, false, webView), "analysedata");
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        AppWebViewInterface bridge = (AppWebViewInterface) shadowOf(webView).getJavascriptInterface("analysedata");
        // Before any login the bridge reports an Android client, an empty distinct_id and is_login
        // false.
        assertEquals("{\"type\":\"Android\",\"distinct_id\":\"\",\"is_login\":false}", bridge.analysedata_call_app());
        // A page's track call with a JSON event must reach the server with its $url property kept.
        bridge.analysedata_track("{\"event\":\"$WebClick\",\"properties\":{\"$url\":\"index.html\"}}");
        assertEquals("index.html", props(await("$WebClick")).get("$url").getAsString());
    }

    /**
     * Polls the uploads up to 100 times at 100 ms, about ten seconds, and returns the first event
     * after seen with the given name; otherwise it fails with an AssertionError naming the event.
     */
    private JsonObject await(String name) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<JsonObject> all = uploaded();
            for (JsonObject event : all.subList(seen, all.size())) {
                if (name.equals(event.get("event").getAsString())) return event;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " not uploaded");
    }

    private List<JsonObject> uploaded() throws Exception {
        List<JsonObject> events = new ArrayList<>();
        // The server answers with every event it has received as one JSON array; substring(1)
        // drops the path's first character before it is passed to server.url.
        try (Reader in = new InputStreamReader(new URL(server.url(MonitorUploadOperation.PATH.substring(1))).openStream(), StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) events.add(element.getAsJsonObject());
        }
        return events;
    }

    private static JsonObject props(JsonObject event) {
        return event.getAsJsonObject("properties");
    }

    /**
     * Joins the first column of each result row with commas, so values 2, 1 and 2 give 2,1,2 and
     * an empty result gives an empty string; the database is closed in finally after each query.
     */
    private String column(String sql) {
        StringBuilder values = new StringBuilder();
        StatisticsSQLiteHelper helper = StatisticsSQLiteHelper.getInstance(app);
        try (Cursor cursor = helper.getDb().rawQuery(sql, null)) {
            while (cursor.moveToNext()) values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
        } finally {
            helper.closeSQLiteDatabase();
        }
        return values.toString();
    }
}
