/*
 * Shared base for the app's screens: on creation it styles the system bars, runs xUtils view
 * injection, registers the screen with the MainApplication instance and builds a permission
 * manager and a background timer. onStop starts a five-second countdown only when the app has left
 * the foreground, and onStart cancels it. As a result, MainApplication.isBackground turns true
 * only after the app stays out of the front for the whole interval. Permission requests go through
 * the executeRequestPermissionTask overloads to the manager, and the platform's results are handed
 * back to it.
 */
package com.dalnovex.ehome.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.AppUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.dalnovex.ehome.util.ProgressDialogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.dalnovex.ehome.MainApplication;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.util.RuntimePermissionManager;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 基类处理
 */
public class BaseActivity extends Activity {

	public MainApplication mainApp;
	public Context context;
	private RuntimePermissionManager runtimePermissionManager;
	private CountDownTimer backgroundTimer;
	/**
	 * Countdown length in milliseconds: leaving the app and returning within 5000 ms never marks
	 * it as background.
	 */
	private final int GESTURE_INTERVAL = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Bar styling runs before super.onCreate, with dark status bar text and dark navigation
		// icons.
		ImmersionBar.with(this)
				.statusBarDarkFont(true)
				.navigationBarDarkIcon(true)
				.init();
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		mainApp = MainApplication.getInstance();
		// Registered here and removed in onDestroy, so the application's list holds this screen
		// for its whole lifetime.
		mainApp.addActivity(this);
		context = this;
		runtimePermissionManager = new RuntimePermissionManager(this);
		// The timer is only built here; onStop starts it and onStart cancels it.
		initBackGroundTimer();
	}

	private void initBackGroundTimer() {
		// Counts GESTURE_INTERVAL ms with a 1 s tick that does nothing; only the finish matters.
		backgroundTimer = new CountDownTimer(GESTURE_INTERVAL, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				LogUtil.w("isBackground true");
				// The flag is shared on the application, so onStart in any screen based on this
				// class sets it back to false.
				mainApp.isBackground = true;
			}
		};
	}

	@Override
	public void onDestroy() {
		// The manager is released before the screen leaves the application's list and before the
		// platform teardown.
		runtimePermissionManager.onDestroy();
		mainApp.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Hands the platform's result to the manager so it can finish the request that asked for
		// it.
		runtimePermissionManager.handleReuqestPermissionResult(requestCode, permissions, grantResults);
	}

	/**
	 * Overloads without hints pass null for both hint texts; single permissions are wrapped in a
	 * one-element array so every overload reaches the same manager call.
	 */
	public void executeRequestPermissionTask(String permission, RuntimePermissionManager.RequestPermissionCallback requestPermissionCallback) {
		runtimePermissionManager.executeRequestPermissionTask(new String[] { permission }, null, null, requestPermissionCallback);
	}
	public void executeRequestPermissionTask(String[] permissions, RuntimePermissionManager.RequestPermissionCallback requestPermissionCallback) {
		runtimePermissionManager.executeRequestPermissionTask(permissions, null, null, requestPermissionCallback);
	}

	public void executeRequestPermissionTask(String permission, String permissionHint, String settingHint, RuntimePermissionManager.RequestPermissionCallback requestPermissionCallback) {
		runtimePermissionManager.executeRequestPermissionTask(new String[] { permission }, permissionHint, settingHint, requestPermissionCallback);
	}

	public void executeRequestPermissionTask(String[] permissions, String permissionHint, String settingHint, RuntimePermissionManager.RequestPermissionCallback requestPermissionCallback) {
		runtimePermissionManager.executeRequestPermissionTask(permissions, permissionHint, settingHint, requestPermissionCallback);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Back in front: a countdown from going to background stops, and the app is in front again.
		backgroundTimer.cancel();
		mainApp.isBackground = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only when no screen of the app is left in front (not when one screen opens another).
		if (!AppUtils.isAppForeground()) {
			backgroundTimer.start();
		}
	}

	/**
	 * Stays null until initSystemBarHint creates it, so setSystemBarHintColor does nothing before
	 * that call.
	 */
	private SystemBarTintManager sbtManager = null;

	/**
	 * Sets or clears only the translucent-status bit, keeping the other window flags, and writes
	 * the parameters back so the window applies them.
	 */
	@TargetApi(19)
	private void setTransLucentStatus(boolean isOn) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (isOn) {
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		window.setAttributes(params);
	}

	@TargetApi(19)
	public void setSystemBarHintResource(int resource) {
	}

	@TargetApi(19)
	public void setSystemBarHintColor(int color) {
		if (sbtManager != null) {
			sbtManager.setStatusBarTintResource(R.color.statusbar_bg);
		}
	}

	/**
	 * 初始化沉浸式状态栏
	 */
	public void initSystemBarHint(ViewGroup bar) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTransLucentStatus(true);
		}

		sbtManager = new SystemBarTintManager(this);
		sbtManager.setStatusBarTintEnabled(true);
		sbtManager.setStatusBarTintResource(R.color.statusbar_bg);

		if (bar != null) {
			SystemBarTintManager.SystemBarConfig config = sbtManager.getConfig();
			// Pads the given bar by the top and bottom insets the tint config reports, so its
			// content sits clear of the translucent status bar.
			bar.setPadding(0, config.getPixelInsetTop(true), 0, config.getPixelInsetBottom());
		}
	}

	@Override
	public Resources getResources() {
		// Every call resets the configuration to defaults, so values such as font scale stay at
		// 1.0 whatever the system setting is.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Success, cancellation and errors all dismiss the progress dialog; cancellation and errors are
	 * also logged.
	 */
	public class RequestCallBackImpl implements Callback.CommonCallback<String> {

		@Override
		public void onCancelled(Callback.CancelledException exception) {
			LogUtil.e("onCancelled:" + exception.getMessage());
			ProgressDialogUtils.dismissProgressDialog();
		}

		@Override
		public void onError(Throwable throwable, boolean isOnCallback) {
			LogUtil.w("onError:" + throwable.getMessage());
			ProgressDialogUtils.dismissProgressDialog();
		}

		@Override
		public void onFinished() {
		}

		@Override
		public void onSuccess(String result) {
			ProgressDialogUtils.dismissProgressDialog();
		}
	}
}
