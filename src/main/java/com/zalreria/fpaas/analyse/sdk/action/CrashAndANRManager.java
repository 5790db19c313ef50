/*
 * Hooks crash and ANR capture into the xCrash library: constructing CrashAndANRManager calls
 * XCrash.init with two callbacks that read the log file xCrash wrote, wrap its text in an entity
 * and save it to the local database. Java and native crashes become AppCrashEntity rows through
 * AppCrashService, and ANRs become AppPerformanceEntity rows through AppPerformanceService, both
 * using MonitorManager's context. The ANR record takes its screen name from the
 * FrameMonitorManager singleton. The upload overrides do nothing here.
 */
package com.zalreria.fpaas.analyse.sdk.action;

import android.content.Context;
import android.text.TextUtils;

import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.sdk.db.service.AppCrashService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPerformanceService;
import com.zalreria.fpaas.analyse.sdk.model.AppCrashEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppPerformanceEntity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import xcrash.ICrashCallback;
import xcrash.XCrash;

public class CrashAndANRManager extends BaseStatisticsManager {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static final int SLEEP_TIMEOUT_MS = 500;
    private static long lastTime;
    private static boolean isTrackCrash = true;


    /**
     * 获取log文本
     *
     * @param filePath 文件路径
     * @return
     */
    public static String openText(String filePath) {
        // 使用一个字符串缓冲LOG日志
        StringBuilder sb = new StringBuilder();
        // Declared outside the try so the finally block can close the reader if it was opened.
        BufferedReader br = null;
        try {
            // 创建字符流
            br = new BufferedReader(new FileReader(filePath));
            // 创建一个字符串
            String line;
            // 分行读取
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator, so a two-line log "a" then "b" comes back as
                // "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, is only printed; the method then returns
            // whatever was read so far, which is empty if opening failed.
            e.printStackTrace();
        } finally {
            // 关闭字符流
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Creating this manager is what installs the callbacks below, through XCrash.init with the given
     * context.
     */
    public CrashAndANRManager(Context context){
        //crash事件和anr事件

        ICrashCallback crashCallback = (String logPath, String emergency) -> {
            LogUtils.d("MonitorStatistics", "carsh发生了");
            // logPath is the file xCrash wrote for this crash; its full text becomes the stored
            // exception stack.
            String crashInfo = openText(logPath);
            String activityName = "";
            if (!TextUtils.isEmpty(FrameMonitorManager.getInstance().getActivityName())) {
                activityName = FrameMonitorManager.getInstance().getActivityName();
            }
            AppCrashEntity appCrashEntity = new AppCrashEntity();
            appCrashEntity.setExceptionStack(crashInfo);
            // The stored time is when the callback ran, not a time read from the log.
            appCrashEntity.setExceptionTime(System.currentTimeMillis());
            appCrashEntity.setIsUpload(2);
            appCrashEntity.setStates(1);
            // Uses the context held by MonitorManager rather than the one given to this
            // constructor.
            AppCrashService.getInstance(MonitorManager.getInstance().getContext()).save(appCrashEntity);
        };


        ICrashCallback anrCallback = (String logPath, String emergency) -> {
            LogUtils.d("MonitorStatistics", "ANR发生了");
            // Same file read as the crash path; here the text is stored as the call stack.
            String anrInfo = openText(logPath);
            String activityName = "";
            // An empty or null name from the singleton leaves the screen name as the empty string.
            if (!TextUtils.isEmpty(FrameMonitorManager.getInstance().getActivityName())) {
                activityName = FrameMonitorManager.getInstance().getActivityName();
            }
            AppPerformanceEntity appPerformanceEntity = new AppPerformanceEntity();
            appPerformanceEntity.setScreenName(activityName);
            // A fixed 5000 is stored as the duration, not a measured value.
            appPerformanceEntity.setEventDuration(5000);
            appPerformanceEntity.setCallStack(anrInfo);
            appPerformanceEntity.setNrType(2);//2为卡死页面堆栈
            appPerformanceEntity.setDataType(2);//2位卡死事件
            appPerformanceEntity.setIsUpload(2);
            // appStartTime holds the moment the ANR callback ran.
            appPerformanceEntity.setAppStartTime(System.currentTimeMillis());
            appPerformanceEntity.setStates(1);
            //将APP性能数据入库
            AppPerformanceService.getInstance(MonitorManager.getInstance().getContext()).save(appPerformanceEntity);
        };
        // In the init below, all three rethrow flags are true and each log count max is 10.
        LogUtils.d("MonitorStatistics", "XCrash-init");
        // Both setJavaCallback and setNativeCallback receive crashCallback, so either path is stored as an AppCrashEntity;
        // anrCallback is passed only to setAnrCallback.
        XCrash.init(context, new XCrash.InitParameters()
                        .setAppVersion("1.0.0")
                        .setJavaRethrow(true)
                        .setJavaLogCountMax(10)
                        .setJavaDumpAllThreadsWhiteList(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"})
                        .setJavaDumpAllThreadsCountMax(10)
                        .setJavaCallback(crashCallback)
                        .setNativeRethrow(true)
                        .setNativeLogCountMax(10)
                        .setNativeDumpAllThreadsWhiteList(new String[]{"^xcrash\\.sample$", "^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"})
                        .setNativeDumpAllThreadsCountMax(10)
                        .setNativeCallback(crashCallback)
                        .setAnrRethrow(true)
                        .setAnrLogCountMax(10)
                        .setAnrCallback(anrCallback)
                        .setPlaceholderCountMax(10)
                        .setPlaceholderSizeKb(100)
        );

    }


    /**
     * Empty: records from the callbacks stay in the database, and none of the three upload hooks
     * sends them from this class.
     */
    @Override
    public void uploadInterNetData() {

    }

    @Override
    public void uploadLocalData() {

    }

    @Override
    public void uploadAppLaunchData() {

    }

}
