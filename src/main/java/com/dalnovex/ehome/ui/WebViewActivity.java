/*
 * Hosts a full-screen WebView page whose title, address and header colour come from the launching
 * Intent, and answers the page's file inputs with photos, gallery picks or recorded video.
 * onCreate styles the header, configures the WebView and then loads the address. A file input goes
 * through openFileInput, which stores the page's pending callback in one of two fields. It then
 * starts a video recording or shows a bottom sheet whose camera and album buttons launch other
 * activities. onActivityResult delivers the chosen Uris into that stored callback and clears it,
 * and every cancel path answers it with null instead.
 */
package com.dalnovex.ehome.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreria.fpaas.common.utils.StringUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.zalreria.venus.utils.CustomDialogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.base.BaseActivity;
import com.dalnovex.ehome.util.ProgressDialogUtils;
import com.dalnovex.ehome.util.ProviderUtil;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.common.util.LogUtil;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private RelativeLayout actionbar_subheader;
    private Context context;
    /**
     * Pending single-Uri callback from the older file-chooser path; it is non-null only while a
     * file input waits for an answer, and is nulled as soon as it has been answered.
     */
    public ValueCallback<Uri> mFileUploadCallbackFirst;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it follows the same rule, and in practice
     * at most one of the two callback fields is set at a time.
     */
    public ValueCallback<Uri[]> mFileUploadCallbackSecond;
    private final int FINISH_CURRENT_WEBVIEW = 10001;
    private Intent intent;
    private PopupWindow photoPickedWindow;
    private View photoPickedView;
    /**
     * Where the camera is told to write the current photo; onActivityResult reads it back, so it
     * must survive between doTakePhoto and the result.
     */
    private File photoFile;
    private View exitLayout;
    public String mLanguageIso3;
    private String[] fileChooserTypes;
    /**
     * Absolute path of the file made by createImageFile, written each time that method runs.
     */
    private String mCameraPhotoPath;
    /**
     * file: Uri of the video file prepared in openFileInput, delivered to the page when the
     * recording returns RESULT_OK.
     */
    private Uri fileUri;
    /**
     * The three request codes are distinct, so onActivityResult can tell which launched activity
     * is reporting back.
     */
    private int REQUEST_CODE_FILE_PICKER = 10002;
    private int REQUEST_CODE_IMAGE_CAPTURE = 10003;
    private int REQUEST_CODE_CAPTURE_VIDEO = 10004;
    private String actionTitle;
    /**
     * Address loaded in onCreate, and also the reference origin for geolocation prompts.
     */
    private String actionUrl;
    private boolean isMall = false;

    @SuppressLint("SdCardPath")
    private File createImageFile() {
        // Always the same name, tmp.png, in the root of external storage, so repeated calls reuse
        // one file.
        File imageFile = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        mCameraPhotoPath = imageFile.getAbsolutePath();
        // The file is created empty if missing; a creation failure is only printed and the File is
        // still returned.
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    private File createMediaFile() throws IOException {
        // Videos go under a CameraDemo folder in the public Movies directory, and the folder is
        // created on first use.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "CameraDemo");
        if (!mediaStorageDir.exists()) {
            try {
                mediaStorageDir.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        // The name follows VID_yyyyMMdd_HHmmss.mp4. The file itself is not created here; the
        // recorder writes it through EXTRA_OUTPUT.
        String timeStamp = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir + java.io.File.separator + timeStamp + ".mp4");
        return mediaFile;
    }

    /**
     * Decodes standard Base64 and reads the bytes as UTF-8; malformed input throws
     * IllegalArgumentException, which getFileUploadPromptLabel catches.
     */
    public static String decodeBase64(String input) throws IllegalArgumentException, UnsupportedEncodingException {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return new String(bytes, "UTF-8");
    }

    /**
     * Answers whichever callback is pending with null, which the page reads as "no file", and then
     * clears it. The single-Uri field takes precedence, and once cleared, further calls do
     * nothing.
     */
    private void doCallBackWithoutRes() {
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
            mFileUploadCallbackFirst = null;
        } else if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
            mFileUploadCallbackSecond = null;
        }
    }

    private void doPickPhotoFromGallery(boolean maultiple) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);

        if (maultiple) {
            // Multi-select is requested only on API 18 and above, where EXTRA_ALLOW_MULTIPLE
            // exists. The result may then come back as ClipData instead of a single data Uri.
            if (Build.VERSION.SDK_INT >= 18) {
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }

        photoPickerIntent.setType("image/*");

        startActivityForResult(Intent.createChooser(photoPickerIntent, getFileUploadPromptLabel()),
                REQUEST_CODE_FILE_PICKER);

    }

    private void doTakePhoto() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

        // The photo is placed in the shared DCIM/Camera folder under a timestamped name, and the
        // field keeps it for onActivityResult.
        File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

        // 照片命名
        photoFile = new File(dir, getPhotoFileName());

        // 跳转到调取摄像头页面 (from Android 7 on a file: Uri may not leave the app)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), photoFile));
        // The camera writes through a FileProvider content Uri built from photoFile, while the
        // result path turns the same file into a file: Uri for the page.
        startActivityForResult(takePictureIntent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quotes make IMG a literal, so the name reads IMG_yyyyMMdd_HHmmss.jpg in the device's
        // local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    private void initCookieSetting() {
        // Cookies are accepted process-wide through the shared CookieManager, so sessions set by
        // pages persist across loads.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    private void initPhotoPickView() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new view and PopupWindow are inflated on every file request and replace the previous
        // references, so the listeners below always act on the current sheet.
        photoPickedView = mLayoutInflater.inflate(R.layout.menu_change_icon, null);
        photoPickedView.setFocusable(true);
        photoPickedView.setFocusableInTouchMode(true);
        photoPickedWindow = new PopupWindow(photoPickedView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        photoPickedWindow.setOutsideTouchable(false);
        photoPickedWindow.setFocusable(true);
        photoPickedWindow.setTouchable(true);
        photoPickedWindow.setBackgroundDrawable(new BitmapDrawable());
        // The sheet is anchored to the bottom of the decor view and spans the full width.
        photoPickedWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        View outsideView = photoPickedView.findViewById(R.id.menu_outside);
        // Each way of leaving the sheet answers the page with null before dismissing. Because
        // doCallBackWithoutRes clears the field, the dismiss listener that runs afterwards finds
        // nothing left to answer.
        outsideView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Dismiss when click outside the PopupWindow
                doCallBackWithoutRes();

                photoPickedWindow.dismiss();
            }
        });

        outsideView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.w("outsideView Back:" + keyCode);
                doCallBackWithoutRes();

                photoPickedWindow.dismiss();

                return false;
            }
        });
        photoPickedView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.w("photoPickedView Back:" + keyCode);
                doCallBackWithoutRes();

                photoPickedWindow.dismiss();

                return false;
            }
        });
        photoPickedWindow.getContentView().findViewById(R.id.menu).setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.w("photoPickedWindow Back:" + keyCode);
                doCallBackWithoutRes();

                photoPickedWindow.dismiss();
                return false;
            }
        });

        // This catches dismissals that none of the buttons handle. The camera and album buttons
        // remove this listener first so that their later results can still reach the page.
        photoPickedWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                LogUtil.w("photoPickedWindow dismiss");
                // Closed without a choice (the back key too): the page's file input is answered empty.
                doCallBackWithoutRes();
            }
        });
    }

    private void initView() // 初始化布局
    {
        RelativeLayout subHeader = (RelativeLayout) findViewById(R.id.layout_title);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);

        actionbar_subheader = (RelativeLayout) findViewById(R.id.actionbar_subheader);

        // The URL and title come from the ACTION_PASS_ARGS and ACTION_PASS_PARAMS extras;
        // showTitleBar and bgColor control the header.
        intent = getIntent();
        if (intent == null)
            return;

        try {

            // 获取标题和网址
            actionTitle = intent.getStringExtra("ACTION_PASS_PARAMS");
            actionUrl = intent.getStringExtra("ACTION_PASS_ARGS");
            String showTitleBar = intent.getStringExtra("showTitleBar");
            String bgColor = intent.getStringExtra("bgColor");

            // Matching is case-insensitive, so "no" or "No" also hides both header rows, leaving a
            // white status bar with dark icons.
            if ("NO".equalsIgnoreCase(showTitleBar)) {
                ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                        .fitsSystemWindows(true).init();
                actionbar_subheader.setVisibility(View.GONE); // 通过参数控制页面完全全屏
                subHeader.setVisibility(View.GONE); // 隐藏顶部二级栏目
            } else {
                actionbar_subheader.setVisibility(View.VISIBLE);
                subHeader.setVisibility(View.VISIBLE);
                // With no bgColor the header and status bar stay white. Otherwise the same string
                // is parsed for both, for example "#3366FF", and a value Color.parseColor rejects
                // throws into the catch below.
                if(StringUtil.isEmpty(bgColor)){
                    ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                    .fitsSystemWindows(true).init();   
                    
                    actionbar_subheader.setBackgroundColor(Color.parseColor("#ffffff"));
                }else{
                    ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(bgColor)
                    .fitsSystemWindows(true).init();   
                    actionbar_subheader.setBackgroundColor(Color.parseColor(bgColor));
                }
            }

            // The back area is hidden in every case, so leaving the screen depends on the system
            // back key or onBackClick.
            backLayout.setVisibility(View.GONE);
            title.setText(actionTitle);
            // An empty or missing URL falls back to a fixed default address so that onCreate
            // always has something to load.
            if (StringUtils.isEmpty(actionUrl)) {
                actionUrl = "http://www.baidu.com";
            }
        } catch (Exception e) {
            // Any exception in this block, such as an unparsable colour, also replaces the URL
            // with the fallback, even when a valid URL was passed.
            actionUrl = "http://www.baidu.com";
            e.printStackTrace();
        }

    }

    @SuppressLint("JavascriptInterface")
    private void initWebViewSetting() {
        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and the database API are enabled for the page's scripts.
        // LOAD_NO_CACHE makes each load ignore the HTTP cache and go to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 不显示缩放工具
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Geolocation permission data is kept in the app-private "database" directory.
        webSettings.setGeolocationDatabasePath(context.getApplicationContext().getDir("database", 0).getPath());
        webSettings.setDomStorageEnabled(true);

        webSettings.setDefaultFontSize(16);

        // A fixed 100% text zoom and a 16px default font keep page text the same regardless of the
        // system font scale.
        webSettings.setTextZoom(100);
        //设置 userAgent
        webSettings.setUserAgentString("EHomeMobile");
        // This activity is exposed to scripts as window.android; of the methods declared here,
        // only the ones marked @JavascriptInterface are callable, and getLocationInfo is the only
        // one.
        webView.addJavascriptInterface(this, "android");
        // 参数javaScriptCanOpenWindowsAutomatic满足的情况下，点击
        // window.open时才会执行WebChromeClient#onCreateWindow
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Only the site the screen was opened on gets the location, not every page it goes on to.
                Uri asking = Uri.parse(origin), opened = Uri.parse(actionUrl);
                // The grant is true only when the asking origin has the same scheme and host:port
                // as actionUrl. The false third argument stops WebView from remembering the
                // decision, so every prompt is checked again.
                callback.invoke(origin, StringUtils.equals(asking.getScheme(), opened.getScheme())
                        && StringUtils.equals(asking.getAuthority(), opened.getAuthority()), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            /**
             * 点击 <input type="file"> 标签后由系统回调，
             * 在此打开文件选择，并把选择好的文件通过 valueCallback 回传给 WebView。
             */
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                LogUtil.w("acceptType --" + acceptType);
                // This path handles a single file, so it passes only the single-Uri callback and
                // never enables multi-select.
                openFileInput(uploadMsg, null, acceptType, false);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {

                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                LogUtil.w("acceptTypes --" + acceptTypes[0]);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The flag passed on is whether the page allows multiple files; it becomes the
                    // album's multi-select switch through setPhotoPickedFunc.
                    boolean capture = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
                    openFileInput(null, filePathCallback, acceptTypes[0], capture);
                    // Returning true tells WebView that filePathCallback will be answered later;
                    // below API 21 false is returned and the callback is not stored.
                    return true;
                }
                return false;
            }

           @Override
            public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
                // The message is shown in the app's own dialog, and result.cancel() releases the
                // waiting script at once. Returning true keeps WebView from showing its own alert
                // as well.
                CustomDialogUtils.alertDialog(context,  message);
       
                result.cancel();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                LogUtil.w("webView url =" + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load, so the page never proceeds over a
                // failed TLS check.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.w("url =" + url);
                // Returning false lets the WebView itself load every link, so navigation stays
                // inside this screen and builds its back history.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * The flag only affects the album, which asks for multi-select; the camera always returns a
     * single photo.
     */
    private void setPhotoPickedFunc(final boolean maultiple) {
        View camara = photoPickedView.findViewById(R.id.select_photo_camara);
        camara.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doTakePhoto();
                // the camera's result answers the page
                photoPickedWindow.setOnDismissListener(null);
                photoPickedWindow.dismiss();
            }
        });
        View album = photoPickedView.findViewById(R.id.select_photo_album);
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickPhotoFromGallery(maultiple);
                // the album's result answers the page
                photoPickedWindow.setOnDismissListener(null);
                photoPickedWindow.dismiss();
            }
        });

        View cancel = photoPickedView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit cancel answers the page with no file and then closes the sheet.
                doCallBackWithoutRes();
                photoPickedWindow.dismiss();
            }
        });

    }

    public String getFileUploadPromptLabel() {
        try {
            // choose 文件 base64编码显示提示文本
            if (mLanguageIso3.equals("zho"))
                return decodeBase64("6YCJ5oup5LiA5Liq5paH5Lu2");
            if (mLanguageIso3.equals("spa"))
                return decodeBase64("RWxpamEgdW4gYXJjaGl2bw==");
            if (mLanguageIso3.equals("hin"))
                return decodeBase64("4KSP4KSVIOCkq+CkvOCkvuCkh+CksiDgpJrgpYHgpKjgpYfgpII=");
            if (mLanguageIso3.equals("ben"))
                return decodeBase64("4KaP4KaV4Kaf4Ka/IOCmq+CmvuCmh+CmsiDgpqjgpr/gprDgp43gpqzgpr7gpprgpqg=");
            if (mLanguageIso3.equals("ara"))
                return decodeBase64("2KfYrtiq2YrYp9ixINmF2YTZgSDZiNin2K3Yrw==");
            if (mLanguageIso3.equals("por"))
                return decodeBase64("RXNjb2xoYSB1bSBhcnF1aXZv");
            if (mLanguageIso3.equals("rus"))
                return decodeBase64("0JLRi9Cx0LXRgNC40YLQtSDQvtC00LjQvSDRhNCw0LnQuw==");
            if (mLanguageIso3.equals("jpn"))
                return decodeBase64("MeODleOCoeOCpOODq+OCkumBuOaKnuOBl+OBpuOBj+OBoOOBleOBhA==");
            if (mLanguageIso3.equals("pan"))
                return decodeBase64("4KiH4Kmx4KiVIOCoq+CovuCoh+CosiDgqJrgqYHgqKPgqYs=");
            if (mLanguageIso3.equals("deu"))
                return decodeBase64("V8OkaGxlIGVpbmUgRGF0ZWk=");
            if (mLanguageIso3.equals("jav"))
                return decodeBase64("UGlsaWggc2lqaSBiZXJrYXM=");
            if (mLanguageIso3.equals("msa"))
                return decodeBase64("UGlsaWggc2F0dSBmYWls");
            if (mLanguageIso3.equals("tel"))
                return decodeBase64("4LCS4LCVIOCwq+CxhuCxluCwsuCxjeCwqOCxgSDgsI7gsILgsJrgsYHgsJXgsYvgsILgsKHgsL8=");
            if (mLanguageIso3.equals("vie"))
                return decodeBase64("Q2jhu41uIG3hu5l0IHThuq1wIHRpbg==");
            if (mLanguageIso3.equals("kor"))
                return decodeBase64("7ZWY64KY7J2YIO2MjOydvOydhCDshKDtg50=");
            if (mLanguageIso3.equals("fra"))
                return decodeBase64("Q2hvaXNpc3NleiB1biBmaWNoaWVy");
            if (mLanguageIso3.equals("mar"))
                return decodeBase64("4KSr4KS+4KSH4KSyIOCkqOCkv+CkteCkoeCkvg==");
            if (mLanguageIso3.equals("tam"))
                return decodeBase64("4K6S4K6w4K+BIOCuleCvh+CuvuCuquCvjeCuquCviCDgrqTgr4fgrrDgr43grrXgr4E=");
            if (mLanguageIso3.equals("urd"))
                return decodeBase64("2KfbjNqpINmB2KfYptmEINmF24zauiDYs9uSINin2YbYqtiu2KfYqCDaqdix24zaug==");
            if (mLanguageIso3.equals("fas"))
                return decodeBase64("2LHYpyDYp9mG2KrYrtin2Kgg2qnZhtuM2K8g24zaqSDZgdin24zZhA==");
            if (mLanguageIso3.equals("tur"))
                return decodeBase64("QmlyIGRvc3lhIHNlw6dpbg==");
            if (mLanguageIso3.equals("ita"))
                return decodeBase64("U2NlZ2xpIHVuIGZpbGU=");
            if (mLanguageIso3.equals("tha"))
                return decodeBase64("4LmA4Lil4Li34Lit4LiB4LmE4Lif4Lil4LmM4Lir4LiZ4Li24LmI4LiH");
            if (mLanguageIso3.equals("guj"))
                return decodeBase64("4KqP4KqVIOCqq+CqvuCqh+CqsuCqqOCrhyDgqqrgqrjgqoLgqqY=");
        } catch (Exception e) {
            return "Choose a file";
        }
        // Any language without a match also falls back to the English label.
        return "Choose a file";
    }

    @JavascriptInterface
    public String getLocationInfo() {
        // Calling this from the page triggers a runtime request for location permission. Both
        // callbacks are empty and the method returns "" at once, so the script learns nothing
        // about the outcome from the return value.
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {}

            @Override
            public void onDenied() {}
        }).request();

        return "";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // Gallery results: the single-Uri callback gets the data Uri directly, while the array
        // callback is built from either the data string or ClipData.
        if (requestCode == REQUEST_CODE_FILE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null)
                    return;

                if (mFileUploadCallbackFirst != null) {
                    LogUtil.w("uri:" + intent.getData().toString());
                    mFileUploadCallbackFirst.onReceiveValue(intent.getData());
                    mFileUploadCallbackFirst = null;
                } else if (mFileUploadCallbackSecond != null) {
                    Uri[] results = null;
                    try {

                        // A single pick arrives as the data string. A multi-select usually comes
                        // with no data string and with ClipData instead; for example, three chosen
                        // images give an array of length 3.
                        if (intent.getDataString() != null) {
                            results = new Uri[] { Uri.parse(intent.getDataString()) };
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                if (intent.getClipData() != null) {
                                    final int numSelectedFiles = intent.getClipData().getItemCount();
                                    results = new Uri[numSelectedFiles];
                                    for (int i = 0; i < numSelectedFiles; i++) {
                                        results[i] = intent.getClipData().getItemAt(i).getUri();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // If neither source is present, or reading them throws, null is delivered,
                    // which the page treats the same as a cancel.
                    LogUtil.w("uris:" + results);
                    mFileUploadCallbackSecond.onReceiveValue(results);
                    mFileUploadCallbackSecond = null;
                }
            } else {
                doCallBackWithoutRes();
            }
        }else if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
			// The camera reports success without returning data, so the saved photoFile is checked
			// to see whether a picture was actually written.
			if (resultCode == Activity.RESULT_OK) {
				// photoFile is null when the screen was recreated while the camera was open.
				if (photoFile != null && photoFile.exists()) {
					Uri uri = Uri.fromFile(photoFile);
					if (mFileUploadCallbackFirst != null) {
						mFileUploadCallbackFirst.onReceiveValue(uri);
						mFileUploadCallbackFirst = null;
					} else if (mFileUploadCallbackSecond != null) {
						mFileUploadCallbackSecond
								.onReceiveValue(new Uri[] { uri });
						mFileUploadCallbackSecond = null;
					}
				} else {
					doCallBackWithoutRes();
				}
			} else {
				doCallBackWithoutRes();
			}
		} else if (requestCode == REQUEST_CODE_CAPTURE_VIDEO) {
			// The recording goes to fileUri, which was fixed in openFileInput before the recorder
			// started, so it is delivered as it is.
			if (resultCode == Activity.RESULT_OK) {
				if (mFileUploadCallbackFirst != null) {
					mFileUploadCallbackFirst.onReceiveValue(fileUri);
					mFileUploadCallbackFirst = null;
				} else if (mFileUploadCallbackSecond != null) {
					mFileUploadCallbackSecond
							.onReceiveValue(new Uri[] { fileUri });
					mFileUploadCallbackSecond = null;
				}
			} else {
				doCallBackWithoutRes();
			}
		}
    }

    public void onBackClick(View view) {
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        context = this;
        // The language is read once at creation; a locale change while the screen is open is not
        // picked up by the prompt label.
        mLanguageIso3 = Locale.getDefault().getISO3Language();
        // initView must run before loadUrl, because it sets actionUrl, which includes the fallback
        // address on bad input.
        initView();
        initWebViewSetting();
        initCookieSetting();

        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the navigation bar is also set to white to match the page.
            ImmersionBar.with(this).navigationBarColor(R.color.white).init();
        }
        webView.loadUrl(actionUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and only when there is no earlier page does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        // Any progress dialog still showing is dismissed when the screen leaves the foreground.
        ProgressDialogUtils.dismissProgressDialog();
        super.onStop();
    }

    @SuppressLint("InlinedApi")
    public void openFileInput(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> filePathCallbackSecond,
            String acceptType, boolean capture) {

        // A request that is still pending is answered with null before being replaced, so an
        // earlier file input is never left waiting. After this, only the callback from the current
        // path is set.
        if (mFileUploadCallbackFirst != null) {
            mFileUploadCallbackFirst.onReceiveValue(null);
        }
        mFileUploadCallbackFirst = uploadMsg;

        if (mFileUploadCallbackSecond != null) {
            mFileUploadCallbackSecond.onReceiveValue(null);
        }
        mFileUploadCallbackSecond = filePathCallbackSecond;


        if("video/*".equals(acceptType)){

			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            
            try {
            	 fileUri = Uri.fromFile(createMediaFile());

            } catch (IOException e) {
                e.printStackTrace();
            }
         
            // The recorder receives a FileProvider content Uri for the same path that fileUri
            // refers to, and EXTRA_VIDEO_QUALITY 1 requests high quality.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), new File(fileUri.getPath())));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_VIDEO);
        }else {
			// The sheet must be inflated before its buttons are wired, because setPhotoPickedFunc
			// looks them up in the new photoPickedView.
			initPhotoPickView();
			setPhotoPickedFunc(capture);
		}

    }
}
