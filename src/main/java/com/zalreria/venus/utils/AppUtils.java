/*
 * Static helpers over PackageManager and ActivityManager: turning dotted version names into
 * integers, checking whether a package is installed or holds the camera permission, hashing the
 * installed APK file, and working out whether the app runs in the foreground or in a given
 * process. Most failures come back as false, an empty string or a default version name rather than
 * an exception.
 */
package com.zalreria.venus.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalreria.fpaas.common.utils.MD5Util;
import com.zalreria.fpaas.common.utils.ObjectUtil;
import com.zalreria.fpaas.common.utils.StringUtil;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.util.List;

public class AppUtils {
    private AppUtils() {/* cannot be instantiated */
        // Throws even when reached through reflection, so no instance can exist.
        throw new AssertionError();
    }

    /**
     * 版本号转换为数字版本号
     */
    public static int VersionName2NumCode(String versionName) {
        // 将 1.1.01 转换为 1001001

        String[] arr = versionName.split("\\.");
        String result = "";

        for (int i = 0; i < arr.length; i++) {
            result = result + String.format("%03d", Integer.parseInt(arr[i]));
        }

        return Integer.parseInt(result);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        if (packageName.length() == 0) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Only the thrown NameNotFoundException matters here; the flag also lets packages that
            // were uninstalled but kept their data count as present.
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // 抛出异常
            return false;
        }
    }

    /**
     * 检查相机使用权限
     */
    public static boolean checkCameraAuthority(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CAMERA", context.getPackageName()));
        return permission;
    }

    /**
     * 获取当前应用程序的MD5
     */
    public static String getApkMD5(Context context) {
        // Stays empty if the lookup or the hashing throws.
        String md5 = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // sourceDir is the path of the installed APK, so the hash covers that file.
            File file = new File(packageInfo.applicationInfo.sourceDir);
            md5 = MD5Util.getFileMD5String(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.d("ApkMD5=" + md5);
        return md5;
    }

    public static String getAppVersionName(Context context) {
        // Returned only if the package lookup throws; a package without a versionName yields null.
        String versionName = "1.0.0";

        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static boolean isApplicationBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        // Only the process named after the package counts. Foreground importance gives false, any
        // other importance gives true, and no such process gives false.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : tasks) {
            if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // 处于前台
                    return false;
                }

                LogUtil.e("处于后台:" + runningAppProcessInfo.processName);
                return true;
            }
        }

        // 没有找到应用进程
        return false;
    }

    /**
     * 判断栈顶Activity是否不属于当前应用
     */
    public static boolean isApplicationInBackgroundNeedPermission(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; the result is true only when its top
        // activity belongs to another package.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && !taskInfo.isEmpty()) {
            ComponentName componentName = taskInfo.get(0).topActivity;
            if (componentName != null && !componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNamedProcess(final Context context, final String processName) {
        if (context == null) {
            return false;
        }

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = mActivityManager.getRunningAppProcesses();
        if (StringUtil.isEmpty(processList)) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process != null) {
                // Both the pid of the calling process and the name must match, so this answers
                // whether the current process is the one called processName.
                if (process.pid == pid && ObjectUtil.isEquals(processName, process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
