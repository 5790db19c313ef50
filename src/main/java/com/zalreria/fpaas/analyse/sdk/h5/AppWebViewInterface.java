/*
 * Serves as the JavaScript bridge registered on a WebView; methods marked @JavascriptInterface can
 * be called by page scripts. analysedata_call_app fills the shared properties with platform and
 * login fields and returns them as JSON text. analysedata_track parses one event sent by the page
 * and posts it through FpaasHttpAdapter. analysedata_visual_verify gates a verification message on
 * the enableVerify flag. The view is held through a weak reference.
 */
package com.zalreria.fpaas.analyse.sdk.h5;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zalreria.fpaas.analyse.core.adapter.FpaasHttpAdapter;
import com.zalreria.fpaas.analyse.core.util.LogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWebViewInterface {
    private final static String TAG = "Monitor.AppWebViewInterface";

    private final Context mContext;
    /**
     * analysedata_call_app adds keys to this object in place, so the JSONObject the caller passed
     * in is changed too.
     */
    private JSONObject properties;
    private final boolean enableVerify;
    /**
     * Stays null when the three-argument constructor is used.
     */
    private WeakReference<View> mWebView;

    public AppWebViewInterface(Context c, JSONObject p, boolean verify) {
        this(c, p, verify, null);
    }

    public AppWebViewInterface(Context c, JSONObject p, boolean verify, View webView) {
        mContext = c;
        properties = p;
        enableVerify = verify;
        if (webView != null) {
            mWebView = new WeakReference<View>(webView);
        }
    }

    @JavascriptInterface
    public String analysedata_get_server_url() {
        return "";
    }

    @JavascriptInterface
    public void analysedata_js_call_app(String arg) {

    }

    @JavascriptInterface
    public String analysedata_call_app() {
        try {
            if (properties == null) {
                properties = new JSONObject();
            }

            properties.put("type", "Android");

            // loginId is always empty, so the else branch runs and is_login is always false.
            String loginId = "";
            if (!TextUtils.isEmpty(loginId)) {
                properties.put("distinct_id", "");
                properties.put("is_login", true);
            } else {
                properties.put("distinct_id", "");
                properties.put("is_login", false);
            }

            return properties.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so the page receives null in place of a JSON string.
        return null;
    }

    @JavascriptInterface
    public void analysedata_track(final String inputData) {
        try {
            LogUtils.i("analysedata_track", inputData);
            JSONObject eventDataJson = new JSONObject(inputData);
            // The event goes in a one-element array because postMoreDataByFpaas takes a JSONArray.
            JSONArray postData = new JSONArray();
            postData.put(eventDataJson);
            FpaasHttpAdapter.getInstance().postMoreDataByFpaas(postData, new FpaasHttpAdapter.CallBack() {
                @Override
                public void success(String response) {
                    LogUtils.i("analysedata_track", "从h5采集的数据" + response);
                }
            }, false);
        } catch (Exception ex) {
            // Malformed JSON from the page ends here; the page gets no error because the method
            // returns nothing.
            ex.printStackTrace();
        }
    }


    @JavascriptInterface
    public boolean analysedata_visual_verify(final String message) {
        try {
            // With verification disabled, every message passes.
            if (!enableVerify) {
                return true;
            }

            if (TextUtils.isEmpty(message)) {
                return false;
            }

            JSONObject messageObject = new JSONObject(message);
            String serverUrl = messageObject.optString("server_url");
            if (TextUtils.isEmpty(serverUrl)) {
                return false;
            }

            // With verification enabled, every path returns false, including a message that has a
            // server_url.
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
