/*
 * Cordova-based test screen that hosts a CCWebView from its layout and loads a fixed test URL
 * under app id "20000000". CordovaActivity builds the Cordova interface in onCreate and calls
 * makeWebView and createViews during init. makeWebView finds the CCWebView, hands it that
 * interface and returns its CordovaWebView, so setContentView must run before super.init.
 * Afterwards the app id is added to the shared Constant.appIdList.
 */
package com.dalnovex.ehome.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.view.CCWebView;
import com.dalnovex.ehome.R;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;

public class TestWebViewActivity extends CordovaActivity {

    private CCWebView systemWebView;

    private void initView() {
        systemWebView = (CCWebView) findViewById(R.id.h5WebView);
    }

    /**
     * Starts this screen, then closes the activities tracked by ActivityUtils.
     */
    public static void newIntent(Activity activity) {
        activity.startActivity(new Intent(activity, TestWebViewActivity.class));
        ActivityUtils.finishAllActivities();
    }

    @Override
    public void createViews() {

        // The color is applied only when the preference is set. Otherwise the view keeps its own
        // background.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }

        appView.getView().requestFocusFromTouch();
    }

    @Override
    public CordovaInterfaceImpl makeCordovaInterface() {
        cordovaInterface = new CordovaInterfaceImpl(this);
        return cordovaInterface;
    }

    @Override
    public CordovaWebView makeWebView() {
        systemWebView = (CCWebView) findViewById(R.id.h5WebView);
        systemWebView.initWebView(this, cordovaInterface);

        return systemWebView.getCordovaWebView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_webview);

        super.init();

        initView();

        systemWebView.setCCWebViewClient("20000000");
        systemWebView.loadUrl(getString(R.string.test_webview_url));

        // The list is created if absent. Each creation of this screen appends the id again, so it
        // can hold duplicates.
        if (Constant.appIdList == null) {
            Constant.appIdList = new ArrayList<String>();
        }
        Constant.appIdList.add("20000000");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
