package com.dalnovex.ehome.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.JsonUtils;

/**
 * Fingerprint screen that FingerPrintBackgroundActivity opens with the extras fingerPrintInfo and
 * type. It shows FingerTouchPopupWindow for the info's LoginId with its appPubKey and timestamp:
 * type 0 sets up the fingerprint key, type 1 answers the info's challenge. Success gives result 0
 * with the userId (the LoginId) and the popup's encrypted proof as cipher, an error 5, a cancel or
 * the back key 3.
 */
public class StartFingerPrintActivity extends Activity implements FingerTouchPopupWindow.FingerTouchCallBack {
    private FingerTouchPopupWindow popupWindow;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Result 0 is RESULT_CANCELED, which the caller takes as success: leaving without an
        // outcome must give another code.
        setResult(3);
        final String fingerPrintInfo = getIntent().getStringExtra("fingerPrintInfo");
        final int type = getIntent().getIntExtra("type", 1);
        userId = JsonUtils.getString(fingerPrintInfo, "LoginId", "");
        final View root = getWindow().getDecorView();
        // The popup needs the window attached, which happens after onCreate.
        root.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                String appPubKey = JsonUtils.getString(fingerPrintInfo, "appPubKey", null);
                String timestamp = JsonUtils.getString(fingerPrintInfo, "timestamp", null);
                popupWindow = FingerTouchPopupWindow.getInstance(StartFingerPrintActivity.this);
                popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
                if (type == 0) {
                    popupWindow.setSetFingerTouch(appPubKey, timestamp, userId, StartFingerPrintActivity.this);
                } else {
                    popupWindow.setVerifyFingerTouch(appPubKey, timestamp, userId,
                            JsonUtils.getString(fingerPrintInfo, "challenge", null), StartFingerPrintActivity.this);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onSuccess(String cipher) {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("cipher", cipher);
        setResult(0, intent);
        finish();
    }

    @Override
    public void cancel() {
        setResult(3);
        finish();
    }

    @Override
    public void onError(String msg) {
        setResult(5);
        finish();
    }
}
