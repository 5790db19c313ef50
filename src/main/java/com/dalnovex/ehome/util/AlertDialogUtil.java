/*
 * Static helpers that build CustomDialogView dialogs from a title, a message, a list of button
 * labels and a DialogClickCallback. Button labels are either literal keys such as "confirm",
 * "cancel" or "know", or string resources. Most overloads pass their arguments on to the
 * four-argument showConfirmDialog, which skips empty messages. One progress dialog is tracked in a
 * static field: showProgressDialog sets it, setProgressMessage updates it, and
 * dismissProgressDialog dismisses it and clears it.
 */
package com.dalnovex.ehome.util;

import android.app.Activity;
import android.content.Context;

import com.dalnovex.ehome.R;
import com.dalnovex.ehome.view.CustomDialogView;
import com.dalnovex.ehome.view.CustomDialogView.DialogClickCallback;
import com.zalreria.view.CustomProgressDialog;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertDialogUtil {
    private static String phone1;

    /**
     * Holds only the progress dialog shown last; showing another replaces this reference, and
     * dismissProgressDialog acts only on the one held here.
     */
    private static CustomProgressDialog progressDialog;

    /**
     * 弹出确认对话框
     */
    public static void showConfirmDialog(Context context, String message, DialogClickCallback callback) {
        // Passes a null title, so the dialog has a message and a single confirm button.
        showConfirmDialog(context, null, message, callback);
    }

    /**
     * 弹出消息提醒对话框
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogClickCallback callback) {
        // An empty message shows nothing, and the callback is never invoked.
        if (StringUtils.isEmpty(message))
            return;

        List<String> list = new ArrayList<>();
        list.add("confirm");
        CustomDialogView dialogView = new CustomDialogView(context);
        // A one-element label list gives a single button labelled with the key "confirm".
        dialogView.setType(title, message, list, false, false);
        dialogView.setDialogClickCallback(callback);
        dialogView.show();
    }

    public static void showConfirmDialog(Context context, boolean fromCenter, List<String> msgList, String message, String title, DialogClickCallback callback) {
        CustomDialogView dialogView = new CustomDialogView(context);
        // Unlike the next overload, passes true as the first flag to setButtonsType; the message
        // is not checked for emptiness here.
        dialogView.setButtonsType(title,message,msgList, true, false, false);
        dialogView.setDialogClickCallback(callback);
        dialogView.show();
    }


    public static void showConfirmDialog(Context context, List<String> list, String message, String title, DialogClickCallback callback) {
        CustomDialogView dialogView = new CustomDialogView(context);
        dialogView.setButtonsType(title,message,list, false, false, false);
        dialogView.setDialogClickCallback(callback);
        dialogView.show();
    }


    /**
     * 显示权限提醒对话框
     */
    public static void showPermissionRemindDialog(Context context, String message, DialogClickCallback callback) {
        List<String> list = new ArrayList<>();
        // Labels are added in refuse-then-allow order, and the callback receives its index
        // according to that list order.
        list.add(context.getResources().getString(R.string.dialog_refuse));
        list.add(context.getResources().getString(R.string.dialog_allow));
        String title = context.getString(R.string.permission_dialog_title);
        CustomDialogView dialogView = new CustomDialogView(context);
        dialogView.setButtonType(title, message, list, false, false);
        dialogView.setDialogClickCallback(callback);
        dialogView.show();
    }

    /**
     * 显示设置权限提醒
     */
    public static void showPermissionSettingRemind(Context context, String message, DialogClickCallback callback) {
        List<String> list = new ArrayList<>();
        // Literal labels "取消" and "设置", in that order, instead of the string resources used by the
        // permission dialog above.
        list.add("取消");
        list.add("设置");
        String title = context.getString(R.string.permission_dialog_title);
        CustomDialogView dialogView = new CustomDialogView(context);
        dialogView.setButtonType(title, message, list, false, false);
        dialogView.setDialogClickCallback(callback);
        dialogView.show();
    }


    /**
     * 弹出提示窗口
     */
    public static void showInfoDialog(Context context,String message) {
        if (StringUtils.isEmpty(message))
            return;

        // Passes no callback, so clicking the button runs no caller code.
        showConfirmDialog(context, null, message, null);
    }

    /**
     * 弹出提示窗口
     */
    public static void showInfoDialog(Context context,String title,String message) {
        showConfirmDialog(context, title,message, null);
    }


    /**
     * 弹出警告提醒框
     */
    public static void showAlertMsg(final Activity activity, final String errorMsg) {
        if (activity == null)
            return;

        // Posts to the UI thread so callers on background threads can raise the dialog; a null
        // activity shows nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(activity, errorMsg, null);
            }
        });

    }

    /**
     * 弹出消息提醒框
     */
    public static void showInfoDialog(String message, String... buttons) {
        showInfoDialog(message, null, buttons);
    }


    /**
     * 在当前界面弹出带按钮的消息提醒框
     */
    public static void showInfoDialog(String message, DialogClickCallback callback, String... buttons) {
        // Shows nothing when there are no buttons or the message is empty.
        if (ObjectUtils.isEmpty(buttons)) {
            return;
        }

        if (StringUtils.isEmpty(message)) {
            return;
        }

        // The dialog attaches to whichever activity ActivityUtils reports as top, so
        // callers need no Context.
        Activity activity = ActivityUtils.getTopActivity();
        CustomDialogView dialogView = new CustomDialogView(activity);
        List<String> list = new ArrayList<>();
        // Copies the varargs into a fresh list in the given order.
        list.addAll(Arrays.asList(buttons));
        dialogView.setButtonType(null, message, list, false, false);
        dialogView.setDialogClickCallback(callback);
        dialogView.show();
    }

    /**
     * 弹出选择画面
     */
    public static void showChoiceDialog(Context context, List<String> msgList, String title, DialogClickCallback callback){
        CustomDialogView dialogView = new CustomDialogView(context);
        dialogView.setType(title,null,msgList, false, false);
        dialogView.setDialogClickCallback(callback);
        dialogView.show();
    }

    /**
     * 弹出退出APP窗体
     */
    public static void showExitApp(Context context){
        String title = context.getString(R.string.dialog_exit_app);
        List<String> msgList = new ArrayList<>();
        msgList.add("cancel");
        msgList.add("confirm");
        showChoiceDialog(context,msgList,title, new DialogClickCallback() {
            @Override
            public void onClick(int index) {
            }
        });

    }

    /**
     * 显示进度窗口
     */
    public static void showProgressDialog(Activity activity, String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }

        // Skipped when ContextUtil.isContextExisted reports the activity as unusable, which leaves
        // the previous progressDialog reference unchanged.
        if (!ContextUtil.isContextExisted(activity))
            return;

        progressDialog = new CustomProgressDialog(activity, message);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if(progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so repeated dismiss calls do nothing.
        progressDialog = null;
    }

    /**
     * 设置进度窗口消息
     */
    public static void setProgressMessage(String message) {
        if (progressDialog == null) {
            return;
        }

        if (StringUtils.isEmpty(message)) {
            return;
        }
        // Ignored when no progress dialog is held or the new message is empty.
        progressDialog.setMessage(message);
    }


    /**
     * Single "know" button and no callback is set, so the dialog only closes.
     */
    public static void showIKnowDialog(Context context, String message) {
        if (StringUtils.isEmpty(message))
            return;
        List<String> list = new ArrayList<>();
        list.add("know");
        CustomDialogView dialogView = new CustomDialogView(context);
        dialogView.setType(null, message, list, false, false);
        dialogView.show();
    }
}
