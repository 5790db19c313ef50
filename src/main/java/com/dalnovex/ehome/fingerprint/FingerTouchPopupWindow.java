/*
 * Drives one fingerprint prompt from its parameters to a result. A combined setter stores the
 * public key, timestamp, uuid and, for verification, a challenge, then startAuthenticate validates
 * them and starts the sensor with a shared cancellation signal. The handler given to
 * MyAuthCallback receives the MSG_AUTH_* messages; on success it moves the timestamp forward by
 * the time spent and builds either a factor key (type 0) or an auth code for the challenge (type
 * 1) for onSuccess, then dismisses. Errors and help codes update the status text, except lockout,
 * which dismisses and shows a dialog. dismiss cancels the signal and clears the static instance.
 */
package com.dalnovex.ehome.fingerprint;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalreria.fpaas.common.utils.StringUtil;
import com.zalreria.fpaas.common.utils.ToastUtil;
import com.zalreria.gfsecuritycore.SecKeyUtils;
import com.zalreria.gfsecuritycore.utils.GFSecurityUtils;
import com.dalnovex.ehome.R;
import com.dalnovex.ehome.util.AlertDialogUtils;
import com.dalnovex.ehome.util.HttpPostUtils;

import com.blankj.utilcode.util.ColorUtils;
import thirdparty.security.crypto.bridge.InterceptionBridge;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.xutils.common.util.LogUtil;

/**
 * Full-screen popup that starts fingerprint authentication when its parameters are set. Type 0
 * sets up a fingerprint key and type 1 answers a server challenge. Results go to FingerTouchCallBack.
 */
public class FingerTouchPopupWindow extends PopupWindow {
    /**
     * These are the message what codes read by the handler; msg.arg1 carries the platform error or
     * help code for MSG_AUTH_ERROR and MSG_AUTH_HELP.
     */
    public static final int MSG_AUTH_SUCCESS = 100;
    public static final int MSG_AUTH_FAILED = 101;
    public static final int MSG_AUTH_ERROR = 102;
    public static final int MSG_AUTH_HELP = 103;

    private Context context;

    /**
     * Created by startAuthenticate when absent, and cancelled and nulled by dismiss, so a
     * dismissed popup stops the sensor and the next start gets a new signal.
     */
    private CancellationSignal cancellationSignal;
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the popup, so
     * handleMessage runs there and can update tvStatus.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_AUTH_SUCCESS:
                    String figure = null;

                    SecKeyUtils sk = new SecKeyUtils(context);
                    // The alias "CCFingerPrint" is shared by generateSecKey and sha1Hash; figure
                    // is computed only when generateSecKey returns 0 or 16 and stays null
                    // otherwise.
                    int code = sk.generateSecKey("CCFingerPrint");
                    String challengeHex = sk.base64ToHex(challenge);
                    if (code == 0 || code == 16) {
                        String digestHex = sk.sha1Hash(challengeHex, "CCFingerPrint", null);
                        figure = sk.hexToBase64(digestHex);
                    }

                    // The timestamp moves forward by the milliseconds the prompt was open; for
                    // example a timestamp of "1000" with beginTime 5000 and success at 7500
                    // becomes "3500". Long.parseLong requires timestamp to hold a decimal integer.
                    long elapsed = System.currentTimeMillis() - beginTime;
                    timestamp = String.valueOf(Long.parseLong(timestamp) + elapsed);
                    // The result is delivered before finishView, so the callback runs while
                    // instance still refers to this popup.
                    if (type == 0) {
                        callbackFingerPrint(figure);
                    } else {
                        callbackFingerPrintforChallenge();
                    }
                    finishView();
                    break;

                case MSG_AUTH_ERROR:
                    handleErrorCode(msg.arg1);
                    break;

                case MSG_AUTH_HELP:
                    handleHelpCode(msg.arg1);
                    break;

                case MSG_AUTH_FAILED:
                    // Unlike an error, a failed match leaves the prompt open and resets the status
                    // line in red.
                    ToastUtil.show(context, "识别失败，请再试一次");
                    if (tvStatus != null) {
                        tvStatus.setTextColor(0xffff0000);
                        tvStatus.setText("请轻触感应器验证指纹");
                    }
                    // The sensor keeps listening for another try; dismiss cancels it through the signal.
                    break;

