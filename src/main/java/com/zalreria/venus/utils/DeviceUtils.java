/*
 * Collects device details for the app: a device identifier built from a fallback chain (Wi-Fi MAC,
 * telephony device id, SIM serial, then a stored random UUID), plus screen metrics, dp/px
 * conversion, a decor-view screenshot, a root probe and WebView zoom by density. The MAC and the
 * UUID are cached in two private SharedPreferences files ("MAC" and "deviceuuid"), so later calls
 * reuse the first usable value. getDeviceId drives the chain through getWifiMacId and getUUID, and
 * both treat the placeholder macDefaultId as "no address".
 */
package com.zalreria.venus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.UUID;

import com.zalreria.fpaas.common.utils.StringUtil;

import org.xutils.common.util.LogUtil;

public class DeviceUtils {

    /**
     * Scales by densityDpi/160 and rounds half up, e.g. densityDpi 480 and f 10 give 10*3+0.5 =
     * 30.5, truncated to 30.
     */
    public static int dp2px(Context context, float f) {
        return (int) (f * (getDensityDpi(context) / 160.0F) + 0.5F);
    }

    private static String getCacheMacId(Context context) {
        return context.getSharedPreferences("MAC", Context.MODE_PRIVATE).getString("macId", "");
    }

    private static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    private static float getDensityDpi(Context context) {
        return getDisplayMetrics(context).densityDpi;
    }

