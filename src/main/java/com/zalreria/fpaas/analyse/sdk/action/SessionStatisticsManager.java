/*
 * Turns Activity lifecycle callbacks into session records: app launches, page leaves, returns from
 * background and app exit. Each record is saved through a database service and, except for the
 * exit, sent with UploadUtil. mActivityCount is raised on resume and lowered on pause. A stop seen
 * with the count at zero marks the app as backgrounded, and the next resume at count one records
 * the return. handleAppLaunch stores the launch row id in startEndId, and a destroy at count zero
 * later writes the end time and duration into that same row. The observer upload hooks only log or
 * do nothing.
 */
package com.zalreria.fpaas.analyse.sdk.action;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zalreria.fpaas.analyse.core.util.AppInfoUtils;
import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.core.util.SharedPreferencesUtil;
import com.zalreria.fpaas.analyse.core.util.TimeUtils;
import com.zalreria.fpaas.analyse.sdk.db.service.AppBackgroundService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPageStatisticsService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppStartEndService;
import com.zalreria.fpaas.analyse.sdk.model.AppBackgroundEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppPageStatisticsEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppStartEndEntity;
import com.zalreria.fpaas.analyse.sdk.net.UploadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话统计
 */
public class SessionStatisticsManager extends BaseStatisticsManager{
    private final String TAG = "SessionStatisticsManager";
    private Context context;
    private boolean isForeground; //true ：应用位于前台，false ： 应用位于后台。如程序刚进入应用时只运行onCreate和onStart，因为并没有执行onResume所以此时位于后台。
    private long mForegroundTime;//进入前台的时间
    private long mBackgroundTime;//进入后台的时间
    private boolean backgroundToForeground;//是否由后台切换到前台
    /**
     * Holds the id of the row saved by handleAppLaunch. It stays 0 until that call, and returns
     * from background do not change it.
     */
    private int startEndId = 0;
    /**
     * On a switch from A to B the order is A paused (count 0), B started, B resumed (count 1),
     * then A stopped. Because A stops while the count is 1, the switch is not mistaken for going
     * to the background.
     */
    private int mActivityCount;//activity数量，用来处理activity跳转过程中来回跳转造成的onStop()误判问题
    private long pageStartTime;//页面创建的时间
    private long pageEndTime;//暂停的时间
    private String lastActivityName ="" ; //上一个页面的activityName
    private String currentActivityName="" ; //this 当前页面的activityName
    private String lastActivityUrl="" ; //上一个页面的ActivityUrl
    private String currentActivityUrl="" ; //this 当前页面的ActivityUrl

    public SessionStatisticsManager(Application application){
        // Reads the context from MonitorManager, which must already have been given it through
        // initConfig.
        context =  MonitorManager.getInstance().getContext();
        registerActivityLifecycleCallbacks(application);
    }

