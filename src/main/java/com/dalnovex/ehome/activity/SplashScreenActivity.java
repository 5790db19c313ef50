/*
 * Runs the launch screen. On first launch it asks for privacy consent; on every launch it then
 * requests storage permission, refreshes the file-management JSON, loads offline H5 apps and
 * checks their versions, and shows a skippable countdown. finishSplashScreen starts the home H5
 * app and finishes this activity. It is reached from the countdown's onFinish, the skip button and
 * a "homeReady" local broadcast handled by ActionReceiver. The countdown timer is shared state
 * that finishSplashScreen and onDestroy cancel. The version-check and update-dialog paths only
 * post HANDLE_SPLASH_FINISH to mainHandler, which broadcasts ACTION_START_WEBVIEW instead of
 * closing this screen.
 */
package com.dalnovex.ehome.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zalreria.fpaas.analyse.sdk.action.MonitorConfig;
import com.zalreria.fpaas.analyse.sdk.action.MonitorManager;
import com.zalreria.fpaas.analyse.sdk.strategy.UploadStrategy;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.updata.H5AppUpdate;
import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.fpaas.rpc.callback.Callback;
import com.zalreria.venus.utils.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dalnovex.ehome.MainApplication;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.base.BaseActivity;
import com.dalnovex.ehome.constant.Constant;
import com.dalnovex.ehome.test.DebugButton;
import com.dalnovex.ehome.util.AlertDialogUtils;
import com.dalnovex.ehome.util.AppUtil;
import com.dalnovex.ehome.util.HttpPostUtils;
import com.dalnovex.ehome.util.RequestApi;
import com.dalnovex.ehome.util.RuntimePermissionManager;
import com.dalnovex.ehome.view.CustomDialogView;
import com.zalreria.fpaas.common.utils.ToastUtil;
import com.google.gson.Gson;

import com.blankj.utilcode.util.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 描述(Describe) : 启动位面，做一些初始化的事情 <br>
 */

public class SplashScreenActivity extends BaseActivity {
    /**
     * Request code passed to the overlay-permission settings screen; onActivityResult matches on
     * it to set up the debug button.
     */
    public static final int ALERT_WINDOW_REQUEST_CODE 	= 106;

    /**
     * Id and entry page of the H5 app that finishSplashScreen opens.
     */
    private static final String HOME_APP_ID = "20000000";
    private static final String HOME_APP_URL = "index.html";

    private ActionReceiver actionReceiver;
    private Button btn_count_down;
    private ImageView splashImage;
    private String downloadUrl;
    private String upgradeContent;
    /**
     * Message code posted by the version-check, update-dialog and image-load-failure paths; its
     * handler broadcasts ACTION_START_WEBVIEW.
     */
    private final int HANDLE_SPLASH_FINISH = 10006;
    private CountDownTimer countDownTimer;

