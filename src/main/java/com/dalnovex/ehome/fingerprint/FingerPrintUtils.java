/*
 * Static checks used before fingerprint authentication: reading a user's stored fingerprint flag
 * as "Y" or "N", looking for an su binary in common system directories, and deciding whether the
 * device can use fingerprints at all. isSupportFinger chains the platform checks in order and
 * returns false at the first one that fails. It calls isRoot last, so root is only tested once the
 * sensor, enrolment and lock-screen checks have passed. No state is kept between calls.
 */
package com.dalnovex.ehome.fingerprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.zalreria.fpaas.security.GFSecurityUtils;

import java.io.File;

import org.xutils.common.util.LogUtil;

public class FingerPrintUtils {


    /**
     * 获取当前登录用户指纹设置状态
     *
     * @return 当前登录用户指纹设置状态 Y为设置；N为未设置
     */
    public static String getFingerprintTouchState(Context context, String uuid) {
        // Defaults to "N"; only a true stored state turns it into "Y", so callers compare against
        // "N" to detect that no fingerprint is set up.
        String fingerState = "N";
        GFSecurityUtils fs = new GFSecurityUtils(context);
        // State is stored under uuid + "F", which getFingerprintState appends; the popup clears the
        // same key name when initialisation fails.
        boolean userState = fs.getFingerprintState(uuid);
        if (userState) {
            fingerState = "Y";
        }
        return fingerState;
    }

    public static boolean isRoot() {
        // Each directory is joined to "su" directly, so every entry must end in a slash; for
        // example "/system/xbin/" yields "/system/xbin/su".
        String[] suPaths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (String suPath : suPaths) {
                File su = new File(suPath + "su");
                if (su.exists()) {
                    // The first file that exists ends the scan; the remaining directories are not
                    // checked.
                    return true;
                }
            }
        } catch (Exception e) {
            // 检测异常时按未ROOT处理
        }
        return false;
    }

    /***
     * 判断该设备是否支持指纹识别功能
     */
    @SuppressLint("NewApi")
    public static boolean isSupportFinger(Context context) {
        // Any exception from the compat manager or the system services is logged and treated as
        // unsupported, so this method returns false instead of throwing.
        try {
            // 创建一个FingerprintManager的类，来调用相关指纹方法
            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);

            //检测系统是否提供指纹支持
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            // 此程序要求Android版本不低于6.0
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return false;
            }
            // 检查指纹权限是否启用，用以访问指纹传感器
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            // 检查设备上是否有指纹传感器
            if (!fingerprintManagerCompat.isHardwareDetected()) {
                return false;

            }
            //检查设备上是否有指纹注册
            if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
                return false;

            }
            //判断用户是否设定了锁屏密码
            if (!keyguardManager.isKeyguardSecure()) {
                return false;

            }
            // 判断手机是否ROOT过
            if (isRoot()) return false;

        } catch (Exception e) {
            LogUtil.e(e.toString());
            return false;
        }
        // Reached only when every check above has passed.
        return true;
    }
}
