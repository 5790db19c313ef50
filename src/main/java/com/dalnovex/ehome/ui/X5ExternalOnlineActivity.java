/*
 * Shows a web page in a Tencent X5 WebView. The URL, a JSON startup-params string, cookies and a
 * cookie-clearing flag come from the launching intent's "h5Bundle" extra. onCreate reads that
 * bundle first, then inflates the layout, binds the views, applies the title-bar options, prepares
 * cookies and loads the URL, and only then attaches the button listeners. The WebViewClient sends
 * any navigation to a "home.do" URL back to onlineUrl. On each page start it checks the portal
 * session cookies and opens the portal login page when they are missing. After each page finishes,
 * the close button is shown only while there is history to go back to, and onDestroy detaches and
 * destroys the WebView.
 */
package com.dalnovex.ehome.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.util.CookieUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线办理第三方
 */
public class X5ExternalOnlineActivity extends Activity {
    private LinearLayout eoTitleView;
    private WebView eoWebView;
    private ImageButton eoNavBackIV;
    private ImageButton eoNavCloseIV;
    private TextView eoTitleTV;
    private View eoStatusBar; //透明状态栏占位View
    /**
     * First URL loaded and the target that every "home.do" navigation is replaced with; stays null
     * when the intent carries no "h5Bundle".
     */
    private String onlineUrl;
    private String startupParams;
    private String onlineCookies;
    /**
     * "1" clears all cookies and "2" clears only those for onlineUrl before loading; any other
     * value, including null, keeps the existing cookies.
     */
    private String isClearCookie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the status-bar settings it may apply come from the bundle
        // before any view exists.
        setParams();
        setContentView(R.layout.activity_x5_external_online);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this).navigationBarColor(R.color.white).init();
        }
        // initView must come before initData and initListener, because both use the view fields it
        // assigns.
        initView();
        initData();
        initListener();
    }


    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    /**
     * 销毁WebView
     */
    private void destroyWebView() {
        if (this.eoWebView != null) {
            // Detaches the WebView from its parent before stopping and destroying it, so the
            // layout no longer holds a destroyed view.
            ViewParent parent = this.eoWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.eoWebView);
            }
            this.eoWebView.stopLoading();
            try {
                this.eoWebView.destroy();
            } catch (Exception e) {
                LogUtil.e("销毁WebView失败", e);
            } finally {
                // Cleared in finally, so a later call skips all of this even when destroy threw.
                this.eoWebView = null;
            }
        }
    }

    /**
     * 拦截返回操作，返回上一网页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back walks the page history first; only with no history left does the key fall
            // through to the Activity's default back handling.
            if (eoWebView.canGoBack()) {
                eoWebView.goBack();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载网页
     *
     */
    private void initData() {
        initWebViewSetting();
        // Parsed with fastjson; the org.json copy parsed in setParams is used only for the
        // transparentTitle status-bar styling.
        com.alibaba.fastjson.JSONObject startParams = JSON.parseObject(startupParams);
        if (!StringUtil.isEmpty(startupParams)) {
            // A key changes the UI only when it is present, e.g.
            // {"showTitleBar":false,"defaultTitle":"Pay"} hides the title bar and sets the title
            // text to "Pay".
            if (startParams.containsKey("showTitleBar") && !startParams.getBoolean("showTitleBar")) {
                eoTitleView.setVisibility(View.GONE);
            }
            if (startParams.containsKey("defaultTitle")) {
                String defaultTitle = startParams.getString("defaultTitle");
                eoTitleTV.setText(defaultTitle);
            }
            if (startParams.containsKey("hasNavBack") && !startParams.getBoolean("hasNavBack")) {
                eoNavBackIV.setVisibility(View.GONE);
            }
            if (startParams.containsKey("transparentTitle")) {
                String transparentTitle = startParams.getString("transparentTitle");
                // Any value other than empty or "none" (for example "always" or "auto") sizes the
                // placeholder view to the system status-bar height so the page content starts
                // below the status bar.
                if (!StringUtil.isEmpty(transparentTitle) && !transparentTitle.equals("none")) {
                    //获取状态栏的高度
                    int status_id = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = getResources().getDimensionPixelSize(status_id);
                    ViewGroup.LayoutParams layoutParams = eoStatusBar.getLayoutParams();
                    layoutParams.height = statusBarHeight;
                    eoStatusBar.setLayoutParams(layoutParams);
                }
            }
        }

        Log.i("isClearCookie", String.valueOf(isClearCookie));

        // Clearing runs before the cookies from the bundle are added, so those cookies survive a
        // clear requested in the same launch.
        if ("1".equals(isClearCookie)) {
            CookieUtils.getInstance().clearCookies();
        } else if ("2".equals(isClearCookie)) {
            CookieUtils.getInstance().clearCookies(onlineUrl);
        }

        if (!StringUtil.isEmpty(onlineCookies)) {
            CookieUtils.getInstance().addCookies(onlineUrl,onlineCookies);
        }

        CookieManager.getInstance().getCookie(onlineUrl);
        eoWebView.loadUrl(onlineUrl);
    }

    private void initListener() {
        // The on-screen back button works like the hardware key, but with no history it finishes
        // the activity directly.
        eoNavBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eoWebView.canGoBack()) {
                    eoWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        // Close always finishes the activity, whatever the page history.
        eoNavCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        eoWebView = (WebView) findViewById(R.id.eo_web_view);
        eoTitleView = (LinearLayout) findViewById(R.id.online_title_bar);
        eoTitleTV = (TextView) findViewById(R.id.online_tv_title);
        eoNavBackIV = (ImageButton) findViewById(R.id.online_tv_nav_back);
        eoNavCloseIV = (ImageButton) findViewById(R.id.online_nav_close);
        eoStatusBar = findViewById(R.id.online_status_bar_adjust_view);
    }

    /**
     * webview配置
     */
    private void initWebViewSetting() {
        WebSettings webSettings = eoWebView.getSettings();
        // JavaScript and DOM storage are enabled for the web pages; zoom is allowed but the
        // on-screen zoom controls are hidden.
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setDomStorageEnabled(true); // 开启本地DOM存储
        webSettings.setLoadWithOverviewMode(true); // 设置自适应屏幕
        webSettings.setUseWideViewPort(true);  // 设置自适应适应屏幕
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setDisplayZoomControls(false); //不显示缩放图标
        webSettings.setGeolocationEnabled(true);//可用于定位
        webSettings.setDatabaseEnabled(true);//webview里面可以使用html5的一些内建数据库功能

        eoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so the close button tracks the current history.
                setCloseBtn();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start goes through the login.do, home.do and portal-cookie checks.
                panMicroHandler(url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String s) {
                Log.i(">>>>>>>>>>>>","shouldInterceptRequest1："+s);
                return super.shouldInterceptRequest(view, s);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.i(">>>>>>>>>>>>","shouldInterceptRequest0："+request.getUrl());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.i(">>>>>>>>>>>>","onReceivedError0："+request.getUrl());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(">>>>>>>>>>>>","onReceivedError: "+errorCode+";"+description+failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.i(">>>>>>>>>>>>","onReceivedHttpError："+request.getUrl()+";");
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only the path is tested here, while the String overload below tests the whole
                // URL, so "home.do" in a query string is caught only there.
                String url = request.getUrl().getPath();
                // A tel: or mailto: link has no path.
                if (url != null && url.contains("home.do")) {
                    view.loadUrl(onlineUrl);
                    // Returning true stops the WebView from also loading the intercepted URL after
                    // onlineUrl has been requested.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.contains("home.do")) {
                view.loadUrl(onlineUrl);
                return true;
            } else
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    private void panMicroHandler(String url) {
        // Login pages are let through first, so the redirect to the login URL further down is not
        // checked again and sent back to it.
        if (url.contains("login.do")){
            return;
        } else if (url.contains("home.do")) {
            eoWebView.loadUrl(onlineUrl);
            return;
        }

        // The cookie check applies only when onlineUrl points at the portal host. Any other site
        // loads without it.
        if (TextUtils.isEmpty(onlineUrl) || !onlineUrl.contains(ExternalOnlineActivity.PORTAL_HOST)) {
            return;
        }

        // Reads cookies for the URL being started, not for onlineUrl. For example, "userKey=a;
        // JSESSIONID=" leaves JSESSIONID empty, so the login page is loaded.
        String cookies = CookieManager.getInstance().getCookie(url);
        Map<String,String> map = CookieUtils.getInstance().getCookieNamesToMap(cookies);
        if (map == null || map.size() == 0 || TextUtils.isEmpty(map.get("userKey")) || TextUtils.isEmpty(map.get("JSESSIONID"))) {
            eoWebView.loadUrl(ExternalOnlineActivity.PORTAL_LOGIN_URL);
        }
    }

    /**
     * 设置是否显示关闭按钮
     */
    private void setCloseBtn() {
        // The close button appears only when there is a page to go back to; on the first page only
        // the back button is offered.
        if (eoWebView.canGoBack()) {
            eoNavCloseIV.setVisibility(View.VISIBLE);
        } else {
            eoNavCloseIV.setVisibility(View.GONE);
        }
        // 只记录是否存在cookie，不输出cookie内容
        Log.d(">>>>>>>>>>>>>>", "setCloseBtn: "+!TextUtils.isEmpty(CookieManager.getInstance().getCookie(onlineUrl)));
    }

    private void setParams() {
        Bundle params = getIntent().getBundleExtra("h5Bundle");
        // Without the bundle every field stays null, and onCreate continues with those null
        // values.
        if (params == null)
            return;
        onlineUrl = params.getString("url");
        startupParams = params.getString("startupParams");
        onlineCookies = params.getString("cookies");
        isClearCookie = params.getString("isClearCookie");

        if (!StringUtil.isEmpty(startupParams)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(startupParams);
                // org.json's getString throws JSONException when the key is missing, so an absent
                // transparentTitle only logs an error here.
                String transparentTitle = jsonObject.getString("transparentTitle");
                if (!StringUtil.isEmpty(transparentTitle)) {
                    // "always" and "auto" switch to dark status-bar text and dark navigation
                    // icons, which suits a light page behind the transparent title.
                    if (transparentTitle.equals("always") || transparentTitle.equals("auto")) {
                        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarDarkIcon(true).init();
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("解析startupParams错误", e);
            }
        }
    }

}
