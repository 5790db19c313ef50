/*
 * Requests Android runtime permissions for one Activity and reports the outcome through a
 * callback. executeRequestPermissionTask stores the permissions, setting hint and callback, and
 * asks only for those not yet granted, possibly after a rationale dialog. The Activity must then
 * pass its permission result to handleReuqestPermissionResult, which may offer the app settings
 * screen before calling back. Each new request replaces the stored state, and onDestroy clears the
 * activity and callback so that late results are dropped.
 */
package com.dalnovex.ehome.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalnovex.ehome.view.CustomDialogView;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限管理：检查并申请权限，被拒绝时给出提示或引导去设置，结果通过回调返回
 */
public class RuntimePermissionManager {
    private static final int REQUEST_CODE = 10086;

    private Activity activity;
    private String[] permissions;
    private String settingHint;
    private RequestPermissionCallback callback;

    public RuntimePermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void onDestroy() {
        activity = null;
        callback = null;
    }

    /**
     * 申请权限；已全部授权时直接回调 hasPermission=true
     */
    public void executeRequestPermissionTask(String[] permissions, String permissionHint, String settingHint,
                                             RequestPermissionCallback callback) {
        this.permissions = permissions;
        this.settingHint = settingHint;
        this.callback = callback;
        final String[] denied = deniedPermissions(permissions);
        if (denied.length == 0) {
            // When everything is already granted, the callback runs at once with a grant value per
            // permission from checkSelfPermission.
            callback.onCallback(permissions, grantResults(permissions), true);
            return;
        }
        // The rationale dialog appears only when a hint is given and at least one denied
        // permission wants a rationale. Action 1 sends the request; any other action reports the
        // current, still incomplete, state.
        if (permissionHint != null && shouldShowRationale(denied)) {
            AlertDialogUtil.showPermissionRemindDialog(activity, permissionHint, new CustomDialogView.DialogClickCallback() {
                @Override
                public void onClick(int action) {
                    if (action == 1) {
                        ActivityCompat.requestPermissions(activity, denied, REQUEST_CODE);
                    } else {
                        notifyResult();
                    }
                }
            });
            return;
        }
        ActivityCompat.requestPermissions(activity, denied, REQUEST_CODE);
    }

    public void handleReuqestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || activity == null || callback == null) {
            return;
        }
        // The arrays passed in are ignored; the stored permissions are checked again, so the
        // result reflects the current grant state.
        String[] denied = deniedPermissions(this.permissions);
        // 被拒绝且不再提示时引导去设置
        if (denied.length > 0 && settingHint != null && !shouldShowRationale(denied)) {
            AlertDialogUtil.showPermissionSettingRemind(activity, settingHint, new CustomDialogView.DialogClickCallback() {
                @Override
                public void onClick(int action) {
                    if (action == 1) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                }
            });
        }
        // The callback runs right away without waiting for the settings dialog, so when that
        // dialog is shown it reports the permissions as still denied.
        notifyResult();
    }

    private void notifyResult() {
        if (callback == null) {
            return;
        }
        int[] results = grantResults(permissions);
        // hasPermission is true only when every stored permission is now granted.
        callback.onCallback(permissions, results, deniedPermissions(permissions).length == 0);
    }

    private String[] deniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Keeps the denied permissions in their input order.
        return denied.toArray(new String[0]);
    }

    private int[] grantResults(String[] permissions) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // The values line up by index with the permissions array.
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
        }
        return results;
    }

    private boolean shouldShowRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public interface RequestPermissionCallback {
        void onCallback(String[] permissions, int[] grantResults, boolean hasPermission);
    }
}