                default:
                    break;
            }
        }
    };

    private TextView tvStatus;
    /**
     * Set just before authentication starts and read on success to measure the elapsed time.
     */
    private long beginTime;

    private String appPubKey;//公钥
    private String timestamp;//公钥时间戳
    private String challenge;//挑战因子
    private String uuid;

    /**
     * Selects both the extra checks in checkInfo and which result builder runs on success;
     * setSetFingerTouch sets it to 0 and setVerifyFingerTouch sets it to 1.
     */
    private int type = 0;//type = 0为设置指纹，type = 1为验证指纹

    private FingerTouchCallBack callBack;

    /**
     * Checks and authentication start once setSetFingerTouch or setVerifyFingerTouch has set the
     * parameters.
     */
    public FingerTouchPopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_fingerprint_popup, null);
        Button btnCancel = (Button) view.findViewById(R.id.fingerprint_cancel);
        tvStatus = (TextView) view.findViewById(R.id.fingerprint_status);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The back key and the cancel button both go through cancel; returning false leaves the
        // key event unconsumed.
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancel();
                }
                return false;
            }
        });

        setContentView(view);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setFocusable(false);
        // Touches outside the popup do not close it, so the cancel button, the back key and result
        // handling are the paths in this class that call dismiss.
        this.setOutsideTouchable(false);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.pop_up_window);
    }

    private void startAuthenticate() {
        // checkInfo reports the error and dismisses on failure itself, so returning here needs no
        // further cleanup.
        if (!checkInfo()) {
            return;
        }

        beginTime = System.currentTimeMillis();

        try {
            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
            MyAuthCallback callback = new MyAuthCallback(handler);
            CryptoObjectHelper cryptoObjectHelper = new CryptoObjectHelper();
            // An existing signal is reused when the popup has not been dismissed since the last
            // start.
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
            }
            // Setup removes any previous user key before the crypto object is built; verification
            // keeps it.
            if (type == 0) {
                cryptoObjectHelper.removeUserKey();
            }
            fingerprintManagerCompat.authenticate(cryptoObjectHelper.buildCryptoObject(), 0, cancellationSignal, callback, null);
        } catch (Exception e) {
            // Any failure while starting clears the stored key info under uuid + "F" by saving an
            // empty value; if that save throws JSONException, the clean-up error is reported
            // before the init error, so the callback can receive two onError calls.
            try {
                //初始化异常，清除本地用户指纹信息
                String userName = uuid + "F";
                HttpPostUtils.saveKeyInfo(context, userName, "");
            } catch (JSONException e2) {
                onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_CLEAN_USER_INFO);
                e2.printStackTrace();
            }
            onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_INIT_FAIL);
            finishView();
        }
    }


    private void finishView() {
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // Cancelling here stops a running authentication whichever path dismisses the popup, and
        // nulling the field makes the next start create a new signal.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        // Clearing the static reference lets getInstance build a new popup, with the context it is
        // then given, after this one closes.
        if (null != instance) {
            instance = null;
        }
        super.dismiss();

    }


    /**
     * The first failing check reports its error, dismisses and returns false, so authentication
     * does not start.
     */
    private boolean checkInfo() {
        if (!FingerPrintUtils.isSupportFinger(context)) {
            onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_SUPPORT_REMIND);
            ToastUtil.show(context, context.getString(R.string.finger_touch_support_remind));
            finishView();
            return false;
        }

        // Both flows need the public key, timestamp and uuid; the challenge is required only for
        // verification.
        if (StringUtil.isEmpty(appPubKey) ||
                StringUtil.isEmpty(timestamp) ||
                StringUtil.isEmpty(uuid)) {
            onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_INVALID_PARAM);
            finishView();
            return false;
        }

        if (type != 0 && StringUtil.isEmpty(challenge)) {
            onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_INVALID_PARAM);
            finishView();
            return false;
        }

        //指纹验证之前，判断本地是否有用户名对应的指纹
        if (type != 0 && FingerPrintUtils.getFingerprintTouchState(context, uuid).equals("N")) {
            onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_LOCAL_NO_FINGER_OPEN);

            finishView();
            return false;
        }
        return true;
    }

    /**
     * onSuccess is called even when currentKey is null or empty; that case is only logged. After
     * an exception only onError is called.
     */
    private void callbackFingerPrint(String figure) {
        GFSecurityUtils dp = new GFSecurityUtils(context);

        String currentKey = null;
        try {
            //            获取SHA1的方式
            String vendorID = "VENDOR_ID_PLACEHOLDER";
            String v = "VENDOR_SECRET_PLACEHOLDER";
            // The secret's bytes, taken in the platform default charset, are SHA-1 hashed into a
            // 20-byte digest that password2ChallengeMode combines with the vendor ID.
            byte[] vendorIdHex = MessageDigest.getInstance("SHA1").digest(v.getBytes());

            password2ChallengeMode(vendorID, vendorIdHex);
            // An exception from the hashing or the key generation reports an encryption error and
            // returns without calling onSuccess.
            currentKey = dp.generateFactorKey(appPubKey, null, timestamp, uuid);
        } catch (Exception e) {
            onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_ENCRYPTION_FAIL);
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(currentKey)) {
            String errorMessage = dp.getLastErrorMessage();
            errorMessage = "指纹设置 ：" + errorMessage;
            LogUtil.w(errorMessage);
        }
        onSuccess(currentKey);
    }


    private void callbackFingerPrintforChallenge() {
        String cipher = null;
        try {
            GFSecurityUtils dp = new GFSecurityUtils(context);

            // challenge, appPubKey, timestamp and uuid are all non-empty here because checkInfo
            // passed for type 1; timestamp already includes the elapsed time added by the handler.
            cipher = dp.getFactorAuthCode(challenge, appPubKey, null, timestamp, uuid);
            onSuccess(cipher);
        } catch (Exception e) {
            onError(FingerTouchErrorMSG.FINGER_ERROR_MSG_ENCRYPTION_FAIL);
            e.printStackTrace();
        }
    }


    /**
     * Shared popup reference; volatile so the double-checked lock in getInstance sees a fully
     * built object, and cleared by dismiss.
     */
    private static volatile FingerTouchPopupWindow instance = null;

    /**
     * Returns the existing popup while one is alive and ignores the passed context then; a new
     * popup is built only after dismiss has cleared instance.
     */
    public static FingerTouchPopupWindow getInstance(Context context) {

        if (instance == null) {

            synchronized (FingerTouchPopupWindow.class) {

                if (instance == null) {

                    instance = new FingerTouchPopupWindow(context);

                }

            }

        }

        return instance;

    }

    /**
     * The single setters only store values and do not start authentication, unlike
     * setSetFingerTouch and setVerifyFingerTouch.
     */
    public void setAppPubKey(String appPubKey) {
        this.appPubKey = appPubKey;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCallBack(FingerTouchCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Stores the setup parameters and starts at once; challenge keeps its previous value, since
     * checkInfo does not require it for type 0.
     */
    public void setSetFingerTouch(String appPubKey, String timestamp, String uuid, FingerTouchCallBack callBack) {
        this.type = 0;
        this.appPubKey = appPubKey;
        this.timestamp = timestamp;
        this.uuid = uuid;
        this.callBack = callBack;
        startAuthenticate();
    }

    /**
     * Stores every verification parameter, including the challenge, then starts; checkInfo reports
     * any empty value through callBack.
     */
    public void setVerifyFingerTouch(String appPubKey, String timestamp, String uuid, String challenge, FingerTouchCallBack callBack) {
        this.type = 1;
        this.appPubKey = appPubKey;
        this.timestamp = timestamp;
        this.uuid = uuid;
        this.callBack = callBack;
        this.challenge = challenge;
        startAuthenticate();
    }


    /**
     * Maps platform error codes to status text; unlisted codes are ignored, and only lockout
     * closes the popup.
     */
    private void handleErrorCode(int errMsgId) {
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                setResultInfo("硬件故障，识别失败");
                break;


            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                setResultInfo("识别错误，操作未完成");
                break;

            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                setResultInfo("操作超时");
                break;

            case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                setResultInfo("设备内存不足，操作未完成");
                break;

            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                setResultInfo("感应器失效，识别失败");
                break;

            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                showErrorDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Help codes only change the status line, and unlisted codes leave it unchanged; code 2002
     * shows the in-progress text.
     */
    private void handleHelpCode(int helpMsgId) {
        switch (helpMsgId) {
            case FingerprintManager.FINGERPRINT_ACQUIRED_GOOD:
                setResultInfo("指纹图像获取良好");
                break;
            case FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY:
                setResultInfo("指纹图像获取模糊，请重试");
                break;

            case FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT:
                setResultInfo("指纹图像获取杂乱，请重试");
                break;

            case FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL:
                setResultInfo("指纹图像只获取部分，请重试");
                break;

            case FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST:
                setResultInfo("操作太快，指纹获取未完成");
                break;

            case FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW:
                setResultInfo("手指缺少移动，指纹图像不可读");
                break;
            case 2002:
                setResultInfo("正在验证指纹");
                break;
            default:
                break;
        }
    }

    private void setResultInfo(String text) {
        if (tvStatus != null) {
            // Only these two texts are shown in success_color; every other message uses
            // warning_color.
            if ("正在验证指纹".equals(text) || "识别成功".equals(text)) {
                tvStatus.setTextColor(ColorUtils.getColor(R.color.success_color));
            } else {
                tvStatus.setTextColor(ColorUtils.getColor(R.color.warning_color));
            }
            tvStatus.setText(text);
        }
    }

    private void onError(String msg) {
        if (callBack != null) callBack.onError(msg);
    }

    private void onSuccess(String cipher) {
        if (callBack != null) callBack.onSuccess(cipher);
    }

    /**
     * The popup is closed only when a callback is set, and only after that callback has been told
     * of the cancel.
     */
    private void cancel() {
        if (callBack != null) {
            callBack.cancel();
            finishView();
        }

    }

    /**
     * Base64-decodes password, combines it with vendorIdHex through InterceptionBridge.encode,
     * hashes the result with SHA-1 and Base64-encodes the 20-byte digest. Base64.DEFAULT ends the
     * text with a newline, which replaceAll strips, leaving 28 characters. Any exception,
     * including bad Base64 input, leaves the result as an empty string.
     */
    private String password2ChallengeMode(String password, byte[] vendorIdHex) {
        String challengeMode = "";
        try {
            // 1st encode password with the vendor ID digest
            byte[] a = InterceptionBridge.encode(vendorIdHex, Base64.decode(password, Base64.DEFAULT));
            // 2nd encode result with SHA-1, encode result as Base64
            byte[] b = MessageDigest.getInstance("SHA1").digest(a);
            challengeMode = new String(Base64.encode(b,
                    Base64.DEFAULT));
            challengeMode = challengeMode.replaceAll("\n", "");
        } catch (NoSuchAlgorithmException e) {
            // 不支持SHA1时返回空串
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return challengeMode;
    }

    private void showErrorDialog() {
        // Dismissing first cancels the sensor and clears instance before the lockout dialog
        // appears; the wording of the message depends on type.
        this.finishView();
        // 弹出提示
        String message;
        if (type == 0) {
            message = "指纹设置超出限定次数，请于30秒后进行尝试。";
        } else {
            message = "指纹验证超出限定次数，请于30秒后进行尝试。";
        }

        AlertDialogUtils.showCustomAlertDialog(context,
                context.
                        getString(R.string.dialog_title_info),
                message,
                context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishView();
                    }
                });

    }

    /**
     * Implemented by the caller. onSuccess receives the factor key or the challenge auth code,
     * which for setup may be null or empty. onError receives one of the FingerTouchErrorMSG texts,
     * and cancel comes from the cancel button or the back key.
     */
    public interface FingerTouchCallBack {
        void onSuccess(String cipher);

        void cancel();

        void onError(String msg);
    }


}
