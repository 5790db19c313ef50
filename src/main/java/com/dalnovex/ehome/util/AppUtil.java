/*
 * Static helpers describe the running app and device. getAppType, getAppId and getBankId each
 * compare the package name from AppUtils against PACKAGE_SRCB to choose between two codes.
 * getMonitorUrl builds the log-upload address from the JSON that AppConfigFileReader returns.
 * getDeviceInfo packs version, OS and hardware fields into an org.json object. Every method is
 * static, so the only shared state is the constants and the public static marketId and deviceId
 * fields.
 */
package com.dalnovex.ehome.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zalreria.fpaas.common.config.AppConfigFileReader;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.common.utils.StringUtil;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.PermissionUtils;

import org.json.JSONObject;

public class AppUtil {
  
  /**
   * Level codes are strings, not numbers. getAppLevel returns only APP_LEVEL_COMMON and
   * isExperienceVersion returns false, so the other two levels are never produced by this class.
   */
  public static final String APP_LEVEL_EXPERIENCE = "3"; //体验版
  public static final String APP_LEVEL_COMMON = "1"; //普通版
  public static final String APP_LEVEL_FANCY = "2"; //漂亮版
  
  public static final String PACKAGE_SRCB = "com.zalreria.emobile.szrcb";
  public static final String PACKAGE_SRCB_P = "com.csii.sns.ui";
  //APPID 编号
  public static final String APP_ID_SRCB = "8888";
  public static final String APP_ID_HAIFENG = "1001";
  
  //APPTYPE应用来源类型编号
  public static final String APP_TYPE_SRCB = "A";
  public static final String APP_TYPE_GX_BRANCH = "B";
  public static final String APP_TYPE_GX_RURAL = "C";
  public static final String APP_TYPE_HAIFENG = "D";
  
  // 各渠道APP的版本关键参数
  public static final String BANK_ID_SRCB = "9999";
  public static final String BANK_ID_HAIFENG = "1001";
  
  //参数key
  public static final String KEY_APP_LEVEL = "applvl";
  public static final String KEY_APP_TYPE = "apptp";
  public static final String KEY_APP_ID = "appid";
  public static final String KEY_BANK_ID = "bankid";
  public static final String KEY_CHANNEL = "channel";     //渠道标识
  
  /**
   * It is public and static and is not assigned in this class, so it stays null until other code
   * sets it; getMarketId returns it unchanged.
   */
  public static String marketId;
  public static String deviceId;
  
  /**
   * Each value is a distinct bit, so the flags can be OR-combined into one int. LOCATION is 1, RPC
   * is 2 and VIP is 4, so LOCATION | VIP gives 5, and (state & SWITCH_STATE_VIP) != 0 tests one
   * flag. UNKNOWN is 0, meaning no bit is set.
   */
  public static final int SWITCH_STATE_UNKNOWN = 0x0;
  public static final int SWITCH_STATE_LOCATION = 0x1;
  public static final int SWITCH_STATE_RPC = 0x1 << 1;
  public static final int SWITCH_STATE_VIP = 0x1 << 2;

  public static String getAdToken(){
    return "adToken-001";
  }


    /**
     * An empty package name falls back to the SRCB code. Otherwise only an exact match with
     * PACKAGE_SRCB yields "A", and every other package, PACKAGE_SRCB_P included, yields "D", so
     * "B" and "C" are never returned here.
     */
    public static String getAppType() {
    if (StringUtils.isEmpty(getAppPackageName()))
      return APP_TYPE_SRCB;
    return PACKAGE_SRCB.equals(getAppPackageName()) ? APP_TYPE_SRCB : APP_TYPE_HAIFENG;
  }
  
  /**
   * Uses the same package test as getAppType: the SRCB package or an empty name gives "8888", and
   * anything else gives "1001".
   */
  public static String getAppId() {
    if (StringUtils.isEmpty(getAppPackageName())) {
      return APP_ID_SRCB;
    }else{
      return PACKAGE_SRCB.equals(getAppPackageName()) ? APP_ID_SRCB : APP_ID_HAIFENG;
    }
  }
  
