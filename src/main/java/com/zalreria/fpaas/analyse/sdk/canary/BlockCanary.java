package com.zalreria.fpaas.analyse.sdk.canary;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.sdk.action.FrameMonitorManager;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPerformanceService;
import com.zalreria.fpaas.analyse.sdk.model.AppPerformanceEntity;

/**
 * Main-thread block detector. The main Looper logs the start and the end of every message it
 * dispatches; a message that runs BLOCK_THRESHOLD_MS or longer is saved as an app_performance row
 * (data_type 1 = block, nr_type 2 = page stack) with the main thread's stack taken while it was
 * blocked. The batch upload sends these rows as $AppPerformance.
 */
public class BlockCanary implements Printer {

    public static final long BLOCK_THRESHOLD_MS = 1000;

    private static BlockCanary instance;

    private final Context mContext;
    private final Handler mSampleHandler;
    private long mStartTime;
    private volatile String mStack;

    private final Runnable mSampleStack = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                sb.append(element.toString()).append('\n');
            }
            mStack = sb.toString();
        }
    };

    private BlockCanary(Context context) {
        mContext = context;
        HandlerThread sampleThread = new HandlerThread("BlockCanary");
        sampleThread.start();
        mSampleHandler = new Handler(sampleThread.getLooper());
    }

    public static void install(Context context) {
        if (instance == null) {
            instance = new BlockCanary(context);
            Looper.getMainLooper().setMessageLogging(instance);
        }
    }

    @Override
    public void println(String x) {
        if (x.startsWith(">>>>> Dispatching")) {
            mStartTime = SystemClock.uptimeMillis();
            mStack = "";
            // The stack is taken while the message still runs, before the threshold is reached.
            mSampleHandler.postDelayed(mSampleStack, BLOCK_THRESHOLD_MS * 4 / 5);
        } else if (x.startsWith("<<<<< Finished")) {
            mSampleHandler.removeCallbacks(mSampleStack);
            long duration = SystemClock.uptimeMillis() - mStartTime;
            if (duration >= BLOCK_THRESHOLD_MS) {
                saveBlock(duration, mStack);
            }
        }
    }

    private void saveBlock(long duration, String callStack) {
        LogUtils.d("MonitorStatistics", "主线程卡顿" + duration);
        AppPerformanceEntity entity = new AppPerformanceEntity();
        entity.setScreenName(FrameMonitorManager.getInstance().getActivityName());
        entity.setEventDuration(duration);
        entity.setCallStack(callStack);
        entity.setNrType(2);
        entity.setDataType(1);
        entity.setIsUpload(2);
        entity.setAppStartTime(System.currentTimeMillis() - duration);
        entity.setStates(1);
        AppPerformanceService.getInstance(mContext).save(entity);
    }
}
