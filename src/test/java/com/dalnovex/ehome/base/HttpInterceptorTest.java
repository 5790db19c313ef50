/*
 * Sends one asynchronous RPC through RpcUtil's default client to the StubServer echo endpoint with
 * the CC_MASK=YES header. It checks that the mask dialog opens at once, that the echoed request
 * carries the app's channel and user headers, and that the mask closes once the answer is
 * delivered.
 */
package com.dalnovex.ehome.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.callback.Callback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpInterceptorTest {

    /** A masked request (the app's RPC set-up) carries the app's headers and shows the mask until it is answered. */
    @Test
    public void maskedRequestGetsTheAppHeadersAndTheMaskUntilAnswered() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication()); // the mask opens on blankj's top activity
        // The mask needs an activity in front to attach to.
        Robolectric.buildActivity(Activity.class).setup();
        // Points the gateway base at the stub server, so the stub/echo operation is answered
        // there.
        EnvBuildConfig.APP_HEADER_API_GATEWAY = StubServer.shared().url("webapi/");
        AtomicReference<HttpInfo> answer = new AtomicReference<>();
        RpcUtil.getDefault().doAsync(HttpInfo.Builder().setOperationType("stub/echo").addHead("CC_MASK", "YES").build(),
                new Callback() {
                    @Override public void onSuccess(HttpInfo info) { answer.set(info); }
                    @Override public void onFailure(HttpInfo info) { answer.set(info); }
                });
        // The mask is already showing right after doAsync returns, before any answer has arrived.
        Dialog mask = ShadowDialog.getLatestDialog();
        assertTrue(mask.isShowing());
        // The answer comes back through the main looper, so each round sleeps 10 ms and then idles
        // it, for up to 500 rounds (about 5 s). If no answer comes, answer.get() stays null and
        // the next line throws.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The echo endpoint returns the request headers it received under headers in its JSON
        // body.
        JSONObject headers = JSON.parseObject(answer.get().getRetDetail()).getJSONObject("headers");
        assertEquals("PMBS", headers.getString("Channel-id"));
        assertTrue(headers.containsKey("User-id") && headers.containsKey("Cif-no"));
        assertFalse(mask.isShowing());
    }
}
