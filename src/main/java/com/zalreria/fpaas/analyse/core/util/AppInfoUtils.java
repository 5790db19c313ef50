/*
 * Builds the device, app and identity attributes for an analytics event payload. getDeviceInfo is
 * the entry point: it nests the maps from getIdentities, getLib and getProperties as JSON objects
 * and adds the event type and timestamps. getProperties in turn calls isWifi, getNetworkType and
 * getZoneOffset. SharedPreferencesUtil is the shared state: it supplies the login id and keeps the
 * first-day flag across runs. The process-name helpers, used by isMainProcess, read /proc first
 * and fall back to polling ActivityManager. getPackageInfo and mergeJSONObject rethrow checked
 * exceptions through sneakyThrow.
 */
package com.zalreria.fpaas.analyse.core.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zalreria.fpaas.analyse.core.constant.Constants;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AppInfoUtils {

    // 获取系统分析设备id
    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        // Any exception during the lookup is logged and leaves the returned value as the empty
        // string.
        String id = "";
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return id;
    }

    // 获取应用版本号
    public static String getAppVersion(Context context){
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests no extra package data; a lookup failure is logged and turns into ""
            // instead of propagating.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取设备信息
    public static JSONObject getDeviceInfo(Context context,String type){
        // Any exception anywhere in the assembly discards the whole payload and returns null, so
        // callers must handle a null result.
        try {
            JSONObject properties = new JSONObject();

            Map<String, Object> lib = getLib(context,type);
            JSONObject lib_JSONObject = new JSONObject(lib);

            Map<String, Object> presetProperties = getProperties(context, type);
            JSONObject properties_JSONObject = new JSONObject(presetProperties);

            Map<String, Object> identities = getIdentities(context);
            JSONObject identities_JSONObject = new JSONObject(identities);

            properties.put("identities", identities_JSONObject);
            properties.put("lib", lib_JSONObject);
            properties.put("properties", properties_JSONObject);
            properties.put("type", type);
            // "time" and "__flush_time" come from two separate clock reads, so they can differ by
            // a millisecond.
            properties.put("time", System.currentTimeMillis());
            properties.put("__flush_time", System.currentTimeMillis());
            properties.put("anonymous_id", getAndroidID(context));
            return properties;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }


    public static Map<String, Object> getIdentities(Context context){
        // The Android ID is stored under both the idfv and anonymous-id keys, and the returned map
        // is unmodifiable, so callers that need to add keys must copy it first.
        Map<String, Object> identities = new HashMap<>();
        identities.put("$identity_idfv", AppInfoUtils.getAndroidID(context));
        String loginId =  SharedPreferencesUtil.getInstance().getString("loginId", "");
        // A missing or empty "loginId" preference omits the login key entirely rather than storing
        // "".
        if(!TextUtils.isEmpty(loginId)){
            identities.put("$identity_login_id", loginId);
        }
        identities.put("$identity_anonymous_id",AppInfoUtils.getAndroidID(context));
        return Collections.unmodifiableMap(identities);
    }

    public static Map<String, Object> getLib(Context context,String type){
        Map<String, Object> lib = new HashMap<>();
        lib.put("$lib", "Android");
        // The same "1.0.0" literal is also written as $lib_version by getProperties.
        lib.put("$lib_version", "1.0.0");
        lib.put("$lib_method", type);
        lib.put("$app_version", AppInfoUtils.getAppVersion(context));
        return Collections.unmodifiableMap(lib);
    }


    public static String getNetworkType(Context context) {
        String connectionType = "WIFI";
        // Without READ_PHONE_STATE, the initial "WIFI" is returned before any connectivity query
        // is made.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return connectionType;
        }
        ConnectivityManager cmManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cmManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return "UnKnown";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = "WIFI";
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The subtype name is kept as the fallback result for telephony types that the switch
            // does not list.
            connectionType = activeNetwork.getSubtypeName();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Network types are grouped into 2G, 3G and 4G labels; unlisted types fall
            // back to the subtype name, with three named technologies reported as "3G".
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                default:
                    // Example: an unlisted telephony type whose subtype name is "wcdma" matches
                    // case-insensitively and yields "3G"; any other subtype name is returned
                    // unchanged.
                    if (connectionType.equalsIgnoreCase("TD-SCDMA") || connectionType.equalsIgnoreCase("WCDMA") || connectionType.equalsIgnoreCase("CDMA2000")) {
                        return "3G";
                    } else {
                        return connectionType;
                    }
            }
        } else {
            // Active networks that are neither Wi-Fi nor mobile also report "UnKnown".
            return "UnKnown";
        }
        // Reached only from the Wi-Fi branch, because every mobile path returns inside the switch.
        return connectionType;
    }

    /**
     * 获取 PackageInfo 对象
     */
    public static android.content.pm.PackageInfo getPackageInfo(Context context) {
        // A checked NameNotFoundException escapes unchanged even though the method declares no
        // throws clause; the outer throw only satisfies the compiler, since sneakyThrow never
        // returns.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            // 异常不做包装，原样抛给调用方
            throw sneakyThrow(e);
        }
    }


    private static String getProcessFromFile() {
        BufferedReader reader = null;
        try {
            // The cmdline file holds the process name terminated by a NUL byte.
            String cmdline = "/proc/" + android.os.Process.myPid() + "/cmdline";
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(cmdline), "iso-8859-1"));
            StringBuilder processName = new StringBuilder();
            int c;
            // read() returns 0 at the NUL and -1 at end of stream, so both stop the loop;
            // ISO-8859-1 maps each byte to exactly one char.
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only an exception leads here; an empty file yields "" from the try block instead.
        return null;
    }

    /**
     * 获取当前进程名称
     */
    public static String getProcessName(Context mContext) {
        final String name = getProcessFromFile();
        // The fallback runs only on null, so an empty string from the file is returned as is.
        if (name == null) {
            return getProcessNameByAM(mContext);
        }

        return name;
    }

    // 轮询直到从 ActivityManager 中找到当前进程名
    private static String getProcessNameByAM(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            // No ActivityManager means no name, and the caller receives null.
            return null;
        }
        String packageName = null;
        // There is no attempt limit: the loop rescans every 100 ms until this pid appears with a
        // non-empty name, and an interrupt is only logged before polling continues.
        while (true) {
            List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
            if (l != null) {
                for (ActivityManager.RunningAppProcessInfo info : l) {
                    if (info.pid == android.os.Process.myPid()) {
                        packageName = info.processName;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                return packageName;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 获取设备信息
     */
    public static Map<String, Object> getProperties(Context context,String method) {

        Map<String, Object> properties = new HashMap<>();
        properties.put("$device_id", AppInfoUtils.getAndroidID(context));
        String version = android.os.Build.VERSION.RELEASE;
        // This guarded value is later replaced by the raw Build.VERSION.RELEASE put near the end
        // of the method.
        if(version == null){
            version = "UNKNOWN";
        }
        properties.put("$os_version",version);
        properties.put("$lib_method",method);
        properties.put("$os", "Android");

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        properties.put("$screen_height", displayMetrics.heightPixels);
        properties.put("$screen_width", displayMetrics.widthPixels);

        // The day of the first call is stored, so every call on that day reports true; the flag is
        // cleared on the first call of a later day and stays false across restarts.
        boolean isFirstDay = SharedPreferencesUtil.getInstance().getBoolean("is_first_day",true);
        if(isFirstDay){
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            // Using today as the default means a missing first_day is treated as today and
            // persisted on the same call.
            String firstDay = SharedPreferencesUtil.getInstance().getString("first_day",today);
            isFirstDay = today.equals(firstDay);
            SharedPreferencesUtil.getInstance().putString("first_day",firstDay);
            SharedPreferencesUtil.getInstance().putBoolean("is_first_day",isFirstDay);
        }
        properties.put("$is_first_day",isFirstDay);

        // 当前App的名称
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            properties.put("$app_version", packageInfo.versionName);
            // If the manifest label is a literal rather than a resource, labelRes is 0 and
            // getString throws; the catch then skips $app_name and $bundle_id, while $app_version
            // is already stored.
            int labelRes = packageInfo.applicationInfo.labelRes;
            properties.put("$app_name", context.getResources().getString(labelRes));
            properties.put("$bundle_id",packageInfo.packageName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 手机型号
        String model = android.os.Build.MODEL;
        // The emptiness check runs before trimming, so an all-whitespace model is stored as "". A
        // longer model is cut to its first 20 characters, for example 25 characters become 20.
        if (TextUtils.isEmpty(model)) {
            properties.put("$model", "UNKNOWN");
        }else if(model.trim().length()>20){
            properties.put("$model",model.trim().substring(0,20));
        }else {
            properties.put("$model", model.trim());
        }
        properties.put("$lib", "Android");
        properties.put("$app_id",Constants.appId);
        properties.put("$workspace_id",Constants.workspaceId);
        String manufacturer = Build.MANUFACTURER;
        if(manufacturer == null){
            manufacturer = "UNKNOWN";
        }
        properties.put("$manufacturer",manufacturer);
        properties.put("$app_type",1);
        // $wifi and $network_type are computed independently; without the phone-state permission
        // the network type reads "WIFI" even when $wifi is false.
        properties.put("$wifi",AppInfoUtils.isWifi(context));
        properties.put("$network_type",AppInfoUtils.getNetworkType(context));
        // ZONE_OFFSET is the raw offset in milliseconds and excludes daylight saving; for example
        // UTC+8 gives 28800000.
        properties.put("$timezone_offset",AppInfoUtils.getZoneOffset());
        properties.put("$lib_version", "1.0.0");
        // This overwrites the earlier $os_version entry, so a null release ends up stored as null.
        properties.put("$os_version",Build.VERSION.RELEASE);
        return Collections.unmodifiableMap(properties);
    }



    private static int getZoneOffset() {
        return Calendar.getInstance().get(Calendar.ZONE_OFFSET);
    }

    /**
     * Debug 模式
     *
     * @return 只有 Application.debuggable 设置为 true 的情况下，才会返回 true
     */
    public static boolean isApkInDebug(Context context) {
        boolean isDebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The debuggable bit is tested directly in the flags, and any exception leaves the
            // result false.
            isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }

        return isDebug;
    }

    /**
     * 判断应用是否是在主进程中
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        // A process declared with a suffix, such as "package:remote", does not equal the package
        // name and reports false.
        String mainProcessName = appContext.getPackageName();

        // getProcessName may block while it polls ActivityManager if the /proc read fails.
        return mainProcessName.equals(getProcessName(context));
    }

    /**
     * return true if device connect to wifi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only the Wi-Fi interface's connection state is checked; which network is currently
        // active plays no part.
        if(wifiNetworkInfo.isConnected()){
            return true;
        }
        return false;
    }


    public static void mergeJSONObject(final JSONObject source, JSONObject dest) {
        try {
            // Every source key is copied into dest, overwriting any existing entry with the same
            // key.
            Iterator<String> superPropertiesIterator = source.keys();
            while (superPropertiesIterator.hasNext()) {
                String key = superPropertiesIterator.next();
                Object value = source.get(key);
                if (value instanceof Date) {
                    // Date values become strings through the shared TimeUtils formatter, locked
                    // because SimpleDateFormat instances are not thread-safe.
                    SimpleDateFormat dateFormat = TimeUtils.mDateFormat;
                    synchronized (dateFormat) {
                        dest.put(key, dateFormat.format((Date) value));
                    }
                } else {
                    dest.put(key, value);
                }
            }
        } catch (Throwable e) {
            // A failure mid-loop leaves dest partly updated, and the original exception propagates
            // unwrapped.
            throw sneakyThrow(e);
        }
    }

    // 不经包装地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call sites and the cast is erased, so the
        // original throwable is thrown unchanged. The RuntimeException return type lets callers
        // write "throw sneakyThrow(e)".
        throw (T) throwable;
    }

}
