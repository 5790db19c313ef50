/*
 * Hosts a DWebView page whose URL, title and optional bar colour come from the launching Intent's
 * extras, and answers the page's bridge calls through JsCallback methods that each receive a
 * message and a dsbridge CompletionHandler. Some methods complete their handler at once; others
 * store it in a field (photoHander, locationHander, backHander) until a permission result,
 * activity result or location callback finishes it. Events also go from native code to the page
 * through dwebView.callHandler: "netWorkChanged" from the connectivity receiver and
 * "locationUpdated" while continuous location is on. The title-bar back button and the hardware
 * back key both read the isBack flag that the page sets. onCreate builds the WebView and adds a
 * JsApi built on this activity, and onDestroy tears down the WebView, the receiver and the
 * location helper.
 */
package com.dalnovex.ehome.dsbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import org.xutils.common.util.LogUtil;
import com.zalreria.fpaas.common.utils.StringUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.zalreria.venus.utils.DeviceUtils;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.Receiver.NetworkChangeReceiver;
import com.dalnovex.ehome.plugin.CCNativeUI;
import com.dalnovex.ehome.util.AlertDialogUtils;
import com.dalnovex.ehome.util.AppUtil;
import com.dalnovex.ehome.util.BaiduMapUtils;
import com.dalnovex.ehome.util.FileSizeUtil;
import com.dalnovex.ehome.util.FileUtils;
import com.dalnovex.ehome.util.GlideLoader;
import com.dalnovex.ehome.util.ProviderUtil;
import com.dalnovex.ehome.util.WifiUtil;
import com.dalnovex.ehome.view.SelectPicPopupWindow;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

