/*
 * Adds a floating debug button on top of other windows through the WindowManager. It uses the
 * application context, so the button is not tied to the activity passed in. A tap and a long press
 * each look up the activity on top at that moment, so each acts on whichever screen is showing.
 */
package com.dalnovex.ehome.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.blankj.utilcode.util.ActivityUtils;
import com.dalnovex.ehome.R;

/**
 * 悬浮调试按钮（需要悬浮窗权限）：点击打开 H5 测试页，长按打开 WebView 测试页
 */
public class DebugButton {

    public void init(Activity activity) {
        // The activity passed in is used only to reach the application context that hosts the
        // overlay.
        Context app = activity.getApplicationContext();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Button button = new Button(app);
        button.setText(R.string.debug_button);
        button.setBackgroundResource(R.drawable.bg_debug_button);
        button.setTextColor(app.getResources().getColor(R.color.white));
        // Android 8.0 and later need TYPE_APPLICATION_OVERLAY, and older versions use TYPE_PHONE;
        // without the overlay permission, addView throws. FLAG_NOT_FOCUSABLE leaves key input with
        // the app window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // END is the right edge in left-to-right layouts; the button is also centred vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top activity is resolved at tap time rather than reusing the one init
                // received.
                Activity top = ActivityUtils.getTopActivity();
                top.startActivity(new Intent(top, H5TestActivity.class));
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TestWebViewActivity.newIntent(ActivityUtils.getTopActivity());
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        windowManager.addView(button, params);
    }
}
