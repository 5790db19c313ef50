/*
 * A modal dialog that shows a title and a message with either one centre button or a left/right
 * pair, plus an optional checkbox row. The constructors only store text and listeners. Passing a
 * cancel listener switches the dialog to two buttons. onCreate, which runs when the dialog is
 * shown, finds and wires the views. Each click first dismisses the dialog and then forwards the
 * clicked view to the ok or cancel listener. When a checkbox message was given, that view carries
 * the checkbox state as its tag.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalreria.venus.R;
import com.blankj.utilcode.util.StringUtils;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
	private String msg;
	private String left = "确定";
	/**
	 * No constructor sets this field, so the single centre button always shows this default label.
	 */
	private String center = "确定";
	private String right = "取消";
	private TextView tvtitle;
	private TextView tvcontent;
	private Button btnleft;
	private Button btnright;
	private Button btncenter;
	private CheckBox checkBox;
	private TextView checkBoxText;
	private View checkBoxBar;
	private View divider;
	/**
	 * The checkbox row is made visible and reported to listeners only when this is non-empty.
	 */
	private String checkBoxMsg = "";
	/**
	 * Set only when a non-null cancel listener is passed. It decides between the centre button and
	 * the left/right pair in onCreate.
	 */
	private boolean IsTwoButton = false;
	private String title = "温馨提示";
	private Context ctx;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	/**
	 * The title and all button labels keep their field defaults here.
	 */
	public CustomDialog(Context ctx, String msg,
			android.view.View.OnClickListener okListener,
			android.view.View.OnClickListener cancelListener) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
		this.msg = msg;

		if (okListener != null) {
			this.okListener = okListener;
		}

		if (cancelListener != null) {
			this.IsTwoButton = true;
			this.cancelListener = cancelListener;
		}
	}

	public CustomDialog(Context ctx, String title, String msg,
			android.view.View.OnClickListener okListener,
			android.view.View.OnClickListener cancelListener) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
		this.title = title;
		this.msg = msg;

		if (okListener != null) {
			this.okListener = okListener;
		}

		if (cancelListener != null) {
			this.IsTwoButton = true;
			this.cancelListener = cancelListener;
		}
	}
	
	/**
	 * Sets custom left/right labels; the centre label still keeps its default.
	 */
	public CustomDialog(Context ctx, String title,String msg, String left,String right,
			android.view.View.OnClickListener okListener,
			android.view.View.OnClickListener cancelListener) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
		this.title = title;
		this.msg = msg;
		this.left = left;
		this.right = right;

		if (okListener != null) {
			this.okListener = okListener;
		}

		if (cancelListener != null) {
			this.IsTwoButton = true;
			this.cancelListener = cancelListener;
		}
	}
	

	public CustomDialog(Context ctx, String title,String msg, String left, String right,
			String checkBoxMsg,
			android.view.View.OnClickListener okListener,
			android.view.View.OnClickListener cancelListener) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
		this.title = title;
		this.msg = msg;
		this.left = left;
		this.right = right;
		this.checkBoxMsg = checkBoxMsg;

		if (okListener != null) {
			this.okListener = okListener;
		}

		if (cancelListener != null) {
			this.IsTwoButton = true;
			this.cancelListener = cancelListener;
		}
	}

	/**
	 * Dismisses before dispatching, so a listener that shows another dialog does not stack it on
	 * this one.
	 */
	public void onClick(View view) {
		dismiss();

		// The tag is set before the listener runs, so the listener can read the checked state as a
		// Boolean via getTag. checkBox is only assigned in onCreate.
		if(!StringUtils.isEmpty(checkBoxMsg)){
			view.setTag(checkBox.isChecked());
		}
		
		if (view.getId() == R.id.btnleft) {

			if (okListener != null) {
				okListener.onClick(view);
			}
		} else if (view.getId() == R.id.btnright) {

			if (cancelListener != null) {
				cancelListener.onClick(view);
			}
		} else if (view.getId() == R.id.btncenter) {

			if (okListener != null) {
				okListener.onClick(view);
			}
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);

		// ===============这里是规定对话框的宽度的代码
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dialog is 90% of the display width. For example, a 1080-pixel-wide display gives a
		// 972-pixel dialog.
		lp.width = (int) (display.getWidth() * 0.9);

		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setWindowAnimations(R.style.dialog_Anim);// 设置窗口弹出动画

		// With both outside touch and back disabled, only the buttons or code can close the
		// dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		tvtitle = (TextView) findViewById(R.id.dialogtitle);
		tvcontent = (TextView) findViewById(R.id.dialogcontent);
		divider =  findViewById(R.id.divider);
		
		// msg must be non-null here. Messages over 10 characters are only vertically centred, so
		// multi-line text is not centre-aligned, while short messages are fully centred.
		if(msg.length()>10){
			tvcontent.setGravity(Gravity.CENTER_VERTICAL);
		}else{
			tvcontent.setGravity(Gravity.CENTER);
		}
		
		tvtitle.setText(title);
		tvcontent.setText(msg);

		btnleft = (Button) findViewById(R.id.btnleft);
		btnright = (Button) findViewById(R.id.btnright);
		btncenter = (Button) findViewById(R.id.btncenter);
		
		checkBoxBar =  findViewById(R.id.dialog_checkbox_bar);
		checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
		checkBoxText =  (TextView) findViewById(R.id.dialog_checkbox_text);
		
		btnleft.setText(left);
		btnright.setText(right);
		btncenter.setText(center);
		
		// All three buttons route to onClick even when hidden, which tells them apart by view id.
		btnleft.setOnClickListener(this);
		btnright.setOnClickListener(this);
		btncenter.setOnClickListener(this);

		if (IsTwoButton) {
			btnleft.setVisibility(View.VISIBLE);
			btnright.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			btncenter.setVisibility(View.GONE);
		} else {
			btnleft.setVisibility(View.GONE);
			btnright.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			btncenter.setVisibility(View.VISIBLE);
		}
		
		if(!StringUtils.isEmpty(checkBoxMsg)){
			checkBoxText.setText(checkBoxMsg);
			checkBoxBar.setVisibility(View.VISIBLE);
		}
	}

}