    /**
     * 利用Application中的ActivityLifecycleCallbacks监控Activity页面信息
     * @param application application
     */
    private void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                LogUtils.d("MonitorStatistics", TAG + "onActivityCreated#activityName==" + activity.getClass().getName());

            }

            @Override
            public void onActivityStarted(Activity activity) {
                String activityName = activity.getClass().getName();
                LogUtils.d("MonitorStatistics", TAG + "onActivityStarted#activityName==" + activityName);
                //获取当前的页面的activity名称

                currentActivityName = activityName;
                currentActivityUrl = activity.getClass().getCanonicalName();
                // No page record is made for the first page, when no page has paused yet, or when
                // the same activity starts again, such as after returning from background.
                if ("".equals(lastActivityName) || lastActivityName.equals(currentActivityName)){

                }else{
                    //不为空，说明有上个页面，第二个以后的页面或者切换到前台的情况
                    // 保证上个页面唯一性的重要依据
                    //页面之间跳转保存页面浏览数据

                    AppPageStatisticsEntity entity = new AppPageStatisticsEntity();
                    entity.setPreUrl(lastActivityUrl);
                    entity.setPreScreenName(lastActivityName);
                    entity.setUrl(currentActivityUrl);
                    entity.setScreenName(currentActivityName);
                    // pageStartTime is still the start time of the previous page, because it is
                    // updated only at the end of this callback.
                    entity.setAppStartTime(pageStartTime);
                    entity.setAppEndTime(pageEndTime);
                    //每次打开新页面肯定是还未上传的
                    entity.setIsUpload(2);
                    entity.setStates(1);
                    LogUtils.i("MonitorStatistics","当前页面"+currentActivityName +"浏览了"+(pageEndTime-mForegroundTime)/1000);
                    // Measured from that page's last resume, in whole seconds by integer division.
                    // Example: resumed at 10000 ms and paused at 15500 ms gives 5.
                    long appPageStayTime = (pageEndTime-mForegroundTime)/1000;
                    int id = AppPageStatisticsService.getInstance(context).save(entity);
                    Map<String,Object> map = new HashMap<>();
                    map.put("_track_id",id);
                    map.put("event_duration",appPageStayTime);
                    map.put("$pre_url",lastActivityUrl);
                    map.put("$pre_screen_name",lastActivityName);
                    map.put("$url",currentActivityUrl);
                    map.put("$screen_name",currentActivityName);
                    UploadUtil.sendData("$AppPageLeave", "track",id,map);
                }
                // This becomes the start time used by the next page-leave record.
                pageStartTime = System.currentTimeMillis();

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mActivityCount++;
                String activityName = activity.getClass().getName();
                String canonicalName = activity.getClass().getCanonicalName();
                //记录每一个页面的activity名称。
                FrameMonitorManager.getInstance().setActivityName(activityName);
                //mActivityCount > 0代表有可见的
                if (mActivityCount > 0) {
                    mForegroundTime = System.currentTimeMillis();
                    isForeground = true;
                    // Only the first activity resumed after a background stop enters here.
                    // Clearing the flag first stops a second resume from recording the return
                    // again.
                    if (mActivityCount == 1 && backgroundToForeground) {
                        backgroundToForeground = false;
                        //从后台切换到前台的操作
                        LogUtils.i("MonitorStatistics", "应用由后台切换成前台了呀");
                        AppStartEndEntity entity = new AppStartEndEntity();
                        //非第一次进入应用为2
                        entity.setIsFirstTime(2);
                        entity.setAppStartTime(System.currentTimeMillis());
                        entity.setAppLaunchCount(0);
                        entity.setAppEndTime(0);
                        entity.setEventDuration(0);
                        entity.setStates(1);
                        entity.setResumeFromBackground(1);//是由后台切换到前台
                        //每次打开应用肯定是还未上传的
                        entity.setIsUpload(2);
                        // The new row's id is kept only in the local variable, so startEndId still
                        // refers to the launch row.
                        int i = AppStartEndService.getInstance(context).save(entity);

                        long appStartTime = System.currentTimeMillis();
                        // The background duration is in milliseconds, unlike the page duration,
                        // which is in seconds. Example: backgrounded at 100000 and resumed at
                        // 160000 gives 60000.
                        long appBackgroundTime = appStartTime - mBackgroundTime;
                        AppBackgroundEntity backEntity = new AppBackgroundEntity();
                        backEntity.setEventDuration(appBackgroundTime);
                        backEntity.setScreenName(activityName);
                        backEntity.setUrl(canonicalName);
                        backEntity.setIsUpload(2);
                        backEntity.setStates(1);
                        backEntity.setAppStartTime(mBackgroundTime);
                        backEntity.setAppEndTime(appStartTime);
                        int id = AppBackgroundService.getInstance(context).save(backEntity);
                        Map<String,Object> map = new HashMap<>();
                        map.put("_track_id",id);
                        map.put("event_duration",appBackgroundTime);
                        map.put("$url",canonicalName);
                        map.put("$screen_name",activityName);
                        UploadUtil.sendData("$AppEnd", "track",id,map);
                    }
                }

                LogUtils.d("MonitorStatistics", TAG + "onActivityResumed#isForeground=" + isForeground + ", mForegroundTime=" + TimeUtils.timeLongToDefaultDateStr(mForegroundTime)
                        + activity.getClass().getCanonicalName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Decremented before stop runs, so onActivityStopped sees zero only when no
                // activity is resumed.
                mActivityCount--;
                String activityName = activity.getClass().getName();
                lastActivityName= activityName;
                lastActivityUrl = activity.getClass().getCanonicalName();
                // Later read by the page-leave record in onActivityStarted.
                pageEndTime=System.currentTimeMillis();
                LogUtils.d("MonitorStatistics", TAG + "onActivityPaused#mActivityCount=" + mActivityCount + ", activityName=" + activityName);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                LogUtils.d("MonitorStatistics", TAG + "onActivitySaveInstanceState#activityName=="  + activity.getClass().getName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Sets backgroundToForeground so that the next resume at count one is treated as a
                // return from background.
                if (mActivityCount == 0) {
                    backgroundToForeground = true;
                    mBackgroundTime = System.currentTimeMillis();
                    isForeground = false;
                    //从前台切换到后台的操作
                    LogUtils.i("MonitorStatistics", "应用到后台了呀");
                }
                LogUtils.d("MonitorStatistics", TAG + "onActivityStopped#activityName==" + activity.getClass().getName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtils.d("MonitorStatistics", TAG + "onActivityDestroyed#activityName==" + activity.getClass().getName());
                //activity==0，说明用户退出了应用  $app_end
                if (mActivityCount == 0) {
                    AppStartEndEntity endEntity = AppStartEndService.getInstance(context).queryById(startEndId);
                    ParamMap endEntityUp = new ParamMap();
                    endEntityUp.setUpdateMap("app_end_time",System.currentTimeMillis());
                    endEntityUp.setUpdateMap("event_duration",System.currentTimeMillis() - endEntity.getAppStartTime());
                    LogUtils.d("MonitorStatistics", "应用退出了，使用时间" + (System.currentTimeMillis() - endEntity.getAppStartTime()));
                    AppStartEndService.getInstance(context).updateByMap(endEntityUp,startEndId);
                }
            }
        });
    }


    /**
     * 登录事件
     */
    public void handleAppLaunch(){
        LogUtils.d("MonitorStatistics", "APP启动了");
        // Filters for resume_from_background 2, which handleAppLaunch writes on launch rows, and
        // sorts by id in ascending order.
        ParamMap paramMap = new ParamMap().setAndMap("resume_from_background", 2)
                .setOrderAscMap("id");
        // Only the count of launch rows is used, not the rows of returns from background. With 3
        // stored launches this launch gets count 4; with none or null it gets 1.
        List<AppStartEndEntity> appStartEndEntities = AppStartEndService.getInstance(context).queryAllByMap(paramMap);
        AppStartEndEntity entity = new AppStartEndEntity();

        // Defaults to 1 when the key is absent. The first launch stores the app version and sets
        // the flag to 2, so only that launch is marked as first.
        int isFirstTime = SharedPreferencesUtil.getInstance().getInt("isFirstTime", 1);
        if (isFirstTime == 1) {
            SharedPreferencesUtil.getInstance().putString("appVersion", AppInfoUtils.getAppVersion(context));
            SharedPreferencesUtil.getInstance().putInt("isFirstTime", 2);

        }
        entity.setIsFirstTime(isFirstTime);
        entity.setAppStartTime(System.currentTimeMillis());
        if (appStartEndEntities == null){
            entity.setAppLaunchCount(1);
        }else {
            entity.setAppLaunchCount(appStartEndEntities.size() + 1);
        }
        entity.setAppEndTime(0);
        entity.setEventDuration(0);
        entity.setStates(1);
        entity.setResumeFromBackground(2);
        //每次打开应用肯定是还未上传的
        entity.setIsUpload(2);
        // The id is kept so that onActivityDestroyed can update this same row.
        startEndId = AppStartEndService.getInstance(context).save(entity);
        Map<String,Object> map = new HashMap<>();
        map.put("_track_id",  startEndId);
        // The $AppStart duration is always the fixed value 2000.
        map.put("event_duration", 2000);
        map.put("$resume_from_background", false);
        map.put("$is_first_time", isFirstTime==1);
        UploadUtil.sendData("$AppStart", "track",startEndId,map);
        //获得anr或者奔溃数据上报事件
        UploadUtil.launchAnrOrCrash();
    }

    @Override
    public void uploadAppLaunchData() {
        LogUtils.d("MonitorStatistics", "uploadAppLaunchData()APP启动了");
    }

    @Override
    public void uploadLocalData() {
    }

    @Override
    public void uploadInterNetData() {
    }
}
