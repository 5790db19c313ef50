/*
 * Shows a modal dialog, 90 percent of the screen wide, with an optional title, a message and one
 * or two buttons. The constructors only store text, labels and listeners, and onCreate reads them
 * to build the views, so they are in place before the dialog is first shown. Touching outside and
 * the back key are both disabled, so a button press handled by onClick is the way out: it
 * dismisses the dialog and then calls the listener that matches the pressed button.
 */
package com.dalnovex.ehome.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovex.ehome.R;

/**
 * Dialog弹出框
 * 
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {

	private TextView tvTitle, tvMessage;
	private Button okButton, cancelButton;
	private View.OnClickListener okClickListener, cancelClickListener;
	/**
	 * Chooses between two visible buttons and a lone ok button in onCreate; the first constructor
	 * always sets it, the second only when a cancel listener is given.
	 */
	private boolean IsTwoButton = false;
	/**
	 * Defaults used by the first constructor; the second replaces left and right with its cancel
	 * and ok strings, even when those are null.
	 */
	private String left = "取消", right = "确认", title, msg;
	private boolean isShowTitle = false;
	private RelativeLayout layout;
	private Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context对象
	 * @param title
	 *            对话框标题
	 * @param message
	 *            对话框内容
	 * @param okClickListener
	 *            确定按钮事件
	 * @param cancelClickListener
	 *            取消按钮事览
	 */
	public CustomAlertDialog(Context context, String title, String message,
			View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
		super(context, R.style.Theme_Dialog);
		this.context = context;
		if (title != null) {
			isShowTitle = true;
			this.title = title;
		}
		// The message must not be null, because onCreate calls length() on it.
		msg = message;
		IsTwoButton = true;
		if (okClickListener != null) {
			this.okClickListener = okClickListener;
		}
		if (cancelClickListener != null) {
			this.cancelClickListener = cancelClickListener;
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context对象
	 * @param title
	 *            对话框标题
	 * @param message
	 *            对话框内容
	 * @param okString
	 *            确定按钮文字
	 * @param cancelString
	 *            取消按钮文字
	 * @param okClickListener
	 *            确定按钮事件
	 * @param cancelClickListener
	 *            取消按钮事览
	 */
	public CustomAlertDialog(Context context, String title, String message,
			String okString, String cancelString, View.OnClickListener okClickListener,
			View.OnClickListener cancelClickListener) {
		super(context, R.style.Theme_Dialog);
		this.context = context;
		if (title != null) {
			isShowTitle = true;
			this.title = title;
		}
		msg = message;
		left = cancelString;
		right = okString;
		if (okClickListener != null) {
			this.okClickListener = okClickListener;
		}
		if (cancelClickListener != null) {
			IsTwoButton = true;
			this.cancelClickListener = cancelClickListener;
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissal happens before either listener runs, so a listener sees the dialog already
		// closed; a view id other than the two buttons only dismisses.
		dismiss();
		if (v.getId() == R.id.alert_dialog_ok) {
			if (okClickListener != null) {
				okClickListener.onClick(v);
			}
		} else if (v.getId() == R.id.alert_dialog_cancel) {
			if (cancelClickListener != null) {
				cancelClickListener.onClick(v);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog_layout);

		int width = getScreenWidth();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// For example, a 1080-pixel-wide screen gives a 972-pixel dialog, with the cast dropping
		// any fraction.
		params.width = (int) (width * 0.9); // 宽度占屏幕宽的0.9倍
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER); // 设置窗口显示的位置
		getWindow().setWindowAnimations(R.style.dialog_Anim); // 设置窗口显示的动画

		setCanceledOnTouchOutside(false); // 点击window不消失
		setCancelable(false); // 禁用back健消失

		tvTitle = findViewById(R.id.alert_dialog_title);
		tvMessage = findViewById(R.id.alert_dialog_msg);
		layout = findViewById(R.id.layout_dialog_title);
		// The test counts chars, so a 17-char message gets the full-width indent and is laid out
		// from the left, while a 16-char one stays centred.
		if(msg.length() > 16) {
			// 长度大于16空两格，并靠左边显示
			tvMessage.setGravity(Gravity.CENTER_VERTICAL);
			tvMessage.setText("　　"+msg);
		}else {
			// 长度不大于16，居中显示
			tvMessage.setGravity(Gravity.CENTER);
			tvMessage.setText(msg);
		}
		tvTitle.setText(title);
		if (isShowTitle) {
			layout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the title bar's space, so the message does not move
			// up when there is no title.
			layout.setVisibility(View.INVISIBLE);
		}

		okButton = findViewById(R.id.alert_dialog_ok);
		cancelButton = findViewById(R.id.alert_dialog_cancel);

		okButton.setText(right);
		cancelButton.setText(left);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		okButton.setFocusable(false); // 让按钮获取他不会获得焦点
		cancelButton.setFocusable(false); // 让按钮获取他不会获得焦点
		if (IsTwoButton) {
			// 显示两个按钮
			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			// In one-button mode the ok label is always replaced, so an okString passed to the
			// second constructor is not shown.
			okButton.setText("确定");
			okButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	private int getScreenWidth() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		// API 13 and later measure through Display.getSize; older releases fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			d.getSize(size);
			return size.x;
		} else {
			return d.getWidth();
		}
	}

}
