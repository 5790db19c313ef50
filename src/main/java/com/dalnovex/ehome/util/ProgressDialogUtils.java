/*
 * Keeps one shared progress dialog in static state, guarded by the class lock. Masked requests
 * register in a set when they show it, and the per-request dismiss closes the dialog only once
 * that set is empty. For example, with A and B pending, A finishing keeps the dialog open and B
 * finishing closes it.
 */
package com.dalnovex.ehome.util;

import android.content.Context;

import com.zalreria.fpaas.rpc.HttpInfo;
import com.zalreria.view.CustomProgressDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * The one progress dialog of the app. Masked requests (HttpInterceptor, header CC_MASK) share it:
 * it closes when the last of them has finished.
 */
public class ProgressDialogUtils {
    private static CustomProgressDialog progressDialog;
    private static final Set<HttpInfo> maskedRequests = new HashSet<>();

    public static synchronized void showProgressDialog(Context context, String message) {
        // A dialog that is already showing is reused with the new message, so a null context is
        // fine in that case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }
        if (context == null) {
            return;
        }
        progressDialog = new CustomProgressDialog(context, message);
        progressDialog.show();
    }

    public static synchronized void showProgressDialog(Context context, String message, HttpInfo httpInfo) {
        maskedRequests.add(httpInfo);
        showProgressDialog(context, message);
    }

    public static synchronized void setMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public static synchronized void dismissProgressDialog() {
        // The plain dismiss also drops every pending request, so it closes the dialog whatever is
        // still running.
        maskedRequests.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static synchronized void dismissProgressDialog(HttpInfo httpInfo) {
        maskedRequests.remove(httpInfo);
        if (maskedRequests.isEmpty()) {
            dismissProgressDialog();
        }
    }
}
