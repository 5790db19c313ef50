package com.zalreria.fpaas.analyse;

import android.app.Application;

import com.zalreria.fpaas.analyse.sdk.action.MonitorManager;
import com.zalreria.fpaas.analyse.sdk.autoclick.AutoClickManager;
import com.zalreria.fpaas.analyse.sdk.canary.BlockCanary;
import com.zalreria.fpaas.analyse.sdk.db.sqlite.StatisticsSQLiteHelper;
import com.zalreria.fpaas.analyse.sdk.net.UploadUtil;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from test to test but gives each test a new Application: the
 * SDK's process-wide singletons are dropped so that each test starts like a new process.
 */
public final class SdkReset {

    public static void reset(Application app) throws Exception {
        clear(MonitorManager.class, "instance");
        clear(StatisticsSQLiteHelper.class, "instance");
        clear(AutoClickManager.class, "sApplication");
        clear(BlockCanary.class, "instance");
        UploadUtil.context = app;
        UploadUtil.uploadIng = false;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
