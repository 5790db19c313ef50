/*
 * Shows a web page in a WebView, set up from the "h5Bundle" Bundle of the launching Intent.
 * onCreate runs setParams to read the URL, the startupParams JSON, the cookies and the
 * cookie-clearing mode, then initView, initData and initListener in that order, since later steps
 * use the fields and views that earlier ones set. The WebViewClient sends home.do pages back to
 * onlineUrl. When onlineUrl is on PORTAL_HOST, it loads PORTAL_LOGIN_URL if the session cookies
 * are missing. Downloads go to DownloadManager, or are opened if already on disk, and a file
 * chooser request waits in mUploadCallBackAboveL for onActivityResult.
 */
package com.dalnovex.ehome.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.util.AlertDialogUtils;
import com.dalnovex.ehome.util.CookieUtils;
import com.dalnovex.ehome.util.FileUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部在线应用
 */
public class ExternalOnlineActivity extends Activity {
    /**
     * 门户域名与登录页 (settings: tests point them at the stand-in server)
     */
    public static String PORTAL_HOST = "portal.example";
    public static String PORTAL_LOGIN_URL = "https://portal.example:8443/login.do";
    private View eoStatusBar;
    private WebView eoWebView;
    private LinearLayout eoTitleView;
    private TextView eoTitleTV;
    private ImageButton eoNavBackIV;
    private ImageButton eoNavCloseIV;
    /**
     * JSON text of display options (showTitleBar, defaultTitle, hasNavBack, transparentTitle),
     * read in setParams and applied in initData.
     */
    private String startupParams;
    private String onlineUrl;
    /**
     * initData compares this against string constants, so null or any value other than "1" or "2"
     * leaves the cookie store as it is.
     */
    private String isClearCookie;
    /**
     * Cookie text for onlineUrl, added after any clearing step.
     */
    private String onlineCookies;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView because it only fills the String fields and may set the
        // status bar style; initData relies on those fields.
        setParams();
        setContentView(R.layout.activity_external_online);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this)
                .navigationBarColor(R.color.white)
                .init();
        }
        // initView must come first, because initData and initListener dereference the views it
        // looks up.
        initView();
        initData();
        initListener();
    }


    private void initData() {
        // The settings and the WebViewClient are installed before loadUrl below, so JavaScript and
        // the home.do redirect already apply to the first page.
        initWebViewSetting();
        // fastjson parses the display options here, while setParams parses the same text again
        // with org.json for the status bar colours.
        com.alibaba.fastjson.JSONObject startupParamMap = JSON.parseObject(startupParams);

        //是否显示标题栏
        if (!StringUtil.isEmpty(startupParams)) {
            // A missing key keeps the default layout: {"showTitleBar":false} hides the whole title
            // bar, while {"showTitleBar":true} changes nothing.
            if (startupParamMap.containsKey("showTitleBar")) {   //是否显示标题栏
                //是否显示导航栏
                if (!startupParamMap.getBoolean("showTitleBar")) { //不显示标题栏
                    eoTitleView.setVisibility(View.GONE);
                }
            }

            if (startupParamMap.containsKey("defaultTitle")) {
                String defaultTitle = startupParamMap.getString("defaultTitle");
                eoTitleTV.setText(defaultTitle);
            }

            if (startupParamMap.containsKey("hasNavBack")) {  //是否显示返回键
                //是否显示导航栏
                if (!startupParamMap.getBoolean("hasNavBack")) {
                    eoNavBackIV.setVisibility(View.GONE);
                }
            }

            if (startupParamMap.containsKey("transparentTitle")) {
                String transparentTitle = startupParamMap.getString("transparentTitle");
                // Any non-empty value other than "none", such as "always" or "auto", gives the
                // spacer view the height of the system status bar.
                if (!StringUtil.isEmpty(transparentTitle) && !transparentTitle.equals("none")) {
                    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    ViewGroup.LayoutParams layoutParams = eoStatusBar.getLayoutParams();
                    layoutParams.height = statusBarHeight;
                    eoStatusBar.setLayoutParams(layoutParams);
                }
            }
        }


        //是否需要清除cookies  1.清除所有的cookies  2.清除指定的cookies
        Log.i("isClearCookie", String.valueOf(isClearCookie));
        if ("1".equals(isClearCookie)) {
            CookieUtils.getInstance().clearCookies();
        } else if ("2".equals(isClearCookie)) {
            CookieUtils.getInstance().clearCookies(onlineUrl);
        }
        //添加新的cookies
        if (!StringUtil.isEmpty(onlineCookies)) {
            // The cookies are added after the clearing step, so a "1" or "2" clear does not remove
            // them.
            CookieUtils.getInstance().addCookies(onlineUrl, onlineCookies);
        }
        eoWebView.loadUrl(onlineUrl);
        eoWebView.setWebChromeClient(new MyWebChromeClient());
        eoWebView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    private void initListener() {
        // Back walks the WebView history first and closes the screen only when there is nothing to
        // go back to.
        eoNavBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eoWebView.canGoBack()) {
                    eoWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Close always leaves at once, whatever the history; setCloseBtn shows it only when there
        // is history to skip.
        eoNavCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        eoWebView = (WebView) findViewById(R.id.eo_web_view);
        eoTitleView = (LinearLayout)findViewById(R.id.online_title_bar);
        eoTitleTV = (TextView)findViewById(R.id.online_tv_title);
        eoNavBackIV = (ImageButton)findViewById(R.id.online_tv_nav_back);
        eoNavCloseIV = (ImageButton)findViewById(R.id.online_nav_close);
        eoStatusBar = findViewById(R.id.online_status_bar_adjust_view);
    }

    /**
     * 设置WebView属性，能够执行Javascript脚本
     */
    private void initWebViewSetting() {
        WebSettings settings = eoWebView.getSettings();
        // JavaScript, DOM storage, databases and file access are enabled for the loaded pages.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, compatibility mode lets an HTTPS page still load some HTTP
            // content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        eoWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // This is called after each page load, so the close button follows the current
                // history.
                setCloseBtn();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each page is checked as it starts, so a portal page without session cookies is
                // replaced by the login page as soon as it begins loading.
                panMicroHandler(url);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.i(">>>>>>>>>>>>", "onReceivedError0：" + request.getUrl());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.i(">>>>>>>>>>>>", "onReceivedHttpError：" + request.getUrl() + ";");
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so a page with an invalid certificate
                // is not shown and no choice is offered.
                handler.cancel();
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This only logs, and returning the default lets WebView fetch every resource
                // itself.
                Log.i(">>>>>>>>>>>>", "shouldInterceptRequest0：" + request.getUrl());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This overload serves WebViews that pass a WebResourceRequest and the String one
                // below serves older ones. Both send any home.do navigation back to onlineUrl, and
                // returning true keeps WebView from loading it.
                // A tel: or mailto: link has no path.
                if (request.getUrl().getPath() != null && request.getUrl().getPath().contains("home.do")) {
                    view.loadUrl(onlineUrl);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(">>>>>>>>>>>>", "onReceivedError: " + errorCode + ";" + description + failingUrl);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Log.i(">>>>>>>>>>>>", "shouldInterceptRequest1：" + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("home.do")) {
                    view.loadUrl(onlineUrl);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Set as the WebView's download listener in initData. It reuses a file already in Download/
     * and downloads the URL otherwise.
     */
    public class MyWebViewDownLoadListener implements DownloadListener {

        private MyWebViewDownLoadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Any URL containing "blob" anywhere is ignored, not only the blob: scheme.
            if (url.contains("blob")) {
                return;
            }
            // The WebView's cookies for this URL go with the request, since DownloadManager
            // fetches the file outside the WebView's session.
            String cookies = CookieManager.getInstance().getCookie(url);
            //添加缓存逻辑
            String fileName = getFileName(url);
            if (fileName == null) {
                // without the FileName= marker the name comes from the response's headers or the URL
                fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            }
            // The name comes from the URL or the server's headers, so it may contain ../ parts,
            // which the check below rejects.
            String downloadFile = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
            // For example, a name of ../x.apk gives a canonical path outside Download/, so nothing
            // is downloaded or opened.
            if (!isInDownloadDir(downloadFile)) {
                return;
            }
            // An existing file is opened without downloading again; a new download is only started,
            // as the file is not there yet to be opened.
            boolean fileExist = FileUtils.isFileExist(downloadFile);
            if (!fileExist) {//如果文件不存在，才执行下载
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.addRequestHeader("Cookie", cookies);
                //指定下载到本地的文件可以被系统的媒体扫描文件扫描到
                request.allowScanningByMediaScanner();
                //指定文件存放的目的地址
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                // The destination set above matches downloadFile, so the existence check finds
                // this file on a later click.
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
            } else {
                FileUtils.openFileByPath(ExternalOnlineActivity.this, new File(downloadFile));
            }
        }
    }


    /**
     * 在拦截网页访问前做非法用户请求的过滤
     */
    private void panMicroHandler(String url) {

        // login.do is let through first, so loading PORTAL_LOGIN_URL below does not trigger this
        // check again and loop.
        if (url.contains("login.do")) {
            return;
        }
        // This matches the shouldOverrideUrlLoading redirect and also covers loads that bypass
        // that callback, such as loadUrl calls.
        if (url.contains("home.do")) {
            eoWebView.loadUrl(onlineUrl);
            return;
        }
        if (TextUtils.isEmpty(onlineUrl)) {
            return;
        }
        // The contains test means any onlineUrl with PORTAL_HOST in it gets the session check;
        // other sites load as they are.
        if (!onlineUrl.contains(PORTAL_HOST)) {
            return;
        }

        // Cookies are read for the URL now starting, not for onlineUrl.
        String cookies = CookieManager.getInstance().getCookie(url);
        Map<String, String> cookiesMap = CookieUtils.getInstance().getCookieNamesToMap(cookies);
        // Both userKey and JSESSIONID must be present and non-empty; a null map or an empty one
        // also leads to the login page.
        if (cookiesMap == null || cookiesMap.size() == 0 || TextUtils.isEmpty(cookiesMap.get("userKey")) || TextUtils.isEmpty(cookiesMap.get("JSESSIONID"))) {
            eoWebView.loadUrl(PORTAL_LOGIN_URL);
        }
    }

    private void setCloseBtn() {
        // With history, the back button navigates inside the page, so the close button is shown as
        // a way out at once.
        if (eoWebView.canGoBack()) {
            eoNavCloseIV.setVisibility(View.VISIBLE);
        } else {
            eoNavCloseIV.setVisibility(View.GONE);
        }

        // Only whether a cookie exists for onlineUrl is logged, never its value.
        String cookie = CookieManager.getInstance().getCookie(onlineUrl);
        Log.d(">>>>>>>>>>>>>>", "setCloseBtn: hasCookie=" + (cookie != null));

    }


    private boolean isInDownloadDir(String path) {
        try {
            String base = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling such as .../DownloadOld/a, or the
            // directory itself, does not count as inside; an IOException counts as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes everything after the first FileName= in the unescaped URL:
     * ...?id=7&FileName=report.pdf gives report.pdf, and ...FileName=a.pdf&v=2 gives a.pdf&v=2.
     * Without the marker it returns null.
     */
    public String getFileName(String url) {
        String fileName = null;
        String unEscape = FileUtils.unEscape(url);
        int index = unEscape.indexOf("FileName=");
        int length = unEscape.length();
        if (index != -1 && length != -1) {
            fileName = unEscape.substring(index + "FileName=".length(), length);
        }
        return fileName;

    }


    /**
     * Holds WebView's file chooser callback from onShowFileChooser until onActivityResult or
     * clearUploadMessage answers it. It is then set to null so it is answered only once.
     */
    private ValueCallback<Uri[]> mUploadCallBackAboveL;
    /**
     * onActivityResult matches this request code to pick out the chooser's result.
     */
    private final int REQUEST_CODE_FILE_CHOOSER = 111;

    /**
     * Answering with null tells WebView the choice was cancelled, so the page can ask for a file
     * again.
     */
    private void clearUploadMessage() {
        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        /**
         * Returning true tells WebView the dialog is handled here; the page waits until one of the
         * buttons calls confirm or cancel on the JsResult.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            View.OnClickListener confirmListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //完成一次界面交互
                    result.confirm();
                }
            };
            View.OnClickListener cancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //完成一次界面交互
                    result.cancel();
                }
            };
            AlertDialogUtils.showButtonCustomDialog(ExternalOnlineActivity.this, "温馨提示", message, getString(R.string.confirm), getString(R.string.cancel), confirmListener, cancelListener);
            return true;
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is stored so onActivityResult can answer it, and returning true tells
            // WebView the chooser is handled here.
            mUploadCallBackAboveL = filePathCallback;
            showFileChooser();
            return true;
        }
    }

    // choose file
    private void showFileChooser() {
        // Any MIME type is allowed, limited to openable content, and the system chooser lets the
        // user pick the app.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE_CHOOSER);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // Only data.getData() is used, so one file is returned; a cancelled chooser with null
            // data or no Uri falls through to clearUploadMessage.
            if (data != null ) {
                Uri result = data.getData();
                if (mUploadCallBackAboveL != null && result != null) {
                    mUploadCallBackAboveL.onReceiveValue(new Uri[]{result});
                    mUploadCallBackAboveL = null;
                    return;
                }
            }
            clearUploadMessage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in the web history when there is one; otherwise the default
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (eoWebView.canGoBack()) {
                eoWebView.goBack();
                return false;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    //销毁
    private void destroyWebView() {
        if (eoWebView != null) {

            // The WebView is taken out of its layout before stopLoading and destroy.
            ViewParent parent = eoWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(eoWebView);
            }

            eoWebView.stopLoading();
            try {
                eoWebView.destroy();
            } catch (Exception e) {
                LogUtil.e("销毁WebView失败", e);
            } finally {
                // The field is nulled even if destroy throws, so the null check above skips a
                // second teardown.
                eoWebView = null;
            }
        }
    }
    /**
     * 设置参数
     */
    private void setParams() {
        Intent intent = getIntent();
        // Without the h5Bundle extra, all four String fields stay null.
        Bundle bundle = intent.getBundleExtra("h5Bundle");
        if (bundle == null) {
            return;
        }
        onlineUrl = bundle.getString("url");
        startupParams = bundle.getString("startupParams");
        onlineCookies = bundle.getString("cookies");
        isClearCookie = bundle.getString("isClearCookie");
        if (!StringUtil.isEmpty(startupParams)) {
            try {
                JSONObject object = new JSONObject(startupParams);
                // org.json getString throws when transparentTitle is missing, so startupParams
                // without that key only logs and skips the style below.
                String background = object.getString("transparentTitle");
                // Only "always" and "auto" switch to dark status bar text and navigation icons,
                // while initData sizes the spacer for any value except "none"; "top", for example,
                // gets the spacer without the dark style.
                if (!StringUtil.isEmpty(background) && (background.equals("always") || background.equals("auto"))) {
                    ImmersionBar.with(this)
                        .statusBarDarkFont(true)
                        .navigationBarDarkIcon(true)
                        .init();
                }
            } catch (JSONException e) {
                LogUtil.e("解析startupParams错误", e);
            }
        }
    }
}
