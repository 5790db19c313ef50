package com.dalnovex.ehome.dsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class JsApiBridgeTest {

    /** A page's bridge call reaches JsApi, JsApi hands it to its JsCallback, and the value goes back to the page. */
    @Test
    @SuppressWarnings("unchecked")
    public void pageCallReachesJsCallbackAndItsValueGoesBackToThePage() throws Exception {
        JsCallback callback = (JsCallback) Proxy.newProxyInstance(JsCallback.class.getClassLoader(),
                new Class<?>[]{JsCallback.class}, (proxy, method, args) -> {
                    ((CompletionHandler<String>) args[1]).complete(method.getName() + ":" + args[0]);
                    return null;
                });
        DWebView webView = new DWebView(RuntimeEnvironment.getApplication());
        webView.addJavascriptObject(new JsApi(callback), null);

        Object bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true); // the WebView calls it through JNI, which ignores Java access
        Object ret = call.invoke(bridge, "setTitle", "{\"data\":\"Home\",\"_dscbstub\":\"cb1\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"code\":0}", ret);
        assertEquals("window.cb1&&window.cb1([\"setTitle:Home\"][0])", shadowOf(webView).getLastEvaluatedJavascript());
        Object missing = call.invoke(bridge, "noSuchMethod", "{}");
        assertEquals(-1, new org.json.JSONObject((String) missing).getInt("code"));
    }
}
