/*
 * Runs the same container flow as H5Activity in a reduced form. It reads the launch intent, lets
 * Cordova build the CCWebView during super.init(), registers a local broadcast receiver and loads
 * a URL built on a fixed base. It shares the static state in Constant with every other open
 * container page: getH5AppData pushes the app id and bumps appIdIndex and h5pageIndex, onResume
 * restores the depth, and onDestroy pops. Its receiver handles exitApp and a popTo that needs an
 * explicit index; it keeps no URL list and sends no data back to the page.
 */
package com.zalreria.fpaas.h5container.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.h5container.R;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.view.CCWebView;
import com.zalreria.fpaas.h5container.view.H5TitleView;


import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class H5TestActivity extends CordovaActivity {

    /**
     * H5App的应用ID
     */
    private String appId = null;

    /**
     * H5App的应用主页
     */
    private String index = null;

    /**
     * 最终需要打开的链接
     */
    private String url = null;

    /**
     * H5App的启动参数
     */
    private Bundle bundle = null;

    /**
     * String form of Constant.appIdIndex at creation. It stays null for a URL-opened page, which
     * then matches any exitApp or popTo.
     */
    private String currentAppIndex = null;
    /**
     * Page depth within the app level. It stays 0 for a URL-opened page, because that path returns
     * before the counter is touched.
     */
    private int currentH5pageIndex = 0;
    /**
     * H5App的应用启动参数
     */
    private JSONObject startupParams = null;
    private H5TitleView h5TitleView;

    /**
     * H5页面的WebView
     */
    private CCWebView systemWebView;

    /**
     * 接收插件发送的广播
     */
    private H5Receiver actionReceiver;

    /**
     * H5容器主页面广播监听器（接收插件传递过来的事件）
     */
    public class H5Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (StringUtil.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase("com.zalreria.plugin.BROADCAST_H5")) {
                String actionEvent = intent.getStringExtra("ACTION_EVENT");

                // 退出当前H5APP
                if (actionEvent.equals("exitApp")) {
                    String args = intent.getStringExtra("ACTION_args");
                    // exitApp closes a page opened by URL, or one whose app index (appIdIndex
                    // stored as a string) equals args.
                    if (StringUtil.isEmpty(currentAppIndex) || currentAppIndex.equals(args)) {
                        finish();
                    }
                } else if (actionEvent.equals("popTo")) {
                    String args = intent.getStringExtra("ACTION_args");
                    try {
                        JSONObject jsonObject = new JSONObject(args);
                        String appIdIndex = jsonObject.getString("appIdIndex");
                        // index is required here: without it getInt throws, the catch only logs,
                        // and no page closes.
                        int index = jsonObject.getInt("index");
                        if (StringUtil.isEmpty(currentAppIndex) || currentAppIndex.equals(appIdIndex)) {
                            // Only the negative-index rule exists. With pages 1 to 3 open and
                            // Constant.h5pageIndex at 3, index -2 closes page 3 (5>3) and page 2
                            // (4>3) but not page 1 (3>3). A positive index closes none of them.
                            if ((currentH5pageIndex - index) > Constant.h5pageIndex){
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取H5Apps数据
     */
    private void getH5AppData() {
        // 初始化H5APP列表（用于生成APP id标识）
        if (Constant.appIdList == null) {
            Constant.appIdList = new ArrayList<>();
        }

        // 初始化H5APP公众号id
        if (StringUtil.isEmpty(Constant.H5_APP_PUBLIC_APP_ID)) {
            Constant.H5_APP_PUBLIC_APP_ID = "98500000";
        }

        // 获取活动启动Intent中携带的数据
        Intent i = this.getIntent();
        appId = i.getStringExtra("appId");

        // 获取bundle
        bundle = i.getBundleExtra("h5Bundle");
        if (bundle != null) {
            index = bundle.getString("url");
            // Makes "/www" relative, so "/www/index.html" becomes "www/index.html"; every
            // occurrence is replaced.
            if (index != null && index.contains("/www")) {
                index = index.replace("/www", "www");
            }
            bundle.getString("startupParams");
        }

        // 如果没有携带Appid数据，则表示使用网络链接打开H5容器
        if (StringUtil.isEmpty(appId)) {
            // A URL-opened page neither pushes onto appIdList nor changes h5pageIndex.
            url = index;
            return;
        }

        // A different app on top opens a new level: appIdIndex rises and the depth restarts at 0.
        // It then becomes 1 just below.
        if (Constant.appIdList.size() != 0
                && !Constant.appIdList.get(Constant.appIdList.size() - 1).equals(appId)) {
            Constant.appIdIndex++;
            Constant.h5pageIndex = 0;
            currentH5pageIndex = 0;
        }

        // Unlike in H5Activity, every app page adds one to the depth; there is no
        // closeCurrentWindow case.
        Constant.h5pageIndex++;
        currentH5pageIndex = Constant.h5pageIndex;
        currentAppIndex = Constant.appIdIndex+"";

        // 添加当前H5APP资源ID到H5APP列表中（用于生成APP id标识）
        Constant.appIdList.add(appId);

        // 如果没有携带"url"参数，则表示使用离线包打开H5APP
        if (StringUtil.isEmpty(index)) {
            index = getMainpath(appId);
        }

        // The page URL is the fixed base followed by index, which is either the bundle's url or
        // the offline entry path.
        url = "http://h5container.example/" + index;
    }

    /**
     * Returns the main URL of the first offline package entry whose resource id equals appId, or
     * null when nothing matches.
     */
    private String getMainpath(String appId) {
        String mainpath = null;
        for (int k = 0; k < Constant.h5AppUpdateInfo.getList().size(); k++) {
            if (Constant.h5AppUpdateInfo.getList().get(k).getResourceId().equals(appId)) {
                mainpath = Constant.h5AppUpdateInfo.getList().get(k).getMainUrl();
                break;
            }
        }
        return mainpath;
    }

    /**
     * 注册接收插件广播的接收器
     */
    private void initEnvConfig() {
        // Registered during onCreate and unregistered in onDestroy.
        actionReceiver = new H5Receiver();
        LocalBroadcastManager.getInstance( this ).registerReceiver( actionReceiver,
                new IntentFilter( "com.zalreria.plugin.BROADCAST_H5" ) );
    }

    /**
     * 初始化界面中的控件对象
     */
    private void initView() {
        h5TitleView = (H5TitleView) this.findViewById(R.id.h5title);
        systemWebView = (CCWebView) this.findViewById(R.id.h5WebView);
    }

    /**
     * 初始化WebView组件
     */
    @SuppressLint("NewApi")
    private void initWebView() {
        systemWebView.setCCWebViewClient(appId);


        h5TitleView.setH5Page(systemWebView);


    }

    /**
     * 注销的H5容器运行环境，主要是注册的广播
     */
    private void uninitEnvConfig() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    /**
     * Called when the Activity is created.
     */
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // 获取H5App数据
        getH5AppData();

        // getH5AppData runs before this because it fills appId and url for initWebView and
        // loadUrl. super.init() then calls makeWebView, which needs this layout inflated.
        setContentView( R.layout.activity_h5 );

        super.init();

        // 初始化界面中的控件对象
        initView();

        // 初始化H5容器运行环境
        initEnvConfig();

        // 初始化WebView组件
        initWebView();


        systemWebView.loadUrl( url );


    }

    @Override
    public CordovaWebView makeWebView() {
        // Inside a CordovaActivity the inflated CCWebView builds no engine itself: it is built here.
        systemWebView = ( CCWebView ) findViewById( R.id.h5WebView );
        systemWebView.initWebView( this, cordovaInterface );
        return systemWebView.getCordovaWebView();
    }

    @Override
    public void createViews() {
        // Only the background and focus are set, so the content view stays the layout from
        // onCreate.
        if ( preferences.contains( "BackgroundColor" ) ) {
            int backgroundColor = preferences.getInteger( "BackgroundColor", Color.BLACK );
            // Background of activity:
            appView.getView().setBackgroundColor( backgroundColor );
        }

        appView.getView().requestFocusFromTouch();
    }

    /**
     * Called when the activity is to be shown.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    @Override
    public void onResume() {
        // Pages opened above this one raised the static depth. Restoring it lets popTo compare
        // against the page now in front.
        Constant.h5pageIndex = currentH5pageIndex ;
        super.onResume();
    }

    /**
     * Called when the activity loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Exceptions are only logged, so super.onDestroy still runs.
        try {
            // This pops this page's appIdList entry. appIdIndex goes down when the entry below
            // belongs to a different app, because this page opened that level. A URL-only page
            // pushed no entry.
            if (!StringUtil.isEmpty(appId)) {
                if (Constant.appIdList.size() > 1
                        && !Constant.appIdList.get(Constant.appIdList.size() - 2).equals(appId)) {
                    Constant.appIdIndex--;
                }
                Constant.appIdList.remove(Constant.appIdList.size() - 1);
            }
            // 注销H5容器运行环境
            uninitEnvConfig();
            if (systemWebView != null) {
                systemWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 设置标题栏的背景颜色
     *
     * @param color 颜色（例如：ffffff）
     */
    public void setBarBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, and the
        // exception is not caught here.
        h5TitleView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * 设置标题栏中的标题文字
     *
     * @param title 标题
     */
    public void setH5Title(String title) {
        h5TitleView.setTitle(title);
    }

    /**
     * H5应用发起原生环境设置菜单
     *
     * @param data 菜单的json格式
     */
    public void setOptionMenu(com.alibaba.fastjson.JSONObject data) throws Exception {
        h5TitleView.setOptionMenu(data, true);
    }

    /**
     * New intents are ignored, and the page keeps its original app id and URL.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }
}
