/*
 * Hosts one page of an H5 app in a Cordova WebView, opened either from a URL or from an app id
 * whose entry page comes from the offline package info. onCreate reads the launch intent, picks
 * the layout, lets Cordova build the CCWebView through makeCordovaInterface and makeWebView,
 * registers a local broadcast receiver and loads the URL. Every open instance shares the static
 * state in Constant: appIdList is a stack of the app ids of open pages, appIdIndex numbers the app
 * level and h5pageIndex the page depth within it. Creation pushes onto these and onDestroy pops
 * them, and the receiver closes pages whose level or depth matches a plugin's exitApp, popTo or
 * popToRoot event.
 */
package com.zalreria.fpaas.h5container.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.zalreria.fpaas.h5container.R;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.h5container.entity.OfllinPkgUpdateInfo;
import com.zalreria.fpaas.h5container.util.WebviewKeyboardUtils;
import com.zalreria.fpaas.h5container.view.CCWebView;
import com.zalreria.fpaas.h5container.view.H5TitleView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Activity extends CordovaActivity {

  /** H5App的应用ID. */
  private String appId = null;

  /** H5App的应用主页. */
  private String index = null;

  /** 最终需要打开的链接. */
  private String url = null;

  /** H5App的启动参数. */
  private Bundle bundle = null;
  /**
   * String form of Constant.appIdIndex taken at creation. It stays null for a page opened by URL
   * without an app id, so exitApp and popTo treat such a page as belonging to any app.
   */
  private String currentAppIndex = null;
  /**
   * Depth of this page within its app level, copied from Constant.h5pageIndex after getH5AppData
   * bumps it. onResume and onActivityResult write it back to the static, so the static follows the
   * page that is back in front.
   */
  private int currentH5pageIndex = 0;
  private JSONObject startupParams = null;
  /**
   * Raw startup parameter JSON from the h5Bundle. It is read for transparentTitle and
   * closeCurrentWindow with org.json, and handed to the WebView through fastjson in makeWebView.
   */
  public String params = null;
  // onActivityResult关闭当前页面的数据暂存
  private String resumedata = "";

  /**
   * When the startup parameters set this to true, the page takes the current depth instead of one
   * more.
   */
  public boolean closeCurrentWindow = false;

  public boolean isTranslucent = false;

  private H5TitleView h5TitleView;

  /** H5页面的WebView. */
  private CCWebView systemWebView;
  /**
   * Returned to Cordova from makeCordovaInterface and passed to the CCWebView in makeWebView.
   */
  public CordovaInterfaceImpl cordovaInterface;

  /** 接收插件发送的广播. */
  private H5Receiver actionReceiver;

  /** H5容器主页面广播监听器（接收插件传递过来的事件）. */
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

      // Every live instance registers its own receiver, so each open page checks one broadcast
      // against its own indexes.
      if (action.equalsIgnoreCase("com.zalreria.plugin.BROADCAST_H5")) {
        String actionEvent = intent.getStringExtra("ACTION_EVENT");

        // 退出当前H5APP.
        if (actionEvent.equals("exitApp")) {
          // args is compared with this page's app index string. A URL-opened page closes on any
          // exitApp.
          String args = intent.getStringExtra("ACTION_args");
          if (StringUtil.isEmpty(currentAppIndex)) {
            finish();
          } else {
            if (currentAppIndex.equals(args)) {
              finish();
            }
          }
        } else if (actionEvent.equals("popTo")) {
          String args = intent.getStringExtra("ACTION_args");
          try {
            // args must carry the string fields data and appIdIndex, while index is optional and
            // defaults to 0. A missing field or bad JSON lands in the catch and closes this page.
            JSONObject jsonObject = new JSONObject(args);
            String data = jsonObject.getString("data");
            // Kept so onActivityResult can still fire the data to the page left in front when the
            // closing page returns a result other than OK.
            resumedata = data;
            String appIdIndex = jsonObject.getString("appIdIndex");
            int index = 0;
            if (jsonObject.has("index")) {
              index = jsonObject.getInt("index");
            }
            if (StringUtil.isEmpty(currentAppIndex)) {
              // Constant.h5pageIndex holds the depth of the page in front. With pages 1, 2 and 3
              // open and index -1, page 3 gives 3-(-1)=4>3 and closes, while page 2 gives 3>3 and
              // stays. A positive index closes each deeper page through the second test: index 1
              // closes pages 2 and 3. Index 0 closes none of them.
              if ((currentH5pageIndex - index) > Constant.h5pageIndex) {
                finishCurrentActivity(data);
              } else if (index > 0 && index < currentH5pageIndex) {
                finishCurrentActivity(data);
              }
              return;
            }
            // Otherwise the same rules apply only to pages of the app level named by appIdIndex.
            if (currentAppIndex.equals(appIdIndex)) {
              if ((currentH5pageIndex - index) > Constant.h5pageIndex) {
                finishCurrentActivity(data);
              } else if (index > 0 && index < currentH5pageIndex) {
                finishCurrentActivity(data);
              }
            }
          } catch (JSONException e) {
            finish();
          }
        } else if (actionEvent.equalsIgnoreCase("popToRoot")) {
          //关闭当前H5界面
          finish();
        }
      }
    }
  }

  /**
   * 获取H5Apps数据.
   */
  private void getH5AppData() {
    // 初始化H5APP列表（用于生成APP id标识）.
    if (Constant.appIdList == null) {
      Constant.appIdList = new ArrayList<>();
    }

    // 初始化H5APP公众号id.
    if (StringUtil.isEmpty(Constant.H5_APP_PUBLIC_APP_ID)) {
      Constant.H5_APP_PUBLIC_APP_ID = "98500000";
    }

    // 获取活动启动Intent中携带的数据.
    Intent i = this.getIntent();
    appId = i.getStringExtra("appId");

    // 获取bundle
    bundle = i.getBundleExtra("h5Bundle");
    if (bundle != null) {
      index = bundle.getString("url");
      // Turns "/www" into a relative "www", so "/www/index.html" becomes "www/index.html".
      // String.replace changes every occurrence.
      if (index != null && index.contains("/www")) {
        index = index.replace("/www", "www");
      }
      params = bundle.getString("startupParams");
    }

    if (!StringUtil.isEmpty(params)) {
      try {
        String menuTitle =  new JSONObject(params).getString("transparentTitle");
        if (!StringUtil.isEmpty((menuTitle))){
          if ( menuTitle.equals("always") || menuTitle.equals("auto") ) {
             // For always or auto, ImmersionBar gives a white navigation bar and dark status bar
             // text.
             ImmersionBar.with(this)
             .navigationBarColor(R.color.white)
             .statusBarDarkFont(true)
             .init();
          }
        }
      } catch ( JSONException exception ) {
        // 未配置transparentTitle时忽略
      }
    }

    // 如果没有携带Appid数据，则表示使用网络链接打开H5容器.
    if (StringUtil.isEmpty(appId)) {
      // A URL-opened page only deepens the page count. It pushes nothing onto appIdList and leaves
      // currentAppIndex null.
      url = index;
      Constant.h5pageIndex++;
      currentH5pageIndex = Constant.h5pageIndex;
      return;
    }

    // Opening a different app than the one on top starts a new level: appIdIndex rises by one and
    // the depth restarts at 0, then becomes 1 below. With an empty list or the same app on top,
    // the level stays.
    if (Constant.appIdList.size() != 0
        && !Constant.appIdList.get(Constant.appIdList.size() - 1).equals(appId)) {
      Constant.appIdIndex++;
      Constant.h5pageIndex = 0;
      currentH5pageIndex = 0;
    }

    // 读取启动参数中的closeCurrentWindow
    if (!StringUtil.isEmpty(params)) {
      try {
        JSONObject startupParams = new JSONObject(params);
        // getBoolean throws when the key is missing, which falls back to false.
        closeCurrentWindow = startupParams.getBoolean("closeCurrentWindow");
      } catch (JSONException e) {
        closeCurrentWindow = false;
      }
    }
    // closeCurrentWindow为true时不用累计页面index
    if (!closeCurrentWindow) {
      Constant.h5pageIndex++;
    }
    currentH5pageIndex = Constant.h5pageIndex;
    currentAppIndex = Constant.appIdIndex+"";
    // 添加当前H5APP资源ID到H5APP列表中（用于生成APP id标识）.
    Constant.appIdList.add(appId);

    // 如果没有携带"url"参数，则表示使用离线包打开H5APP.
    if (StringUtil.isEmpty(index)) {
      index = getMainpath(appId);
    }

    url = EnvBuildConfig.LOAD_HOME_BASE_URL + index;
  }

  /**
   * Linear search of Constant.h5AppUpdateInfo for the first entry whose resource id equals appId.
   * It returns that entry's main URL, or null when nothing matches.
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
   * 注册接收插件广播的接收器.
   */
  private void initEnvConfig() {
    // Registered here during onCreate and unregistered in onDestroy through uninitEnvConfig.
    actionReceiver = new H5Receiver();
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(actionReceiver, new IntentFilter("com.zalreria.plugin.BROADCAST_H5"));
  }

  /**
   * 初始化界面中的控件对象.
   */
  private void initView() {
    h5TitleView = (H5TitleView) this.findViewById(R.id.h5title);
    systemWebView = (CCWebView) this.findViewById(R.id.h5WebView);
  }

  /**
   * 初始化WebView组件.
   */
  @SuppressLint("NewApi")
  private void initWebView() {

    systemWebView.setCCWebViewClient(appId);

    h5TitleView.setH5Page(systemWebView);

    if (Constant.urlList == null) {
      Constant.urlList = new ArrayList<>();
    }
    // Pushes this page's URL; onDestroy removes the last entry again.
    Constant.urlList.add(url);
  }

  /**
   * 注销的H5容器运行环境，主要是注册的广播.
   */
  private void uninitEnvConfig() {

    LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getH5AppData reads the offline package info, so after process death it comes back first.
    if (savedInstanceState != null) {
      Constant.h5AppUpdateInfo = (OfllinPkgUpdateInfo) savedInstanceState.getSerializable("ofllinpkg");
    }

    // 获取H5App数据.
    getH5AppData();
    if (isTranslucent){
      setContentView(R.layout.activity_h5_transparent);
    }else {
      setContentView(R.layout.activity_h5);
    }

    // Cordova's init calls makeWebView and createViews, which look up views in the layout, so
    // setContentView must come first. getH5AppData must run even earlier, because it sets url,
    // appId and params for these steps.
    super.init();

    // 初始化界面中的控件对象.
    initView();

    // 初始化H5容器运行环境.
    initEnvConfig();

    // 初始化WebView组件.
    initWebView();

    systemWebView.loadUrl(url);
    systemWebView.reload();

    // 解决软键盘遮挡input问题
    WebviewKeyboardUtils.assistActivity(this);
  }

  @Override
  public CordovaInterfaceImpl makeCordovaInterface() {

    cordovaInterface = new CordovaInterfaceImpl(this);

    return cordovaInterface;
  }

  @Override
  public CordovaWebView makeWebView() {
      // The CCWebView from the layout is wired to cordovaInterface, and the Cordova view returned
      // here becomes the base class's appView.
      systemWebView = (CCWebView) findViewById(R.id.h5WebView);
      systemWebView.initWebView(this, cordovaInterface);

      if(!StringUtil.isEmpty(params)) {
          systemWebView.setStartUpParams(JSON.parseObject(params));
      }
      return systemWebView.getCordovaWebView();
  }

  @Override
  public void createViews() {

    // Only the background and focus are set here, so the content view stays the layout set in
    // onCreate.
    if (preferences.contains("BackgroundColor")) {
      int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
      // Background of activity:
      appView.getView().setBackgroundColor(backgroundColor);
    }

    appView.getView().requestFocusFromTouch();
  }

  /**
   * New intents are ignored: the page keeps the app id and URL it was created with.
   */
  @Override
  public void onNewIntent(Intent intent) {
  }


  @Override
  public void onResume() {
    // Pages opened above this one raised the static depth. Restoring it makes popTo compare
    // against the page now in front.
    Constant.h5pageIndex = currentH5pageIndex;
    super.onResume();
  }


  @Override
  public void onPause() {
    super.onPause();
  }


  @Override
  public void onDestroy() {
    // Errors are only logged, so super.onDestroy still runs.
    try {
      if (!StringUtil.isEmpty(appId)) {
        // Pops this page's appIdList entry. appIdIndex drops only when the entry below belongs to
        // another app, which means this page had opened a new level in getH5AppData.
        if (Constant.appIdList.size() > 1
                && !Constant.appIdList.get(Constant.appIdList.size() - 2).equals(appId)) {
          Constant.appIdIndex--;
        }

        if (Constant.appIdList.size() != 0) {
          Constant.appIdList.remove(Constant.appIdList.size() - 1);
        }
      }

      // 注销H5容器运行环境.
      uninitEnvConfig();


      // Undoes the push made in initWebView.
      Constant.urlList.remove(Constant.urlList.size() - 1);

      if (systemWebView != null) {
        systemWebView.destroy();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  /**
   * 设置标题栏的背景颜色.
   *
   * @param color 颜色（例如：ffffff）
   */
  public void setBarBackgroundColor(String color) throws Exception {
    h5TitleView.setBackgroundColor(Color.parseColor(color));
  }

  /**
   * 设置标题栏中的标题文字.
   *
   * @param title 标题
   */
  public void setH5Title(String title) throws Exception {
    h5TitleView.setTitle(title);
  }

  /**
   * H5应用发起原生环境设置菜单.
   *
   * @param data 菜单的json格式
   */
  public void setOptionMenu(com.alibaba.fastjson.JSONObject data) throws Exception {
    h5TitleView.setOptionMenu(data, true);
  }

  /**
   * JS滚动条时实现标识栏切换透明度.
   */
  public void setScorllTransparentTitleHeight(int height) throws Exception {
    h5TitleView.setScorllTransparentTitleHeight(height);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // This runs before onResume when a child page returns, so the depth is restored first.
    Constant.h5pageIndex = currentH5pageIndex;
    if (requestCode == 0xFFDC) {
      // The "data" extra must be a JSON object; it is wrapped as {"data": ...} before it goes to
      // the page.
      if (resultCode == RESULT_OK) {
        String data = intent.getStringExtra("data");
        if (!StringUtil.isEmpty(data)) {
          try {
            JSONObject dataJs = new JSONObject(data);
            JSONObject jso = new JSONObject();
            jso.put("data", dataJs);
            onActivityResult(requestCode, resultCode, intent, jso);
          } catch (JSONException e) {
            onActivityResult(requestCode, resultCode, intent, (JSONObject) null);
          }

        }
        // A child can ask for a chain close. This page passes the same result up and finishes
        // unless its own url contains urlPattern, so pages keep closing until one with a matching
        // URL is reached.
        String action = intent.getStringExtra("action");
        if (!StringUtil.isEmpty(action)) {
          String urlPattern = intent.getStringExtra("urlPattern");
          if (!url.contains(urlPattern)) {
            setResult(RESULT_OK, intent);
            finish();
          }
        }
      } else {
        // A non-OK result, such as one from finishCurrentActivity without data, falls back to the
        // data saved by the last popTo. The method then returns without calling the base handler.
        if (!StringUtil.isEmpty(resumedata)) {
          try {
            JSONObject dataJs = new JSONObject(resumedata);
            JSONObject jso = new JSONObject();
            jso.put("data", dataJs);
            onActivityResult(requestCode, resultCode, intent, jso);
          } catch (JSONException e) {
            onActivityResult(requestCode, resultCode, intent, (JSONObject) null);
          }
        }
        return;
      }
    }

    // Other request codes, and the OK case of 0xFFDC, go on to Cordova's default handling.
    super.onActivityResult(requestCode, resultCode, intent);
  }

  /**
   * Hands the result data to the page: a 'resume' document event whose event.data is the data.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent,
      JSONObject jsonObject) {
    appView.loadUrl("javascript:cordova.fireDocumentEvent('resume', " + (jsonObject == null ? "{}" : jsonObject) + ");");
  }

  /**
   * 关闭当前的H5页面.
   */
  private void finishCurrentActivity(String data) {
    // Without data no result is set, so the starting page gets a non-OK result and uses its own
    // resumedata.
    if (!StringUtil.isEmpty(data)) {
      Intent intent = new Intent();
      intent.putExtra("data", data);
      this.setResult(RESULT_OK, intent);
    }
    this.finish();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The offline package info lives in a static, so it is stored with the instance state and put
    // back in onCreate and on restore.
    outState.putSerializable("ofllinpkg", Constant.h5AppUpdateInfo);
  }

  @Override
  public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    Constant.h5AppUpdateInfo =
        (OfllinPkgUpdateInfo) savedInstanceState.getSerializable("ofllinpkg");
  }
}
