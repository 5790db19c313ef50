/*
 * Screen that sits behind fingerprint login. It reads a JSON string extra, shows the avatar
 * decoded from base64 and a greeting with the nickname, then immediately starts
 * StartFingerPrintActivity for a result with the same JSON and type 1. A child result of 0 is
 * passed up with userId and cipher, a result of 5 is passed up empty, and the back key or either
 * cancel button broadcasts CANCEL and finishes with result 3. With an empty extra the result is
 * set to 4 while the screen still opens.
 */
package com.dalnovex.ehome.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.view.CircleImageView;
import com.dalnovex.ehome.view.SelectOtherLoginWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class FingerPrintBackgroundActivity extends Activity implements View.OnClickListener {
    private CancellationSignal cancellationSignal;
    public int times = 0;
    /**
     * Raw JSON forwarded unchanged to the child screen each time it is started.
     */
    private String fingerPrintInfo;
    private String avatar;
    private String loginId;
    private String nickname;
    private SelectOtherLoginWindow selectOtherLoginPopupWindow;
    private JSONArray loginType;
    private CircleImageView circleImageView;

    /**
     * Reading must come before initViews, which uses avatar and nickname and forwards the JSON.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_background);
        readFingerPrintInfo();
        initViews();
    }

    /**
     * Missing keys fall back to the defaults given in each call; with an empty extra no field is
     * set and the screen carries on with nulls.
     */
    private void readFingerPrintInfo() {
        fingerPrintInfo = getIntent().getStringExtra("fingerPrintInfo");
        if(StringUtils.isEmpty(fingerPrintInfo)){
            setResult(4);
        }else{
            loginType = JsonUtils.getJSONArray(fingerPrintInfo, "loginType", null);
            avatar = JsonUtils.getString(fingerPrintInfo, "Avatar", null);
            loginId = JsonUtils.getString(fingerPrintInfo, "LoginId", "");
            nickname = JsonUtils.getString(fingerPrintInfo, "Nickname", null);
        }
    }

    private void initViews() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.finger_back);
        TextView startLogin = (TextView) findViewById(R.id.finger_start_login);
        TextView loginIdStr = (TextView) findViewById(R.id.finger_login_id_text);
        ImageView openFinger = (ImageView) findViewById(R.id.open_finger);
        circleImageView = (CircleImageView) findViewById(R.id.fingerprint_face);
        try {
            if(!StringUtils.isEmpty(avatar)){
                // Flag 0 is Base64.DEFAULT; bad base64 throws and is caught below, while bytes
                // that are not an image give a null bitmap.
                byte[] bytes = Base64.decode(avatar.getBytes(), 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                circleImageView.setImageBitmap(bitmap);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        back.setOnClickListener(this);
        startLogin.setOnClickListener(this);
        openFinger.setOnClickListener(this);

        loginIdStr.setText("您好，" + nickname);
        // Started from view setup so authentication begins without a tap; the open_finger icon
        // starts it again.
        startFingerPrintActivity();
    }

    private void startFingerPrintActivity(){
        //打开指纹认证页面
        Intent intent = new Intent();
        intent.putExtra("fingerPrintInfo", fingerPrintInfo);
        intent.putExtra("type", 1);
        intent.setClass(FingerPrintBackgroundActivity.this, StartFingerPrintActivity.class);
        // The type extra and the JSON are what the child receives; the reply arrives in
        // onActivityResult.
        startActivityForResult(intent, 18813);
    }

    private static String parsePhone(String loginId){
        if(StringUtils.isEmpty(loginId)){
            return "";
        }
        if(loginId.length() < 8){
            return loginId;
        }
        if(loginId.length() >= 8 && loginId.length() < 12){
            return loginId.substring(0, 3) + " **** " + loginId.substring(7, loginId.length());
        }else{
            return loginId;
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process for
     * this action get the plugin name, event and args.
     */
    private void sendBroadcastForPlugin(String pluginName, String event, String args) {
        Intent intent = new Intent();
        intent.setAction("com.zalreria.cordova.plugin.BROADCAST_RECV");
        intent.putExtra("ACTION_PLUGIN_NAME", pluginName);
        intent.putExtra("ACTION_EVENT", event);
        intent.putExtra("ACTION_args", args);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Argument 1 gives result 6 and any other value gives 3; e.g. finishView(2) sets 3. The CANCEL
     * broadcast goes out before finish so listeners learn of it first.
     */
    private void finishView(int i){
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        sendBroadcastForPlugin("CCNativeUI", "FINGER_PASSWORD_FOR_LOGIN", "CANCEL");
        if(1 == i){
            this.setResult(6);
        }else{
            this.setResult(3);
        }
        this.finish();
    }

    /**
     * Cancels any signal still held when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /**
     * Releasing the back key cancels with result 3 through finishView, then the default handling
     * still runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishView(2);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The back area and the start login text both cancel with result 3; only open_finger retries.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finger_back:
                finishView(2);
                break;
            case R.id.finger_start_login:
                finishView(2);
                break;
            case R.id.open_finger:
                startFingerPrintActivity();
                break;
            default:
                break;
        }
    }

    /**
     * A child that finishes without setting a result also reports 0, since that equals
     * RESULT_CANCELED, so it takes this branch with null data and gives an empty intent. Any code
     * other than 0 or 5 leaves this screen open for another try.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.w("fingerprintBackgroundactivity :" + resultCode);
        if(resultCode == 0){
            Intent intent = new Intent();
            if(data != null){
                intent.putExtra("userId",data.getStringExtra("userId"));
                intent.putExtra("cipher",data.getStringExtra("cipher"));
            }
            this.setResult(0,intent);
            this.finish();
        }else if(resultCode == 5){
            Intent intent = new Intent();
            this.setResult(5,intent);
            this.finish();
        }
    }

    private void sendLocalBroadcast(String event, String args) { // 用于CORDOVA页面中
        Intent intent = new Intent();
        intent.setAction("com.zalreria.cordova.plugin.BROADCAST_SEND");
        intent.putExtra("ACTION_EVENT", event);
        intent.putExtra("ACTION_args", args);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void selectLogin() {
        if ( cancellationSignal != null ) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        sendBroadcastForPlugin("CCNativeUI", "FINGER_PASSWORD_FOR_LOGIN", "CANCEL");

        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup rootLayout = (ViewGroup) parent.getChildAt(0);

        selectOtherLoginPopupWindow = new SelectOtherLoginWindow(FingerPrintBackgroundActivity.this, loginType, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_select_finger:
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("logintype", "finger"); // 指纹
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }
                        sendLocalBroadcast("nativelogintypeswitch", jsonObject1.toString());
                        selectOtherLoginPopupWindow.dismiss();
                        FingerPrintBackgroundActivity.this.finish();
                        break;
                    case R.id.btn_select_face:
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("logintype", "face"); // 人脸
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }
                        sendLocalBroadcast("nativelogintypeswitch", jsonObject2.toString());
                        selectOtherLoginPopupWindow.dismiss();
                        FingerPrintBackgroundActivity.this.finish();
                        break;
                    case R.id.btn_account_psw:
                        JSONObject jsonObject3 = new JSONObject();
                        try {
                            jsonObject3.put("logintype", "password"); // 账号密码
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }
                        sendLocalBroadcast("nativelogintypeswitch", jsonObject3.toString());
                        selectOtherLoginPopupWindow.dismiss();
                        FingerPrintBackgroundActivity.this.finish();
                        break;
                    case R.id.btn_gesture:
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("logintype", "gesture"); // 手势解锁
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }
                        sendLocalBroadcast("nativelogintypeswitch", jsonObject.toString());
                        selectOtherLoginPopupWindow.dismiss();
                        FingerPrintBackgroundActivity.this.finish();
                        break;
                    case R.id.btn_switchorregister: /* 切换账号 */
                        JSONObject jsonObject0 = new JSONObject();
                        try {
                            jsonObject0.put("logintype", "register"); // 注册
                        } catch ( JSONException e ) {
                            e.printStackTrace();
                        }
                        sendLocalBroadcast("nativelogintypeswitch", jsonObject0.toString());
                        selectOtherLoginPopupWindow.dismiss();
                        FingerPrintBackgroundActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // showAtLocation(View parent, int gravity, int x, int y)
        selectOtherLoginPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
