/*
 * Sets up process-wide services when the app starts. onCreate calls initApplication, which stores
 * the static instance and application context, configures the RPC client, starts the monitoring
 * SDK and installs the crash logger; it then registers the background listener and the H5
 * container callbacks. getAppContext and getInstance return null until onCreate has run, because
 * both statics are written only in initApplication. Activities register through addActivity and
 * removeActivity, so that exit can finish every one still listed.
 */
package com.dalnovex.ehome;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.zalreria.fpaas.analyse.sdk.action.MonitorConfig;
import com.zalreria.fpaas.analyse.sdk.action.MonitorManager;
import com.zalreria.fpaas.analyse.sdk.strategy.UploadStrategy;
import com.zalreria.fpaas.common.base.BaseApplication;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.SharedPrefUtil;
import com.zalreria.fpaas.h5container.MPNebula;
import com.zalreria.fpaas.h5container.constant.Constant;
import com.zalreria.fpaas.rpc.RpcUtil;
import com.zalreria.fpaas.rpc.cookie.PersistentCookieJar;
import com.zalreria.fpaas.rpc.cookie.cache.SetCookieCache;
import com.zalreria.fpaas.rpc.cookie.persistence.SharedPrefsCookiePersistor;
import com.dalnovex.ehome.base.HttpInterceptor;
import com.dalnovex.ehome.provider.CCWebViewClientCallback;
import com.dalnovex.ehome.provider.PluginInterceptCallBack;
import com.dalnovex.ehome.util.AppUtil;
import com.dalnovex.ehome.util.CookieUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class MainApplication extends BaseApplication {

    /**
     * Set once in initApplication and read through getAppContext, including by initMonitorSdk, so
     * it has to be assigned before that call.
     */
    private static Context context;
    private static MainApplication app;
    public boolean isBackground = false;
    public boolean isWebViewLoadFinish = false;
    /**
     * Plain, unsynchronized ArrayList with no duplicate check: adding the same activity twice
     * keeps two entries.
     */
    private List<Activity> actList = new ArrayList<>();

    public void addActivity(Activity act) {
        actList.add(act);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // on runtimes without native multidex support.
        MultiDex.install(this);
    }

    public void exit() {
        // Finishes each listed activity but leaves the list unchanged; entries go away only when
        // removeActivity is called for them.
        for (Activity act : actList) {
            act.finish();
        }
    }

    public List<Activity> getActivityList() {
        return actList;
    }

    public static Context getAppContext() {
        return context;
    }

    public static MainApplication getInstance() {
        return app;
    }

    /**
     * 注册应用前后台状态监听
     */
    private void initAppRunStatus() {

        // Only the background callback acts, by showing a long toast; the foreground callback is
        // empty, and neither callback changes isBackground.
        AppUtils
                .registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
                    @Override
                    public void onForeground(Activity activity) {
                    }

                    @Override
                    public void onBackground(Activity activity) {
                        ToastUtils.showLong("app在后台运行");
                    }
                });
    }

    private void initApplication() {
        // The instance and context must be set before rpcInit and initMonitorSdk, because
        // initMonitorSdk builds its config from getAppContext().
        app = MainApplication.this;
        isBackground = false;
        context = getApplicationContext();
        EnvBuildConfig.isDebug = true;
        Constant.H5_APP_PUBLIC_APP_ID = "98500000";
        rpcInit();
        initMonitorSdk();
        initBugRecord();
    }

    /**
     * 初始化蹦溃日志输出
     */
    private void initBugRecord() {
        //获取默认的用户异常处理器
        final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured first and called after the log is written, so
        // the platform's normal crash handling still follows the file write.
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread,
                            Throwable ex) {
                        long currentTime = System.currentTimeMillis();
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy/MM/dd HH:mm:ss");
                        Date currentTimeDate = new Date(currentTime);
                        String currentTimeStr = formatter
                                .format(currentTimeDate);
                        // Entry layout: the timestamp, a colon and newline, then the message
                        // (StringBuilder appends the text "null" when the throwable has none),
                        // then the stack trace.
                        StringBuilder sb = new StringBuilder(currentTimeStr)
                                .append(":").append("\n")
                                .append(ex.getMessage()).append("\n");

                        // printStackTrace into a StringWriter turns the trace, including any
                        // causes, into text for the log file.
                        StringWriter errors = new StringWriter();
                        PrintWriter pw = new PrintWriter(errors);
                        ex.printStackTrace(pw);
                        sb.append(errors.toString());
                        writeLog(sb.toString());

                        defaultExceptionHandler.uncaughtException(thread,
                                ex);
                    }
                });
    }

    /**
     * 初始化应用监控
     */
    private void initMonitorSdk() {
        SharedPrefUtil sp = new SharedPrefUtil("privacy_policy_groud_id");
        // The SDK starts only when the notFirst flag in this preference group reads true;
        // otherwise no monitoring is set up for this launch.
        boolean notFirst = sp.getBooleanValue("notFirst");
        // 初始化sdk
        if(notFirst) {
            // Events are sent in batches of 10 with the LOCAL upload strategy, to the URL returned
            // by AppUtil.getMonitorUrl.
            MonitorConfig monitorConfig = new MonitorConfig.Builder(getAppContext())
                    .serverUrl(AppUtil.getMonitorUrl(this))
                    .debugEnable(true)
                    .enableAutoTrack(true)
                    .setBatchCount(10)
                    .enableSessionStatistics(true)
                    .setUploadStrategy(UploadStrategy.LOCAL).build();

            MonitorManager.getInstance().initConfig(monitorConfig).monitor();
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Runs first, so the static instance, the context and the RPC client exist before the rest
        // of onCreate.
        initApplication();

        initAppRunStatus();
        MPNebula.setCCPluginIntercept(new PluginInterceptCallBack());
        MPNebula.setCCWebViewClientInterface(new CCWebViewClientCallback());
        // Cookies held by CookieUtils are cleared on every process start.
        CookieUtils.getInstance().clearCookies();
        x.Ext.init(this);

    }

    /**
     * 配置请求
     */
    private void rpcInit() {
        // rpc相关配置
        String path = getFilesDir().getPath() + "/rpc_down";
        // Downloads go under the internal files directory and the HTTP cache under the cache
        // directory, which the system may clear when storage runs low.
        String cache= getCacheDir().getPath() + "/rpc_cache";
        // The cache cap is 10 * 1024 * 1024 = 10,485,760 bytes. The request, result and exception
        // interceptors from HttpInterceptor are registered with the client, and cookies persist
        // across launches through shared preferences.
        RpcUtil.init(this)
                .setConnectTimeout(30)
                .setWriteTimeout(30)
                .setReadTimeout(30)
                .setMaxCacheSize(10 * 1024 * 1024)
                .setCacheType(1)
                .setHttpLogTAG("RpcLog")
                .setIsGzip(false)
                .setShowHttpLog(true)
                .setShowLifecycleLog(false)
                .setRetryOnConnectionFailure(false) //超时重试
                .setCachedDir(new File(cache))
                .setDownloadFileDir(path)
                .setResponseEncoding("UTF-8")
                .setRequestEncoding("UTF-8")
                .addRequestInterceptors(HttpInterceptor.RequestInterceptor)//请求拦截器
                .addResultInterceptor(HttpInterceptor.ResultInterceptor)//结果拦截器
                .addExceptionInterceptor(HttpInterceptor.ExceptionInterceptor)//异常拦截
                .setCookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this)))
                .build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void removeActivity(Activity act) {
        // Removes only the first matching entry and does nothing if the activity was never added.
        actList.remove(act);
    }

    /**
     * 输出log文件
     */
    private void writeLog(String txt) {
        // Every crash from every run targets this single fixed file in the app's private files folder.
        String fullPath = getFilesDir() + "/示例家园日志信息.txt";
        // Runs on the crashing thread inside the uncaught-exception handler, before the previous
        // handler is called.
        FileIOUtils.writeFileFromString(fullPath, txt);

    }

}
