package com.zalreria.fpaas.analyse.core.util;

import android.util.Log;

/**
 * Log output of the monitor SDK, on only when monitor() ran with debugEnable and isLog.
 */
public class LogUtils {

    private static boolean isLog = false;

    public static void init(Boolean debugEnable, boolean log) {
        isLog = Boolean.TRUE.equals(debugEnable) && log;
    }

    public static void d(String tag, String msg) {
        if (isLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isLog) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isLog) Log.e(tag, String.valueOf(msg));
    }
}