    /**
     * The result is "a_" plus a source tag and value, e.g. "a_wifi" followed by the uppercased
     * MAC. A later source is tried only when the earlier one is blank or the placeholder.
     */
    public static String getDeviceId(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("a_");
        try {
            String wifiMacId=getWifiMacId(context);
            if (!StringUtil.isBlank(wifiMacId) && !macDefaultId.contentEquals(wifiMacId)) {
                stringBuilder.append("wifi");
                stringBuilder.append(wifiMacId);
            } else {
                // Reached when the MAC lookup yields blank or the placeholder; the comparison
                // still works on the uppercased MAC because the placeholder has no letters.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId =  tm.getDeviceId();
                if (!StringUtil.isBlank(deviceId)) {
                    stringBuilder.append("imei");
                    stringBuilder.append(deviceId);
                } else {
                    String sn=  tm.getSimSerialNumber();

                    if (!StringUtil.isBlank(sn)) {
                        stringBuilder.append("sn");
                        stringBuilder.append(sn);
                    } else {
                        // getUUID creates and stores a value when none is saved, so this branch
                        // ends the chain with an "id" tag.
                        String id = getUUID(context);
                        if (!StringUtil.isBlank(id)) {
                            stringBuilder.append("id");
                            stringBuilder.append(id);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every append in the try runs after the value it needs has been fetched, so a throw
            // from any lookup leaves only "a_" in the builder and the UUID form is appended to it.
            stringBuilder.append("id");
            stringBuilder.append(getUUID(context));
        }
        return stringBuilder.toString();
    }

    public static String getDeviceModel() {
        String DEVICE_MODEL = Build.MODEL;
        if (StringUtil.isEmpty(DEVICE_MODEL)) {
            DEVICE_MODEL = "Android_Device";
        }
        return DEVICE_MODEL;
    }

    public static int getDeviceVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getDisplayMetricsHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getDisplayMetricsWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Runs a shell cat of the wlan0 address file and joins every output line, trimmed, into one
     * string. It returns "" when nothing is printed or exec throws IOException.
     */
    private static String getMacId() {
        String result = "";
        String command = "cat /sys/class/net/wlan0/address";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(Runtime.getRuntime().exec(command).getInputStream());
            LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);
            while (true) {
                String line = lineNumberReader.readLine();
                if (line == null) {
                    break;
                }
                result = result + line.trim();
            }
            lineNumberReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives how many pixels the view's bottom reaches past the screen height minus its window top
     * and an offset from screen width, or 0 when it fits. E.g. width 1080 gives offset
     * 1080*80*5/10/48 = 900; with height 2340 and top 1200 the room is 240, so a 300 px view
     * yields 60.
     */
    public static int getMoveHight4View(Context context, View view) {
        int height = view.getHeight();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int top = location[1];
        int space = getDisplayMetricsWidth(context);
        int offset = space * 80 * 5 / 10 / 48;
        space = getDisplayMetricsHeight(context)-top-offset;
        if (space > height) {
            space = 0;
        } else {
            space = height - space;
        }
        return space;
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    public static Bitmap getScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The copy below must be taken before destroyDrawingCache releases this cache bitmap.
        Bitmap b1 = view.getDrawingCache();

        Rect frame = new Rect();
        activity.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // Crops from the top-left at the display's width and height.
        Bitmap b = Bitmap.createBitmap(b1, 0, 0, activity
                .getWindowManager().getDefaultDisplay().getWidth(), activity
                .getWindowManager().getDefaultDisplay().getHeight());
        view.destroyDrawingCache();

        return b;
    }

    public static int getStatusBarHeight(Activity activity) {
        // Height above the content view inside the window; before layout getTop is 0.
        return activity.getWindow().findViewById(android.R.id.content).getTop();
    }

    /**
     * Returns the saved UUID, or creates a random one and stores it with commit, which writes
     * synchronously. Later calls then return the same value until app data is cleared.
     */
    public static String getUUID(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences("deviceuuid", Context.MODE_PRIVATE);
        String uuid = null;
        if (sharedPre != null) {
            uuid=sharedPre.getString("uuid", "");
        }
        if (StringUtil.isBlank(uuid)) {
            String newUuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPre.edit();
            editor.putString("uuid", newUuid);
            editor.commit();
            return newUuid;
        }
        return uuid;
    }

    /**
     * Tries, in order, the cached MAC, WifiManager, the wlan0 address file, then NetworkInterface
     * bytes, moving on while a value is empty or the placeholder. The result is uppercased and
     * cached; a cached placeholder is rejected on the next read, so lookups repeat until a real
     * address is found.
     */
    public static String getWifiMacId(Context context) {
        String mac = getCacheMacId(context);
        if (!StringUtil.isEmpty(mac) && !macDefaultId.contentEquals(mac)) {
            return mac;
        }
        String result = macDefaultId;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mac = wifiManager.getConnectionInfo().getMacAddress();
        if (StringUtil.isEmpty(mac) || macDefaultId.contentEquals(mac)) {
            try {
                mac = getMacId();
                if (StringUtil.isEmpty(mac) || macDefaultId.contentEquals(mac)) {
                    NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    StringBuffer buffer = new StringBuffer();
                    if ((hardwareAddress != null) && (hardwareAddress.length > 1)) {
                        // Each byte becomes two hex digits joined by colons.
                        result = buffer.append(parseByte(hardwareAddress[0])).append(":").append(parseByte(hardwareAddress[1])).append(":").append(parseByte(hardwareAddress[2])).append(":").append(parseByte(hardwareAddress[3])).append(":").append(parseByte(hardwareAddress[4])).append(":").append(parseByte(hardwareAddress[5])).toString();
                    } else {
                        result = mac;
                    }
                } else {
                    result = mac;
                }
            } catch (Exception e) {
                // Any exception here, such as a missing wlan0 interface, leaves result at the
                // placeholder.
                e.printStackTrace();
            }
        } else {
            result = mac;
        }
        result = result.toUpperCase();
        LogUtil.w("mac =" + result);
        saveMacId(context, result);
        return result;
    }

    /**
     * Reports true when starting "su" raises no IOException and yields an output stream.
     */
    public static boolean isRoot() {
        boolean rootState = false;
        try {
            if (Runtime.getRuntime().exec("su").getOutputStream() != null) {
                rootState = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rootState;
    }

    /**
     * Pads then keeps the last two hex digits; byte 0x0a gives "0a", and byte -1, whose hex is
     * "ffffffff", gives "ff".
     */
    private static String parseByte(byte value) {
        String str = "00" + Integer.toHexString(value);
        return str.substring(str.length() - 2);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = getDensity(context);
        // E.g. density 3 and 100 px give 33.33+0.5, truncated to 33.
        return (int) (pxValue * (1.0F / scale) + 0.5F);
    }

    public static int px2dp(Context context, float pxValue) {
        return px2dip(context, pxValue);
    }

    private static void saveMacId(Context context, String macId) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("MAC", Context.MODE_PRIVATE)
                .edit();
        editor.putString("macId", macId);
        editor.commit();
    }

    public static void setWebViewZoom(Context context, WebSettings webSettings) {
        double d = getDensity(context);
        // Exact comparison, so only densities of exactly 0.75 and 1.0 pick CLOSE and MEDIUM; 1.5,
        // 2.0 and others get FAR.
        if (d == 0.75D) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (d == 1.0D) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
    }

    /**
     * Treated throughout as "no usable address": lookups that return it move on, and cached copies
     * are ignored.
     */
    private static final String macDefaultId = "02:00:00:00:00:00";
}
