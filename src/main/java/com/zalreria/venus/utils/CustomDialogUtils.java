/*
 * Builds dialogs from the CustomDialog family and either shows them at once or, for progress
 * dialogs, returns them unshown so the caller controls show and dismiss. The shorter alert
 * overloads pass null for the listeners they lack and delegate to the four-argument version. Each
 * show call sits in a try block that only logs a failure, so callers get no sign that a dialog did
 * not appear.
 */
package com.zalreria.venus.utils;

import android.content.Context;
import android.view.View;

import com.zalreria.view.CustomDialog;
import com.zalreria.view.CustomProgressDialog;
import com.zalreria.view.CustomProgressDialogWebView;

import org.xutils.common.util.LogUtil;

public class CustomDialogUtils {

    public static void alertDialog(Context context, String msg) {
        alertDialog(context, msg, null, null);
    }

    public static CustomProgressDialog createProgressDialog(Context context, String loadMessage) {
        return new CustomProgressDialog(context, loadMessage);
    }


    public static CustomProgressDialogWebView createProgressDialog4Webview(Context context, String loadMessage) {
        return new CustomProgressDialogWebView(context, loadMessage);
    }

    public static void alertDialog(Context context, String msg, View.OnClickListener clickListenerToAlway) {
        alertDialog(context, msg, clickListenerToAlway, null);
    }

    public static void alertDialog(Context context, String msg, View.OnClickListener clickListenerToAlway, View.OnClickListener clickListenerToCancel) {
        try {
            // A typical failure here is showing a dialog whose Context is an Activity that has
            // already finished.
            new CustomDialog(context, msg, clickListenerToAlway, clickListenerToCancel).show();
        } catch (Exception e) {
            LogUtil.e("[CustomDialogUtils][alertDialog错误]: " + e);
        }
    }

    public static void alertDialogWithTitle(Context context, String title, String msg, View.OnClickListener clickListenerToAlway, View.OnClickListener clickListenerToCancel) {
        try {
            new CustomDialog(context, title, msg, clickListenerToAlway, clickListenerToCancel).show();
        } catch (Exception e) {
            LogUtil.e("[CustomDialogUtils][alertDialogWithTitle错误]: " + e);
        }
    }

    public static void alertDialogWithTitle(Context context, String title, String msg, String leftBtnName, String rightBtnName, View.OnClickListener clickListenerToAlway, View.OnClickListener clickListenerToCancel) {
        try {
            new CustomDialog(context, title, msg, leftBtnName, rightBtnName, clickListenerToAlway, clickListenerToCancel).show();
        } catch (Exception e) {
            LogUtil.e("[CustomDialogUtils][alertDialogWithTitle错误]: " + e);
        }
    }

    /**
     * agress and disagree label the left and right buttons, oncekey the checkbox.
     */
    public static void alertDialogWithCheckbox(Context context, String title,String msg,String oncekey,String agress, String disagree, View.OnClickListener clickListenerToAlway, View.OnClickListener clickListenerToCancel) {
        try {
            // The constructor takes the button labels before the checkbox text, which is the
            // reverse of this method's parameter order.
            new CustomDialog(context, title,msg,agress, disagree,oncekey, clickListenerToAlway, clickListenerToCancel).show();
        } catch (Exception e) {
            LogUtil.e("[CustomDialogUtils][alertDialogWithCheckbox错误]: " + e);
        }
    }
}
