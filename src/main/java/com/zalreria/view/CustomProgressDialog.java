/*
 * A non-cancellable progress dialog, half the display width, with an optional prompt line under
 * its own layout. The message given at construction is applied in onCreate, and setMessage can
 * change it afterwards.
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

public class CustomProgressDialog extends Dialog  {
	private String msg;
	private TextView prompt;
	private Context ctx;

	public CustomProgressDialog(Context ctx, String msg) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
		this.msg = msg;
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.alert_progressdialog);

		//===============这里是规定对话框的宽度的代码
		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a 720-pixel-wide display gives a 360-pixel dialog.
		lp.width = (int) (display.getWidth() * 0.5);
		lp.alpha=1f;
		
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);
		
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		prompt = (TextView) findViewById(R.id.prompt);

		// A null or empty message hides the prompt entirely.
		if (StringUtils.isEmpty(msg)){
			prompt.setVisibility(View.GONE);
		}else{
			prompt.setText(msg);
			prompt.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Before onCreate, prompt is null, so the text is only stored and applied when the dialog is
	 * created. Afterwards, the prompt is shown even for an empty string.
	 */
	public void setMessage(String msg) {
		this.msg = msg;
		if (prompt != null) {
			prompt.setText(msg);
			prompt.setVisibility(View.VISIBLE);
		}
	}
}
