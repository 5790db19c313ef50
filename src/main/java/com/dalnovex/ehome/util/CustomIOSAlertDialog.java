/*
 * Builds and shows a modal dialog with a message, an optional title and up to two buttons.
 * builder() must run first, because it inflates the layout, finds the views and creates the Dialog
 * that every setter and show() use. The setters only record text, listeners and which buttons were
 * set. show() turns those flags into visibility just before displaying, and each button click
 * closes the dialog before calling the caller's listener.
 */
package com.dalnovex.ehome.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalnovex.ehome.R;

/**
 * iOS风格的提示框：标题、内容，底部左右两个按钮（只设置一个时占满一行）
 */
public class CustomIOSAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle, txtMsg;
    private Button btnNeg, btnPos;
    private View line;
    private boolean showNegBtn = false, showPosBtn = false;

    public CustomIOSAlertDialog(Context context) {
        this.context = context;
    }

    public CustomIOSAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_ios_dialog, null);
        txtTitle = view.findViewById(R.id.ios_dialog_title);
        txtMsg = view.findViewById(R.id.ios_dialog_msg);
        btnNeg = view.findViewById(R.id.ios_dialog_neg);
        btnPos = view.findViewById(R.id.ios_dialog_pos);
        line = view.findViewById(R.id.ios_dialog_line);
        // The title stays hidden unless setTitle later receives a non-empty string; null or ""
        // leaves it hidden.
        txtTitle.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window takes 80% of the screen width, so 1080 px becomes 864 px.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.getWindow().setAttributes(params);
        return this;
    }

    public CustomIOSAlertDialog setTitle(String title) {
        if (title != null && title.length() > 0) {
            txtTitle.setText(title);
            txtTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomIOSAlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public CustomIOSAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomIOSAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        btnPos.setText(text);
        btnPos.setOnClickListener(dismissThen(listener));
        return this;
    }

    public CustomIOSAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        btnNeg.setText(text);
        btnNeg.setOnClickListener(dismissThen(listener));
        return this;
    }

    public void show() {
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider between the buttons is shown only when both buttons are set.
        line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    private View.OnClickListener dismissThen(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the dialog is dismissed first, the listener runs with it already closed;
                // a null listener just closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }
}