    /**
     * Created during field initialisation on the thread that builds the activity, so messages are
     * handled there, on the UI thread.
     */
    private Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLE_SPLASH_FINISH: {
                    // The empty string is passed as the ACTION_PASS_ARGS extra; only the event
                    // name carries meaning here.
                    sendBroadcastToHome("ACTION_START_WEBVIEW","");
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        /* 开启权限校验 */
        H5AppUpdate.setOfflineAppVerify(true);

        // initView must run before initListener, which sets a listener on btn_count_down.
        initView();
        initListener();
        registerBroadcast();
        // Everything after this waits on the privacy dialog when consent has not yet been stored;
        // otherwise doSplashTask runs at once.
        showPrivacyPolicy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ImmersionBar.with(this)
                    .navigationBarColor(R.color.white)
                    .init();
        }
    }

	/* SDK检测被拒绝则提示用户开启权限，选择应用程序跳转 */
    private boolean checkAndRequestSystemAlertWindow(@NonNull Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 overlay permission is a settings toggle, not a runtime grant, so the
            // user is sent to this package's settings page and the result comes back through
            // onActivityResult with requestCode.
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
                return false;
            }
        }
        // Below API 23, or when overlays are already allowed, the caller can go ahead without
        // waiting for a result.
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with registerBroadcast in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // Cancelling stops a pending onFinish from calling finishSplashScreen on a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ALERT_WINDOW_REQUEST_CODE:
                // Runs for any result code, whether or not the user allowed overlays in settings.
                DebugButton debugButton = new DebugButton();
                debugButton.init(this);
                break;
        }
    }

    private void initView(){
        btn_count_down = findViewById(R.id.btn_count_down);
        splashImage = findViewById(R.id.splash_screen_head_image);
    }

    private void checkApkVersion() {
        // The installed version name is both sent to the server and compared with the returned
        // resourceVersion.
        String currVersion = AppUtils.getAppVersionName(this);
        RequestApi.getInstance().getVersion(currVersion, new Callback() {
            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {
                LogUtil.w("SplashScreenActivity=版本信息请求失败");
                mainHandler.sendEmptyMessageDelayed(HANDLE_SPLASH_FINISH,100);
            }
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                LogUtil.w("SplashScreenActivity=版本信息请求成功");
                String result = httpInfo.getRetDetail();
                com.alibaba.fastjson.JSONObject resultMap = JSON.parseObject(result);
                String resultCode = resultMap.getString("_Return");
                // Any code other than "000000" skips the update check and moves straight on after
                // 100 ms.
                if (!resultCode.equals("000000")) {
                    mainHandler.sendEmptyMessageDelayed(HANDLE_SPLASH_FINISH,100);
                    return;
                }
                /*版本信息*/
                com.alibaba.fastjson.JSONObject list = (com.alibaba.fastjson.JSONObject) ((JSONArray) resultMap.get("list")).get(0);
                String lastestVersion = list.getString("resourceVersion");
                downloadUrl = list.getString("downloadUrl");
                upgradeContent = list.getString("upgradeContent");
                /*更新类型（S：静默更新；M：提示更新；Y：强制更新；）*/
                String type = list.getString("upgradeMode");
                // A negative comparison means the server version is newer, e.g. current "1.2.0"
                // against "1.3.0"; equal or older versions fall to the else branch.
                if (H5AppUpdate.compareVersions(currVersion, lastestVersion) < 0) {
                    /*强制更新*/
                    if ("Y".equals(type)) {
                        showForceUpdateDialog();
                    } else if ("M".equals(type)) {
                        showAppUpdateDialog();
                    } else {
                        // 静默更新 检测本地记录的版本是否相同
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("user_info_ground_id");
                        String localV = sharedPrefUtil.getValue("resourceVersion");
                        // The silent mode prompts only once per server version: the version is
                        // saved before the dialog, so the next launch with the same lastestVersion
                        // matches localV and shows nothing.
                        if ("S".equals(type) && !TextUtils.equals(lastestVersion, localV)) {
                            sharedPrefUtil.insertKeyValue("resourceVersion",lastestVersion);
                            showAppUpdateDialog();
                        }
                    }
                } else {
                    /*当前版本已是最新版本，进入首页*/
                    mainHandler.sendEmptyMessageDelayed(HANDLE_SPLASH_FINISH,100);
                }
            }
        });
    }

    private void checkAppH5Version(){
        // Loading offline H5 packages runs on an I/O thread so the UI thread is not blocked; the
        // result is only logged.
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            @Override
            public void onSuccess(String result) {
                // 成功的回调
                Log.e("executeByIo", "onSuccess: "+result);
            }
            @Override
            public void onFail(Throwable t) {
                // 失败的回调
                Log.e("executeByIo", "onFail: "+t.getMessage());
            }
            @Override
            public String doInBackground() throws Throwable {
                // 耗时操作
                Log.e("executeByIo", "doInBackground: ");
                //加载离线H5应用
                H5AppUpdate.loadH5AppOffline(MainApplication.getInstance());
                return null;
            }
            @Override
            public void onCancel() {
                // 取消的回调
            }
        });

        // Both the error and success callbacks start the countdown, so the splash screen moves on
        // even when the version check fails.
        H5AppUpdate.CheckAppVersion(this, null, new H5AppUpdate.onLoadDataListen() {
            @Override
            public void onError() {
                startDownTimer();
            }

            @Override
            public void onSuccess() {
                startDownTimer();
            }

            @Override
            public void onH5DownLoadFinish() {
                org.xutils.common.util.LogUtil.d("离线包加载完成");
            }
        });
    }

    private void startDownTimer() {
        // The extra 50 ms keeps the first label at 5 after integer division, e.g. 5040/1000 = 5,
        // instead of dropping straight to 4; later ticks show 4, 3, 2, 1.
        this.countDownTimer = new CountDownTimer(5050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_count_down.setText(millisUntilFinished/1000 + "秒 跳过");
            }
            @Override
            public void onFinish() {
                finishSplashScreen();
            }
        }.start();
    }

    private void finishSplashScreen() {
        // Reached from the timer, the skip button and homeReady: the home app is started once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Every launch reports the same fixed login id to the monitoring SDK.
        String loginId = "demouser";
        MonitorManager.getInstance().setLoginId(loginId);
        Map params = new HashMap();
        // The startup parameters go to the H5 app as a JSON string, e.g.
        // {"showTitleBar":false,"transparentTitle":"auto"}.
        params.put("showTitleBar",Boolean.valueOf(false));
        params.put("transparentTitle","auto");
        Bundle bundle = new Bundle();
        bundle.putString("url",HOME_APP_URL);
        bundle.putString("startupParams", (new Gson()).toJson(params));
        // Starting the home app comes before finish(), so the H5 container is already launched
        // when this activity closes.
        MPNebula.startApp(HOME_APP_ID, bundle);
        /* 关闭启动动画 */
        SplashScreenActivity.this.finish();
    }

    private void registerBroadcast() {
        actionReceiver = new ActionReceiver();
        // Only local broadcasts with exactly this action reach ActionReceiver; sendBroadcastToHome
        // uses a different action, so this activity does not receive its own broadcasts.
        IntentFilter filter= new IntentFilter("com.zalreria.home.BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
    }

    private void sendBroadcastToHome(String event, String passArgs) {
        Intent intent = new Intent();
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // this action.
        intent.setAction("com.zalreria.cordova.plugin.BROADCAST_SEND");
        intent.putExtra("ACTION_PASS_ARGS", passArgs);
        intent.putExtra("ACTION_EVENT", event);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /*校验是否获得了存储权限*/
    private void requestRuntimePermissionAndDoLogic() {
        // Both storage permissions are requested together because updateApk needs file access to
        // store the downloaded package.
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        executeRequestPermissionTask(permissions, new RuntimePermissionManager.RequestPermissionCallback() {
            @Override
            public void onCallback(String[] permissions, int[] grantResults, boolean hasPermission) {
                if (hasPermission) {
                    // downloadUrl was saved by checkApkVersion before the dialog that leads here
                    // was shown.
                    RequestApi.getInstance().updateApk(SplashScreenActivity.this, downloadUrl);
                } else {
                    ToastUtil.show(context, "版本更新需要授权文件读写权限");
                }
            }
        });
    }

    private void showAppUpdateDialog() {
        View.OnClickListener confirmBtnListen = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRuntimePermissionAndDoLogic();
            }
        };
        View.OnClickListener cancelBtnListen = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining an optional update carries on through the same 100 ms finish message
                // as an up-to-date version.
                mainHandler.sendEmptyMessageDelayed(HANDLE_SPLASH_FINISH,100);
            }
        };
        AlertDialogUtils.showButtonCustomDialog(this,
                getString(R.string.dialog_title_ver_update),
                upgradeContent,
                getString(R.string.update_app),
                getString(R.string.cancel),
                confirmBtnListen, cancelBtnListen);
    }

    private void showForceUpdateDialog() {
        View.OnClickListener confirmBtnListen = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRuntimePermissionAndDoLogic();
            }
        };
        View.OnClickListener cancelBtnListen = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a forced update the only alternative to updating is leaving the app.
                mainApp.exit();
            }
        };
        AlertDialogUtils.showButtonCustomDialog(this,
                getString(R.string.dialog_title_ver_up_now),
                upgradeContent,
                getString(R.string.update_now),
                getString(R.string.exit),
                confirmBtnListen, cancelBtnListen);
    }

    /*隐私条款签署判断*/
    private void showPrivacyPolicy(){
        // The preference file name must stay unchanged, or users who already agreed would see the
        // dialog again.
        final SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("privacy_policy_groud_id");
        // The monitoring SDK is initialised only while the flag is unset. Once it is stored as
        // true, later launches skip the privacy dialog and initMonitorSdk. doSplashTask runs on
        // every launch, the first one after the user agreed.
        boolean notFirst = sharedPrefUtil.getBooleanValue("notFirst");
        if(!notFirst){
            final CustomDialogView privacyDialog = new CustomDialogView(this);
            privacyDialog.setPrivacyPolicyType();
            privacyDialog.setDialogClickCallback(new CustomDialogView.DialogClickCallback() {
                @Override
                public void onClick(int action) {
                    // Action 0 is treated as agreement; any other value dismisses the dialog and
                    // exits.
                    if (action == 0) {
                        initMonitorSdk();
                        sharedPrefUtil.insertKeyValue("notFirst",true);
                        doSplashTask();
                    } else {
                        privacyDialog.dismiss();
                        mainApp.exit();
                    }
                }
            });
            privacyDialog.show();
            return;
        }
        doSplashTask();
    }

    /* 初始化埋点SDK*/
    private void initMonitorSdk() {
        // Builds the monitoring SDK configuration: auto tracking, batches of 10 events, session
        // statistics and the LOCAL upload strategy, against the server URL from AppUtil.
        MonitorConfig monitorConfig = new MonitorConfig
                .Builder(MainApplication.getAppContext())
                .serverUrl(AppUtil.getMonitorUrl(this))
                .debugEnable(true)
                // 开启自动采集
                .enableAutoTrack(true)
                // 设置上传埋点数据的条数
                .setBatchCount(10)
                // 是否启用会话统计服务
                .enableSessionStatistics(true)
                // 埋点数据发送策略
                .setUploadStrategy(UploadStrategy.LOCAL)
                .build();
        // initConfig must come before monitor(), which starts tracking with that configuration.
        MonitorManager.getInstance().initConfig(monitorConfig).monitor();
    }

    private void doSplashTask() {
        // Denial only shows a toast; neither the meta check nor the H5 version check runs, so no
        // countdown starts.
        PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onDenied() {
                ToastUtil.show(SplashScreenActivity.this,"需要开通存储权限");
            }
            @Override
            public void onGranted() {
                // checkMetaJson returns once its request is sent, so the H5 version check does not
                // wait for the meta data.
                checkMetaJson();
                checkAppH5Version();
            }
        }).request();
    }

    /* 获取远程文件管理 */
    private void checkMetaJson() {
        // The bundled assets/meta.json gives Constant.metaJson a value even when the network
        // request fails or returns a non-success code.
        if (Constant.metaJson == null) {
            Constant.metaJson = JSON.parseObject(ResourceUtils.readAssets2String("meta.json"));
        }

        RequestApi.getInstance().getMetaJson(new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                /*拿到文件管理*/
                try {
                    JSONObject jsonObject = new JSONObject(httpInfo.getRetDetail());
                    String result = jsonObject.getString("_Return");
                    // A non-success code keeps whichever meta data is already in
                    // Constant.metaJson.
                    if (!result.equals("000000")){
                        return;
                    }
                    String fileStr =jsonObject.get("fileStr").toString();
                    SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("user_info_ground_id");
                    sharedPrefUtil.insertKeyValue("metaJson",fileStr);
                    // The raw string is saved to preferences before the in-memory copy is
                    // replaced.
                    Constant.metaJson = JSON.parseObject(fileStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {
                /*失败*/
            }
        });
    }

    private void initListener(){
        btn_count_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from calling finishSplashScreen a second time.
                if (countDownTimer!=null){
                    countDownTimer.cancel();
                }
                finishSplashScreen();
            }
        });
    }

    /* 获取闪屏图片 */
    private void getSplashImage() {
        // On success the image path is saved to preferences and then loaded into the splash
        // ImageView.
        HttpPostUtils.getSplashImage(new Callback() {
            @Override
            public void onSuccess(HttpInfo httpInfo) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(httpInfo.getRetDetail());
                    String result = jsonObject.getString("_Return");
                    if (!result.equals("000000")){
                        return;
                    }
                    JSONObject obj = new JSONObject(jsonObject.get("data").toString());
                    String pageImgPath = obj.get("filerealpath").toString();
                    // An empty path leaves the current splash image and the saved preference
                    // unchanged.
                    if (!StringUtils.isEmpty(pageImgPath)){
                        SharedPrefUtil sharedPrefUtil = new SharedPrefUtil("user_info_ground_id");
                        sharedPrefUtil.insertKeyValue("filerealpath",pageImgPath);
                        setBgImage(pageImgPath);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpInfo httpInfo) throws IOException {
            }
        });
    }

    private void setBgImage(String pic_url) {
        // DATA caches the original downloaded data on disk, and centerCrop fills the view by
        // cropping.
        RequestOptions mRequestOptions = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(this)
                .asBitmap()
                .load(pic_url)
                .apply(mRequestOptions)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The failure callback may arrive off the UI thread, so the message is
                        // posted from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mainHandler.sendEmptyMessageDelayed(HANDLE_SPLASH_FINISH,10);
                            }
                        });
                        // Returning true tells Glide the failure is handled, so the target gets no
                        // error callback.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the bitmap into splashImage as usual.
                        return false;
                    }
                })
                .into(splashImage);
    }

    /**
     * Inner, non-static class so it can reach mainApp and finishSplashScreen on the enclosing
     * activity.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the case-insensitive check
            // repeats that test.
            if (intent.getAction().equalsIgnoreCase("com.zalreria.home.BROADCAST")) {
                String event = intent.getStringExtra("ACTION_EVENT");

                if (event.equalsIgnoreCase("homeReady")) {
                    // The flag is set before finishSplashScreen, so it is already true when the
                    // home app is started.
                    mainApp.isWebViewLoadFinish = true;
                    finishSplashScreen();
                }
                if (event.equalsIgnoreCase("ACTION_TIMEOUT")) {

                }

            }
        }
    }

}
