/*
 * Starts and coordinates the analytics SDK as a lazily created singleton. A host first passes a
 * MonitorConfig to initConfig and then calls monitor(), which runs only in the main process.
 * monitor() loads appId and workspaceId from the app config file, sets up shared preferences and
 * logging, and copies the settings into fields and Constants. It then creates the session,
 * crash/ANR, frame and event managers the flags ask for, and finally reports a version change.
 * Observers that implement UploadDataObserver are kept in one copy-on-write list and are notified
 * when the strategy is APP_LAUNCH.
 */
package com.zalreria.fpaas.analyse.sdk.action;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalreria.fpaas.analyse.core.adapter.FpaasHttpAdapter;
import com.zalreria.fpaas.analyse.core.constant.Constants;
import com.zalreria.fpaas.analyse.core.util.AppInfoUtils;
import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.core.util.Properties;
import com.zalreria.fpaas.analyse.core.util.SharedPreferencesUtil;
import com.zalreria.fpaas.analyse.core.util.UploadStrategyBean;
import com.zalreria.fpaas.analyse.sdk.autoclick.AutoClickManager;
import com.zalreria.fpaas.analyse.sdk.canary.BlockCanary;
import com.zalreria.fpaas.analyse.sdk.listener.UploadDataObserver;
import com.zalreria.fpaas.analyse.sdk.net.UploadUtil;
import com.zalreria.fpaas.analyse.sdk.strategy.UploadStrategy;
import com.zalreria.fpaas.common.config.AppConfigFileReader;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorManager {
    private final String TAG = "MonitorManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile MonitorManager instance = null;
    /**
     * Created on the first addUploadDataObserver call. Copy-on-write lets
     * notifyUploadAppLaunchData iterate while observers are added or removed.
     */
    private CopyOnWriteArrayList<UploadDataObserver> mUploadDataObservers;//数据上报的观察者

    private CrashAndANRManager crashAndFrameManager;//奔溃监控和卡顿监控
    private FrameMonitorManager frameMonitorManager;//帧率流畅度监控
    private SessionStatisticsManager mSessionStatisticsManager;//会话统计相关
    private EventStatisticsManager mEventStatisticsManager;//事件统计相关
    private MonitorConfig mMonitorConfig;//传递过来的Config实例对象

    private Context mContext;//上下文
    private boolean mEnableSessionStatistics;//是否开启会话统计
    private boolean mEnableEventStatistics;//是否开启事件统计

    /**
     * Copied from MonitorConfig.batchCount in initConfig and returned by getBatchCount.
     */
    private int batchCount = 0; //至少累计多少条数据上传，默认等于0是实时上传 单位：条

    public boolean isGmssl() {
        return isGmssl;
    }

    /**
     * Copied from MonitorConfig.isGmssl in initConfig.
     */
    private boolean isGmssl;//是否开启国密加密

    private MonitorManager(){

    }
    /**
     * Compares the version stored in preferences with the running app's version and sends
     * $AppVersionUpdate with the old one when they differ. Example: stored "1.0", running "1.1"
     * sends $old_version "1.0". On a first launch, handleAppLaunch has just stored the current
     * version, so the two match and nothing is sent.
     */
    private void getAppVersionUpdate(){
        String appVersion = SharedPreferencesUtil.getInstance().getString("appVersion", "");
        String newAppVersion = AppInfoUtils.getAppVersion(MonitorManager.getInstance().getContext());
        //读取到应用版本信息为""认为是初次进入,
        if (!TextUtils.isEmpty(appVersion) && !newAppVersion.equals(appVersion)) {
            Map<String,Object> map = new HashMap<>();
            map.put("_track_id",0);
            map.put("$old_version",appVersion);
            UploadUtil.sendData("$AppVersionUpdate", "autoTrack",0,map);
        }
    }
    /**
     单例模式、线程安全
     @return  返回实例本身。
     */
    public static MonitorManager getInstance(){
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (MonitorManager.class){
                if (instance == null){
                    instance = new MonitorManager();
                }
            }
        }
        return instance;
    }
    /**
     *  需要根据配置参数来判断需要初始化哪些功能。
     */
    private void handleEnableStatistics(){
        // With debugEnable false, no statistics manager or auto-click tracking is set up at all.
        if (!mMonitorConfig.debugEnable) return;
        //判断是否开启会话统计，如果开启了，则需要实例化相关的类
        if (mEnableSessionStatistics){

            if (mContext == null) throw new IllegalArgumentException("Monitor:mContext == null");

            // The session manager registers activity lifecycle callbacks on the Application, and
            // this cast is also used by initAutoClick. Any other Context fails here with an
            // exception instead of failing at those casts.
            if (!(mContext instanceof Application)) throw new IllegalArgumentException("Monitor:The context instance must be of type application");

            if (mSessionStatisticsManager == null) {
                mSessionStatisticsManager = new SessionStatisticsManager((Application) mContext);
            }
            //实例化CrashAndANRManager，处理崩溃奔溃和ANR监控
            if (crashAndFrameManager == null){
                crashAndFrameManager = new CrashAndANRManager(mContext);
            }
            //实例化FrameMonitorManager，处理帧率相关内容
            if (frameMonitorManager == null){
                // BlockCanary is installed in the same branch that creates the frame manager, so
                // repeated calls install it only once.
                frameMonitorManager = new FrameMonitorManager();
                BlockCanary.install(mContext);
            }

            // Observers are registered only for the LOCAL strategy. Other strategies leave the
            // list untouched.
            if (mUploadStrategy == UploadStrategy.LOCAL){
                addUploadDataObserver(mSessionStatisticsManager);
                addUploadDataObserver(crashAndFrameManager);
                addUploadDataObserver(frameMonitorManager);
            }
            // Records this launch only after the crash and frame managers exist.
            mSessionStatisticsManager.handleAppLaunch();
        }
        //判断是否开启事件统计，如果开启了，则需要实例化相关的类
        if (mEnableEventStatistics){
            if (null == mEventStatisticsManager){
                mEventStatisticsManager = new EventStatisticsManager();
            }
            if (mUploadStrategy == UploadStrategy.LOCAL){
                addUploadDataObserver(mEventStatisticsManager);
            }
        }
        //判断是否开启自动点击事件统计
        if (mMonitorConfig.enableAutoTrack){
            initAutoClick();
        }
    }

    /**
     * 根据上传策略，需初始化哪些数据
     */
    private void handleUploadStrategy(){
        // Only APP_LAUNCH triggers an immediate notification of the registered observers.
        if (mUploadStrategy == UploadStrategy.APP_LAUNCH){//每次应用启动上传数据
            notifyUploadAppLaunchData();
        }
    }
    /**
     * 开始初始化自动点击统计功能
     */
    private void initAutoClick(){
        AutoClickManager.init((Application)mContext);
    }

    private UploadStrategy mUploadStrategy;//上传策略
    /**
     初始化传递过来的参数，统一管理和取值
     */
    private void initConfigParams(){
        // Reassigns the fields initConfig already set, so that monitor() works from the same
        // config values.
        mContext = mMonitorConfig.context;
        mUploadStrategy = mMonitorConfig.uploadStrategy;
        mEnableSessionStatistics = mMonitorConfig.enableSessionStatistics;
        mEnableEventStatistics = mMonitorConfig.enableEventStatistics;
        Constants.url = mMonitorConfig.serverUrl;
        LogUtils.i("MonitorStatistics",Constants.url);
        //默认是实时存入
        mUploadStrategy = UploadStrategy.INTERNET;
        // Parses the JSON held in Constants.testUploadJson and derives onlyWifi and the batch and
        // real-time event lists as strings.
        Constants.uploadStrategyBeans = new Gson().fromJson(Constants.testUploadJson, UploadStrategyBean.class);
        Constants.onlyWifi = Constants.uploadStrategyBeans.getOnlyWifi();
        Constants.batchEvent = Constants.uploadStrategyBeans.getBatchEvent().toString();
        Constants.realTimeEvent = Constants.uploadStrategyBeans.getRealTimeEvent().toString();
    }

    /**
     * 通知各个观察者数据上传数据
     */
    private void notifyUploadAppLaunchData(){
        // Each observer's uploadAppLaunchData is called once, in registration order.
        if (mUploadDataObservers != null && mUploadDataObservers.size() > 0){
            for (UploadDataObserver observer : mUploadDataObservers) {
                LogUtils.d("MonitorStatistics", TAG + ":::method:notifyUploadData#observer=" + observer.getClass().getSimpleName());
                observer.uploadAppLaunchData();
            }
        }
    }

    /**
     * 注册上传数据观察者。
     * @param uploadDataObserver  注册上传数据观察者。
     */
    public void addUploadDataObserver(UploadDataObserver uploadDataObserver){
        Objects.requireNonNull(uploadDataObserver, "Monitor: The uploadDataObserver parameter passed in is null.");
        if (mUploadDataObservers == null){
            mUploadDataObservers = new CopyOnWriteArrayList<>();
        }

        // contains uses equals, so registering the same observer twice keeps a single entry.
        if (!mUploadDataObservers.contains(uploadDataObserver)){
            mUploadDataObservers.add(uploadDataObserver);
        }
    }

    public int getBatchCount() {
        return batchCount;
    }

    /**
     * 获得上下文
     * @return 获得上下文
     */
    public Context getContext(){
        return mContext;
    }

    /**
     * 获得初始化参数
     * @return 获得初始化参数
     */
    public MonitorConfig getMonitorConfig(){
        return mMonitorConfig;
    }

    /**
     * 从网络请求埋点策略
     */
    public void getNetUploadStrategy() {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("AppId", Constants.appId);
            requestData.put("WorkspaceId", Constants.workspaceId);
            // The server response is only logged here. A JSONException while building the request
            // is caught and printed, and no request is sent.
            FpaasHttpAdapter.getInstance().getNetUploadStrategy(requestData, new FpaasHttpAdapter.CallBack() {
                @Override
                public void success(String result) {
                    LogUtils.i("MonitorStatistics", result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获得初始化时设置的上传策略。
     * @return 上传策略
     */
    public UploadStrategy getUploadStrategy() {
        return mUploadStrategy;
    }

    /** 开放的Api设置MonitorConfig监听信息
     *
     * @param config
     *      传递过来的Config实例对象，不能为null
     * @return MonitorManager
     */
    public MonitorManager initConfig(@NonNull MonitorConfig config){
        //判断config是否为空，如果为空抛出异常；
        Objects.requireNonNull(config,"Monitor:MonitorConfig == null.");
        // Must run before monitor(), which reads mContext and mMonitorConfig.
        this.mMonitorConfig = config;
        //初始化一些必要的成员变量
        this.mContext = mMonitorConfig.context;
        this.mUploadStrategy = mMonitorConfig.uploadStrategy;
        this.batchCount = mMonitorConfig.batchCount;
        this.isGmssl = mMonitorConfig.isGmssl;

        // Returns the singleton so calls can be chained, for example
        // getInstance().initConfig(cfg).monitor().
        return instance;
    }

    /**
     * 初始化SharedPreferences
     */
    public void initSharedPreferencesUtil(){
        // The file is named after the package plus "_preference" and opened in multi-process mode.
        // It must exist before getAppVersionUpdate and handleAppLaunch use
        // SharedPreferencesUtil.getInstance().
        SharedPreferencesUtil.init(mContext,mContext.getPackageName()+"_preference",Context.MODE_MULTI_PROCESS);
    }
    /**
     * 开启上报服务
     */
    public void monitor(){
        //不管开启几个进程，这里只有在主进程中才会进行初始化操作，运行到其他进程中时直接返回。
        if (!AppInfoUtils.isMainProcess(getContext())) return;
        //初始化从配置文件appId和workspaceId
        try {
            // If the file content is not valid JSON, the exception is printed and appId and
            // workspaceId keep their previous values. optString gives "" for a missing key.
            String appInfoJson = AppConfigFileReader.getJson(mContext);
            JSONObject jsonObject = new JSONObject(appInfoJson);
            Constants.appId= jsonObject.optString("appId");
            Constants.workspaceId= jsonObject.optString("workspaceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //初始化SharedPreferences
        initSharedPreferencesUtil();
        Objects.requireNonNull(mMonitorConfig, "Monitor:mMonitorConfig == null.");
        LogUtils.init(mMonitorConfig.debugEnable, mMonitorConfig.isLog);
        //初始化参数
        initConfigParams();
        // Must follow initConfigParams, which sets the context and the enable flags this method
        // reads.
        handleEnableStatistics();
        //策略处理
        handleUploadStrategy();
        // Runs last, after handleAppLaunch may have written the first stored version.
        getAppVersionUpdate();
    }

    /**
     * 删除全部的观察者。
     */
    public void removeAllUploadDataObservers() {
        // Uses clear() instead of removing through an iterator.
        if (mUploadDataObservers != null && mUploadDataObservers.size() > 0) {
            //CopyOnWriteArrayList的迭代器不支持remove
            mUploadDataObservers.clear();
        }
    }

    /**
     * 删除指定的观察者。
     * @param uploadDataObserver 需要删除的观察者对象。
     */
    public void removeUploadDataObserver(UploadDataObserver uploadDataObserver){
        // Removal uses equals, and a null list or an unknown observer is ignored.
        if (mUploadDataObservers != null
                && mUploadDataObservers.contains(uploadDataObserver)){
            mUploadDataObservers.remove(uploadDataObserver);
        }
    }

    /**
     * 设置当前用户的loginId
     * @param loginId String类型
     */
    public void setLoginId(String loginId) {
        // Overwrites any loginId already stored in preferences.
        SharedPreferencesUtil.getInstance().putString("loginId",loginId);
    }

    /**
     * 自定义事件统计
     * @param context context
     * @param eventName 事件名称
     * @param eventId 事件id
     * @param properties 事件属性
     */
    public void trackCustomEvent(@NonNull Context context, @NonNull String eventName,String eventId, @NonNull Properties properties){
        //首先判断是否开启了事件统计，如果没有开启，则抛出异常。如果开启了，再做后续操作
        if (!mEnableEventStatistics){
            // This is thrown whenever event statistics are disabled, before the null check on
            // context.
            throw new NullPointerException("Monitor: mEnableEventStatistics == false.");
        }
        Objects.requireNonNull(context, "Monitor: The 'context' is null or empty.");
        // With debugEnable off handleEnableStatistics creates no manager, and nothing is recorded.
        if (mEventStatisticsManager == null) return;

        String screenName = context.getClass().getName();

        // The event time is taken from the system clock at the moment of this call.
        mEventStatisticsManager.saveEventInfo(eventName,eventId,System.currentTimeMillis(),properties);
    }


}
