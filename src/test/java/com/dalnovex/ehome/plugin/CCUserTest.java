package com.dalnovex.ehome.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalreria.fpaas.security.DataStorage;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dalnovex.ehome.R;
import com.zalreria.fpaas.h5container.ui.H5Activity;
import com.zalreria.fpaas.h5container.view.CCWebView;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** CCUser as a page calls it: cordova.exec(ok, err, "CCUser", action, [{}]). */
@RunWith(RobolectricTestRunner.class)
public class CCUserTest {

    @Test
    public void everyActionRepliesToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://127.0.0.1/index.html");
        Intent intent = new Intent(app, H5Activity.class).putExtra("h5Bundle", bundle);
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        CordovaWebView appView = ((CCWebView) page.findViewById(R.id.h5WebView)).getCordovaWebView();
        Field f = appView.getClass().getDeclaredField("nativeToJsMessageQueue");
        f.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) f.get(appView);
        queue.setBridgeMode(0);

        String[] actions = {"isLoggedIn", "getUser", "LoginSign", "getLoginSign", "login", "logout", "updateUser", "setPassword", "setPasssword"};
        for (String action : actions) {
            appView.getPluginManager().exec("CCUser", action, "cb-" + action, "[{}]");
            String reply = queue.popAndEncode(false);
            assertTrue(action + ": " + reply, reply.contains("cb-" + action));
            assertTrue(action + ": " + reply, reply.contains(action.equals("setPasssword") ? "\"ErrorCode\":2" : "\"ErrorCode\":0"));
            if (action.equals("getUser")) {
                assertTrue(reply, reply.contains("\"role\":\"*\""));
            }
        }
        assertEquals("true", DataStorage.getInstance().readKeyInfo("setPassword"));
    }
}
