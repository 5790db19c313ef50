/*
 * A non-cancellable progress dialog, half the display width, using its own layout and a prompt
 * line. The message is fixed at construction and applied once in onCreate; there is no way to
 * update it later.
 */
package com.zalreria.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalreria.venus.R;
import com.blankj.utilcode.util.StringUtils;

public class CustomProgressDialogWebView extends Dialog {
	private String msg;
	private TextView prompt;
	private Context ctx;

	public CustomProgressDialogWebView(Context ctx, String msg) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
		this.msg = msg;
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_progdialog_webview);

		// ===============这里是规定对话框的宽度的代码
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		android.view.WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		// For example, a 1080-pixel-wide display yields a 540-pixel dialog.
		lp.width = (int) (display.getWidth() * 0.5);
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);
		
		// Neither back nor outside touch closes it, so code must call dismiss.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		prompt = (TextView) findViewById(R.id.prompt);

		// A null or empty message hides the prompt line.
		if (StringUtils.isEmpty(msg)) {
			prompt.setVisibility(View.GONE);
		} else {
			prompt.setText(msg);
			prompt.setVisibility(View.VISIBLE);
		}

	}
}