import org.jetbrains.annotations.NotNull;
import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.OnReturnValue;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class DsBridgeWebViewActivity extends Activity implements JsCallback {

    private final String TAG = "DsBridgeWebView";
    private DWebView dwebView;
    private TextView online_tv_title;

    private ImageButton navBack;
    private ImageButton navClose;
    private NetworkChangeReceiver networkChangeReceiver = null;

    /**
     * Folder that camera captures are written to. openCamera puts a timestamped file inside it.
     */
    private File PHOTODIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Path of the file most recently given to the camera. onActivityResult reads it for request
     * code 18823, and it is set only just before the camera activity starts.
     */
    private String photoPath;

    /**
     * Pending handler for an image request, shared by the camera and album flows. A newer request
     * replaces an older one, and onActivityResult completes it on a worker thread.
     */
    private CompletionHandler<String> photoHander;
    /**
     * Handler left by isbackPage. It is completed on the next back press while isBack is "false",
     * in place of navigating.
     */
    private CompletionHandler<String> backHander;
    /**
     * Handler held while the location permission dialog is open. onRequestPermissionsResult uses
     * it and then clears it.
     */
    private CompletionHandler<String> locationHander;
    /**
     * Last network type sent to the page. It starts empty, so the first non-empty type is
     * forwarded and a repeat of the same type is dropped.
     */
    private String netWork = "";
    /**
     * Compared as text: only the exact string "false" stops normal back navigation, and any other
     * value keeps it.
     */
    private String isBack = "true";

    /**
     * Request code for the location permission prompt. onRequestPermissionsResult matches it.
     */
    public static final int permissionCode = 123431;

    private RelativeLayout online_title_bar_layout;


    /**
     * Created the first time the picker is needed and reused after that, so its click listener
     * never changes.
     */
    private SelectPicPopupWindow selectPicPopupWindow;


    /**
     * While true, every location fix is also pushed to the page as "locationUpdated".
     * openGpsLocation sets it and closeGpsLocation clears it.
     */
    private boolean isLongLocation = false;


    /**
     * Volatile so that a read from another thread sees the latest activity set or cleared by the
     * lifecycle methods.
     */
    private static volatile DsBridgeWebViewActivity instance;

    /**
     * WebView's callback for an HTML file input. It is held until the chooser activity returns and
     * is answered with either one Uri or null.
     */
    private ValueCallback<Uri[]> mUploadCallBackAboveL;

    private final int REQUEST_CODE_FILE_CHOOSER = 111;


    /**
     * If the page set isBack to "false" and left a handler, the press is reported by completing it
     * with "success", and the flag is reset so that the next press navigates. If the flag is
     * "false" but no handler is held, nothing happens here. Otherwise the WebView goes back in its
     * history, or the activity finishes when there is no history.
     */
    private void onBackClick(View v) {
        if ("false".equals(isBack)) {
            if (backHander != null) {
                backHander.complete("success");
                backHander = null;
                isBack = "true";
            }
        } else {
            if (dwebView.canGoBack()) {
                dwebView.goBack();
            } else {
                this.finish();
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that getInstance returns this screen as soon as creation starts.
        instance = this;
        setContentView(R.layout.activity_dsbridge_h5);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this).navigationBarColor(R.color.white).init();
        }

        dwebView = (DWebView) findViewById(R.id.dwebview);
        online_tv_title = (TextView) findViewById(R.id.online_tv_title);

        online_title_bar_layout = findViewById(R.id.online_title_bar_layout);


        // url, title and bgColor are all read from the extras. bgColor goes to Color.parseColor,
        // so it must be a colour string such as "#RRGGBB", and a string it can't parse makes it
        // throw.
        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        String title = bundle.getString("title");
        String bgColor = bundle.getString("bgColor");
        if (StringUtil.isEmpty(bgColor)) {
            ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).fitsSystemWindows(true).init();
            online_title_bar_layout.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(bgColor).fitsSystemWindows(true).init();
            online_title_bar_layout.setBackgroundColor(Color.parseColor(bgColor));
        }
        online_tv_title.setText(title);

        // The settings and clients are installed before loadUrl, so the first load already uses
        // them.
        initWebViewSetting();
        dwebView.loadUrl(url);

        dwebView.addJavascriptObject(new JsApi(this), null);

        // This is a static WebView switch, so it turns on remote debugging for every WebView in
        // the process, not only this one.
        DWebView.setWebContentsDebuggingEnabled(true);


        navBack = (ImageButton) findViewById(R.id.online_tv_nav_back);
        navClose = (ImageButton) findViewById(R.id.online_nav_close);


        // Both handlers are attached after loadUrl. The close button's visibility is then managed
        // by setCloseBtn when each page finishes.
        navBack.setOnClickListener((v) -> onBackClick(v));
        navClose.setOnClickListener(v -> finish());

        // The receiver is registered only once, and onDestroy unregisters it.
        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, filter);

            networkChangeReceiver.setCallBackNetWork(new NetworkChangeReceiver.CallBackNetWork() {
                @Override
                public void callBack(String netWorkType) {
                    Log.i(TAG, netWorkType);
                    // Skips a repeat, e.g. "WIFI" followed by "WIFI". A change such as "WIFI" to
                    // "4G" updates netWork and is sent to the page.
                    if (netWorkType.equals(netWork)) {
                        return;
                    }

                    netWork = netWorkType;
                    // The page is notified, and whatever the page's handler returns is ignored.
                    dwebView.callHandler("netWorkChanged", new Object[]{netWorkType},
                            new OnReturnValue<String>() {
                                @Override
                                public void onValue(String retValue) {
                                }
                            });
                }
            });
        }
    }

    private void initWebViewSetting() {
        // Sets up the immersive bar with fitsSystemWindows and dark status-bar text.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).init();
        WebSettings webSettings = dwebView.getSettings();
        //设置能够进行滚动
        dwebView.setVerticalScrollBarEnabled(true);
        dwebView.setHorizontalScrollBarEnabled(true);
        //支持js
        webSettings.setJavaScriptEnabled(true);//支持JavaScript
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setAppCacheEnabled(false);//不使用缓存
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setDatabaseEnabled(true);
        //设置User Agent
        webSettings.setUserAgentString(dwebView.getSettings().getUserAgentString() + ";" + "EHomeMobile");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images,
            // under WebView's own rules.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        dwebView.setWebViewClient(new WebViewClient() {

            // Runs after each page load, so the close button shows exactly when back history
            // exists.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //有后退历史时显示关闭按钮
                setCloseBtn();
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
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


            // Every SSL error cancels the load instead of proceeding past it.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                handler.cancel();
            }

            // Only logs each request. Returning the superclass result leaves loading to the
            // WebView's default path.
            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                Log.i(">>>>>>>>>>>>", "shouldInterceptRequest0：" + request.getUrl());
                return super.shouldInterceptRequest(webView, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                Log.i(">>>>>>>>>>>>", "shouldInterceptRequest1：" + s);
                return super.shouldInterceptRequest(webView, s);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(">>>>>>>>>>>>", "onReceivedError: " + errorCode + ";" + description + failingUrl);
            }
        });


        dwebView.setWebChromeClient(new WebChromeClient() {

            // Stores the callback and opens the system chooser. Returning true tells WebView that
            // the callback will be answered later, in onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallBackAboveL = filePathCallback;
                showFileChooser();
                return true;
            }
        });

    }

    /**
     * Asks for one openable file of any MIME type. The answer comes back under
     * REQUEST_CODE_FILE_CHOOSER, and only the single Uri from getData is used.
     */
    private void showFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_CODE_FILE_CHOOSER);
    }

    /**
     * Shows the close button only when the WebView has back history, and hides it (GONE)
     * otherwise.
     */
    private void setCloseBtn() {
        if (dwebView.canGoBack()) {
            navClose.setVisibility(View.VISIBLE);
        } else {
            navClose.setVisibility(View.GONE);
        }
    }

    /***
     * 销毁WebView
     */
    private void destroyWebView() {
        if (dwebView != null) {
            ViewParent parent = dwebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(dwebView);
            }
            dwebView.stopLoading();
            try {
                //销毁WebView
                dwebView.destroy();
            } catch (Exception e) {
                LogUtil.e("销毁WebView失败", e);
            } finally {
                dwebView = null;
            }
        }
    }


    @Override
    public void onDestroy() {
        // The WebView is torn down first, then the connectivity receiver is unregistered and the
        // shared location helper is cleared.
        destroyWebView();
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        BaiduMapUtils.getsInstance().clear();
        // The instance is cleared only if it is still this one, so a newer activity that already
        // replaced it stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The screen that is open (set in onCreate, cleared in onDestroy), null when none is.
     */
    public static DsBridgeWebViewActivity getInstance() {
        return instance;
    }


    @Override
    public void getConnectWifi(Object msg, CompletionHandler<String> handler) {
        WifiUtil wifiUtil = WifiUtil.getInstance(this);
        String wifis = wifiUtil.getCurrentWifiInfo();
        if (!StringUtil.isEmpty(wifis)) {
            handler.complete(wifis);
        } else {
            handler.complete("当前设备未连接wifi");
        }
    }

    @Override
    public void closeWebView(Object msg, CompletionHandler<String> handler) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DsBridgeWebViewActivity.this.finish();
            }
        });
        handler.complete("success");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getCurrentLocation(Object msg, CompletionHandler<String> handler) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            locationHander = handler;
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, permissionCode);
        } else {
            startGpsLoaction(handler);
        }

    }

    @Override
    public void getDeviceId(Object msg, CompletionHandler<String> handler) {
        handler.complete(DeviceUtils.getDeviceId(this));
    }

    @Override
    public void getDeviceInfo(Object msg, CompletionHandler<String> handler) {
        PermissionUtils.permission(PermissionConstants.PHONE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                AlertDialogUtils.showInfoDialog(DsBridgeWebViewActivity.this, "需要获取手机状态权限");
            }

            @Override
            public void onGranted() {
                JSONObject jsonObject = AppUtil.getDeviceInfo(DsBridgeWebViewActivity.this);
                handler.complete(jsonObject.toString());
            }
        }).request();
    }

    @Override
    public void previewFile(Object msg, CompletionHandler<String> handler) {
        File file = new File(String.valueOf(msg));
        if (!file.isFile()) {
            handler.complete("文件不存在");
        } else if (FileUtils.openFileByPath(this, file)) {
            handler.complete("success");
        } else {
            handler.complete("无法打开该文件");
        }
    }

    @Override
    public void getLocalImage(Object msg, CompletionHandler<String> handler) {
        int isSystem = (int) msg;
        photoHander = handler;
        if (isSystem == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onDenied() {
                            AlertDialogUtils.showInfoDialog(DsBridgeWebViewActivity.this, "需要获取相机和文件读写权限");
                        }

                        @Override
                        public void onGranted() {
                            // The first child of the content frame serves as the anchor, so the
                            // popup sits at the bottom of the screen.
                            ViewGroup contentView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                            if (selectPicPopupWindow == null) {
                                selectPicPopupWindow = new SelectPicPopupWindow(DsBridgeWebViewActivity.this, new View.OnClickListener() {

                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.tv_take_picture://拍照
                                                openCamera(null);
                                                break;
                                            case R.id.tv_select_picture://从相册获取
                                                openAlbum(null);
                                                break;
                                            default:
                                                break;
                                        }

                                    }
                                });
                            }
                            selectPicPopupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }).request();

                }
            });

        } else if (isSystem == 1) {//拍照
            openCamera(null);
        } else if (isSystem == 2) {//相册
            openAlbum(null);
        }
    }

    @Override
    public void getNetStatus(Object msg, CompletionHandler<String> handler) {
        PermissionUtils.permission(PermissionConstants.PHONE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                AlertDialogUtils.showInfoDialog(DsBridgeWebViewActivity.this, "需要获取手机状态权限");
            }

            @Override
            public void onGranted() {
                String type = NetworkChangeReceiver.getCurrentNetType(DsBridgeWebViewActivity.this);
                handler.complete(type);
            }
        }).request();
    }

    @Override
    public void getWifiInfo(Object msg, CompletionHandler<String> handler) {
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                AlertDialogUtils.showInfoDialog(DsBridgeWebViewActivity.this, "需要获取定位权限");
            }

            @Override
            public void onGranted() {
                WifiUtil wifiUtil = WifiUtil.getInstance(DsBridgeWebViewActivity.this);
                String wifis = wifiUtil.getWifiList();
                if (!StringUtil.isEmpty(wifis)) {
                    handler.complete(wifis);
                } else {
                    handler.complete("无法获取周边wifi信息");
                }
            }
        }).request();
    }

    @Override
    public void setTitle(Object msg, CompletionHandler<String> handler) {
        String title = msg.toString();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                online_tv_title.setText(title);
            }
        });
        handler.complete("设置成功");
    }

    @Override
    public void openAlbum(Object msg, CompletionHandler<String> handler) {
        photoHander = handler;
        openAlbum(null);
    }

    @Override
    public void openCamera(Object msg, CompletionHandler<String> handler) {
        photoHander = handler;
        openCamera(null);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void openGpsLocation(Object msg, CompletionHandler<String> handler) {
        // The flag is set before the permission check, so location that starts after a later grant
        // also pushes fixes to the page.
        isLongLocation = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            locationHander = handler;
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, permissionCode);
        } else {
            startGpsLoaction(handler);
        }

    }

    @Override
    public void closeGpsLocation(Object msg, CompletionHandler<String> handler) {
        isLongLocation = false;
        BaiduMapUtils.getsInstance().stopLocation();
        handler.complete("success");
    }

    /**
     * 定位权限申请结果：授权后继续定位
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only location requests that have a parked handler are handled here. A single grant is
        // enough: for grantResults {DENIED, GRANTED} the second entry starts location once. The
        // handler is cleared either way, so when both are denied the page's call is never
        // completed.
        if (requestCode == permissionCode && locationHander != null) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    startGpsLoaction(locationHander);
                    break;
                }
            }
            locationHander = null;
        }
    }


    @Override
    public void isbackPage(Object isBack, CompletionHandler<String> handler) {
        this.isBack = isBack.toString();
        backHander = handler;
    }

    private void clearUploadMessage() {
        if (mUploadCallBackAboveL != null) {
            // Passing null tells WebView the file choice was cancelled, so the page can open a
            // file input again.
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }
    }

    private void sendGpsDataToH5(String datas) {
        // The value the page returns is only logged.
        dwebView.callHandler("locationUpdated", new Object[]{datas},
                new OnReturnValue<String>() {
                    @Override
                    public void onValue(String retValue) {
                        Log.i(TAG, "调用h5的函数locationUpdated后回传给原生的值：" + retValue);
                    }
                });
    }

    private void startGpsLoaction(final CompletionHandler<String> handler) {
        // Exceptions from handling a fix are caught and printed, so they never propagate back into
        // the location helper's callback.
        BaiduMapUtils.OnceSiteCallBack callBack = new BaiduMapUtils.OnceSiteCallBack() {
            @Override
            public void onBDLocation(BDLocation location) {
                try {
                    hanndleLocationData(handler, location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        BaiduMapUtils.getsInstance().initOnceSite(callBack);
    }

    /**
     * Builds JSON with a joined address, the latitude and the longitude, e.g.
     * {"address":"<province><city><district><street>","latitude":31.2,"longitude":121.5}. The
     * address parts are joined with no separator, so a null part appears as the text "null". The
     * same JSON completes the handler when one is given and is pushed to the page while
     * isLongLocation is on.
     */
    private void hanndleLocationData(CompletionHandler<String> handler, @NotNull BDLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String address = location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet();
        location.getLocType();
        com.alibaba.fastjson.JSONObject jsonMap = new com.alibaba.fastjson.JSONObject();
        jsonMap.put("address", address);
        jsonMap.put("latitude", latitude);
        jsonMap.put("longitude", longitude);
        if (handler != null) {
            handler.complete(jsonMap.toJSONString());
        }
        if (isLongLocation) {
            sendGpsDataToH5(jsonMap.toJSONString());
        }
    }

    private void openAlbum(final CompletionHandler<String> handler) {
        // After the STORAGE grant, a one-image picker opens with its camera hidden. The choice
        // comes back with request code 10001.
        PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                AlertDialogUtils.showInfoDialog(DsBridgeWebViewActivity.this, "需要获取文件读写权限");
            }

            @Override
            public void onGranted() {
                //打开图片选择器，结果在 onActivityResult 中以 10001 返回
                ImagePicker.getInstance().setTitle("选择图片")
                        .showCamera(false)
                        .showImage(true)
                        .showVideo(false)
                        .setSingleType(true)
                        .setMaxCount(1)
                        .setImageLoader(new GlideLoader())
                        .start(DsBridgeWebViewActivity.this, 10001);
            }
        }).request();
    }

    private void openCamera(final CompletionHandler<String> handler) {
        // The output file is named and photoPath recorded before the camera starts, so
        // onActivityResult can find the capture.
        PermissionUtils.permission(PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                AlertDialogUtils.showInfoDialog(DsBridgeWebViewActivity.this, "需要获取拍照权限");
            }

            @Override
            public void onGranted() {
                File file = new File(PHOTODIR, getPhotoFileName());
                Intent takePictureIntent = getTakePickIntent(file);
                photoPath = file.getPath();
                startActivityForResult(takePictureIntent, 18823);
            }
        }).request();
    }


    /**
     * Dismisses the picker popup only if it exists and is showing.
     */
    private void closePopWindow() {
        if (selectPicPopupWindow != null && selectPicPopupWindow.isShowing()) {
            selectPicPopupWindow.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker popup is closed for every result, whatever the request code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closePopWindow();
            }
        });

        // A cancelled capture skips this branch, so photoHander stays pending. Decoding and Base64
        // run on a new thread, and the file size chooses the compression flag.
        if (requestCode == 18823 && resultCode == RESULT_OK) {
            Log.i(TAG, "photoPath:" + photoPath);
            if (!StringUtil.isEmpty(photoPath)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        double fileSize = FileSizeUtil.getFileOrFilesSize(photoPath);
                        String bytes = CCNativeUI.bitmapToBase64(BitmapFactory.decodeFile(photoPath), CCNativeUI.getIsCompress(fileSize));
                        photoHander.complete(bytes);
                    }
                }).start();
            }
        } else if (requestCode == 10001 && resultCode == RESULT_OK) {
            // The picker returns paths under "selectItems". Only the first is used, since the
            // picker allows one.
            List<String> photoList = null;
            if (data != null) {
                photoList = data.getStringArrayListExtra("selectItems");
                if (photoList != null && photoList.size() > 0) {
                    List<String> finalPhotoList = photoList;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String path = finalPhotoList.get(0);
                            double fileSize = FileSizeUtil.getFileOrFilesSize(path);
                            String bytes = CCNativeUI.bitmapToBase64(BitmapFactory.decodeFile(path), CCNativeUI.getIsCompress(fileSize));
                            photoHander.complete(bytes);
                        }
                    }).start();
                }
            }

        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            //选择文件处理 h5上传文件
            Uri result = null;
            if (data != null && mUploadCallBackAboveL != null) {
                result = data.getData();
            }

            if (result != null) {
                mUploadCallBackAboveL.onReceiveValue(new Uri[]{result});
                mUploadCallBackAboveL = null;
            } else {
                clearUploadMessage();
            }
        }
    }

    public Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(f);
        } else {
            uri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), f);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    /**
     * The quoted 'IMG' is literal text, so names look like IMG_<yyyyMMdd>_<HHmmss>.jpg. Two shots
     * in the same second get the same name. java.sql.Date extends java.util.Date, so format
     * accepts it.
     */
    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors onBackClick. The difference is that a "false" flag with no handler falls back to
        // the default back behaviour. After handling a press here, it returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("false".equals(isBack)) {
                if (backHander != null) {
                    backHander.complete("success");
                    backHander = null;
                    isBack = "true";
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                if (dwebView.canGoBack()) {
                    dwebView.goBack();
                } else {
                    DsBridgeWebViewActivity.this.finish();
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


}