  /**
   * Bank id follows the same rule: "9999" for the SRCB package or an empty name, "1001" otherwise,
   * which is the same string as APP_ID_HAIFENG.
   */
  public static String getBankId() {
    if (StringUtils.isEmpty(getAppPackageName()))
      return BANK_ID_SRCB;
    return PACKAGE_SRCB.equals(getAppPackageName()) ? BANK_ID_SRCB : BANK_ID_HAIFENG;
  }

  /**
   * The config is used only when it is non-empty and parses to an object with at least one key;
   * then a non-empty apiMonitor value replaces the base URL. In every case the fixed upload path
   * is appended directly, so the chosen base has to end in a slash to form a valid path.
   */
  public static String getMonitorUrl(Context context) {
        String config = AppConfigFileReader.getJson(context);
        if (!StringUtil.isEmpty(config)) {
          com.alibaba.fastjson.JSONObject manifest = JSON.parseObject(config);
            if (manifest != null && manifest.size() != 0) {
                String url = manifest.getString("apiMonitor");
                // An object that has keys but no apiMonitor entry still ends at the base URL, the
                // same result as an empty config.
                return (TextUtils.isEmpty(url) ? EnvBuildConfig.LOAD_HOME_BASE_URL : url) + "api/v1/fpaas/loggw/upload";
            }
        }
        return EnvBuildConfig.LOAD_HOME_BASE_URL + "api/v1/fpaas/loggw/upload";
    }
  

  public static boolean isExperienceVersion() {
    return false;
  }

  public static boolean checkAppInstalled(String packageName){
    return AppUtils.isAppInstalled(packageName);
  }

  public static String getAppLevel() {
    return APP_LEVEL_COMMON;
  }
  
  public static String getAppPackageName() {
    return AppUtils.getAppPackageName();
  }
  
  public static String getAppName() {
    return AppUtils.getAppName();
  }

  public static String getDeviceId() {
    return "deviceId";
  }

  public static String getMarketId() {
    return marketId;
  }

  public static String getAppVersion() {
    // A null version name becomes an empty string, so callers can concatenate the result without a
    // null check.
    return AppUtils.getAppVersionName() == null ? "" : AppUtils.getAppVersionName();
  }

  /**
   * Builds the object field by field inside one try block. If the package lookup or a put throws,
   * the trace is printed and the fields added so far are returned, possibly none.
   */
  public static JSONObject getDeviceInfo(Context cxt){
    JSONObject deviceInfo = new JSONObject();
    try
    {
      PackageManager manager = cxt.getPackageManager();
      PackageInfo pInfo = manager.getPackageInfo(cxt.getPackageName(),0);
      deviceInfo.put("app_version",pInfo.versionName);
      deviceInfo.put("os","android");
      // The model name is trimmed and capped at 20 characters: a 25-character name keeps its first
      // 20, and an empty one becomes UNKNOWN.
      if (TextUtils.isEmpty(Build.MODEL)) {
        deviceInfo.put("model", "UNKNOWN");
      } else {
        if (Build.MODEL.trim().length() > 20) {
          deviceInfo.put("model", Build.MODEL.trim().substring(0, 20));
        } else {
          deviceInfo.put("model", Build.MODEL.trim());
        }
      }
      deviceInfo.put("manufacturer",Build.MANUFACTURER !=null?Build.MANUFACTURER:"UNKNOWN");
      deviceInfo.put("os_version",Build.VERSION.RELEASE);
    }
    catch(Exception e){
      e.printStackTrace();
    }
    return deviceInfo;
  }


  /**
   * Registers a storage-permission callback through PermissionUtils; the denied branch shows an
   * info dialog on the given activity asking for read/write storage access.
   */
  public static void updateApkWithPermissionCheck(final Activity context, String updateApkPath) {
    PermissionUtils.permission(PermissionConstants.STORAGE)
            .callback(new PermissionUtils.SimpleCallback() {
              @Override
              public void onGranted() {
              }

              @Override
              public void onDenied() {
                AlertDialogUtils.showInfoDialog(context, "需要读写手机内存的权限");
              }
            });
  }


}
