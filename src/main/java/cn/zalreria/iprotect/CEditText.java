/*
 * An EditText that keeps the system soft keyboard and text menus away and takes input through a
 * CKeyboard, whose CKbdJniLib handles the entered value: clearing, length, ciphertext and key
 * settings. setupEditText runs in every constructor; initialize must run next to build the
 * keyboard and jniLib, and before that most JNI wrappers return null, 0, -1, false or 'W'. Focus,
 * touch-up, visibility and back-key events call showCKeyboard or hideCKeyboard, which post to the
 * main-thread handler. The handler measures the layout once after setup (1002), shifts the content
 * view up when the keyboard opens (1000, 1001) and restores it on close (1003).
 */
package cn.zalreria.iprotect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.zalreria.iprotect.accessibility.AccessibilityUtils;
import cn.zalreria.iprotect.callback.CActionModeCallback;
import cn.zalreria.iprotect.callback.CActionModeCallbackInterceptor;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.utils.ActivityUtils;

import java.lang.reflect.Method;
import java.util.UUID;

@SuppressLint("AppCompatCustomView")
public class CEditText extends EditText {

    /***********************************************
     ------------        元素定义       ------------
     ***********************************************/
    public Context context;

    /**
     * Mask length passed to updateContent when the plaintext is cleared, so the field shows no
     * mask characters.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Copy of the caller's attributes made in initialize and null before it; setZoomOut and the
     * setters that write into it must run after initialize.
     */
    public CAttributeSet attributes;

    public CStateCallback stateCallback;

    /**
     * Built by keyboard.onInitialize; most wrappers below check it for null and fall back to a
     * default result.
     */
    public CKbdJniLib jniLib;
    public CKeyboard keyboard;
    /**
     * Set by initialize and cleared by uninitialize; while true, a repeated initialize keeps the
     * existing keyboard, jniLib and callback.
     */
    public boolean initialized = false;
    /**
     * Global visible rect of the root view taken by the first 1002 measurement; the shift and the
     * restore both lay contentView out relative to it.
     */
    public Rect originalRect = null;
    public View contentView;
    /**
     * Top of the visible display frame; while it is 0 the 1002 measurement still runs, and any
     * nonzero value makes later 1002 messages do nothing.
     */
    public int windowTop = 0;
    /**
     * Free space wanted below the field; set only in landscape, to half the visible height, and
     * left at 0 in portrait.
     */
    public int keyboardThreshold = 0;
    /**
     * Upward shift in pixels, keyboardThreshold minus spaceBelow when space is short; 0 turns
     * message 1000 into a no-op.
     */
    public int layoutOffset = 0;
    /**
     * True while contentView is shifted, so message 1000 and pullCEditTextView each change the
     * layout once per open and close.
     */
    public boolean layoutShifted = false;
    /**
     * When true, message 1001 hides the system cursor as the keyboard is shown.
     */
    public boolean payCursorVisible = false;



    /***********************************************
     ------------      初始化&控件加载     ------------
     ***********************************************/
    /*================    实例化    ================*/
    public CEditText(Context context) {
        // Each constructor runs setupEditText after super; setup casts the resolved context to
        // Activity, so the view needs an Activity-backed context.
        super(context);
        setupEditText(context);
    }
    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditText(context);
    }
    public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupEditText(context);
    }

    /**
     * Returning false turns off TextView's suggestion handling for this field.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    /*================   控件初始化    ================*/
    public final void setupEditText(Context context) {

        // The resolved Activity is used afterwards for the window's soft input mode, system
        // services and the content view lookup.
        this.context = ActivityUtils.getCurrentActivity(context);
        /*================      CEditText基础设置      ================*/
        this.setSingleLine();
        // Long press and selection are off, and onSelectionChanged pins the caret at the end, so
        // no range of the masked text can be selected.
        this.setLongClickable(false);
        this.setTextIsSelectable(false);
        ((Activity)this.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /*================    禁用系统键盘    ================*/
        String method = null;
        // On API 16+ setShowSoftInputOnFocus(false) is invoked by reflection, on 14 and 15
        // setSoftInputShownOnFocus; older releases use TYPE_NULL instead. A reflection failure is
        // only printed and setup goes on.
        if (Build.VERSION.SDK_INT >= 16) {
            method = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            method = "setSoftInputShownOnFocus";
        }

        if (method == null) {
            this.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method meths = EditText.class.getMethod(method, boolean.class);
                meths.setAccessible(true);
                meths.invoke(this, false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        /*================    禁用系统菜单    ================*/
        setCustomSelectionActionModeCallback(new CActionModeCallback());
        // The insertion action mode callback setter exists only from API 23 (M), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setCustomInsertionActionModeCallback(new CActionModeCallbackInterceptor());
        }

        /*================  页面间距计算&参数获取  ================*/
        // 延时计算页面间距
        handler.sendEmptyMessageDelayed(1002, 240);
    }


    /***********************************************
     ------------       CEditText操作      ------------
     ***********************************************/
    /******************** 公共操作 ********************/
    /*================    清除输入    ================*/
    public void clear() {
        // Does nothing before initialize; otherwise wipes the native plaintext first, then the
        // mask text shown.
        if (null == jniLib) {
            return;
        }
        jniLib.clearPlaintext();
        this.setText("");
    }

    /*================    完成输入    ================*/
    public void onFinishInput() {
        // Closes the keyboard the same way focus loss does, which also queues the layout restore.
        hideCKeyboard();
    }

    /*================    状态更改    ================*/
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // Only INVISIBLE while focused closes the keyboard; GONE and VISIBLE pass straight to
        // EditText.
        if (View.INVISIBLE == visibility && hasFocus()) {
            hideCKeyboard();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus reports state 2 to the callback, if one was given, then hides the keyboard;
        // gaining focus opens it.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (!focused) {

            if (stateCallback != null)
                stateCallback.onStateChanged(2);

            hideCKeyboard();

        } else {
            showKeyboardAndFocus();
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any selection change moves the caret back to the end of the text, so it cannot be placed
        // inside the masked characters.
        setSelection(getText().length());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP opens the keyboard; every event still reaches EditText for its normal
        // focus and click handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                showKeyboardAndFocus();
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /*================    键盘点击    ================*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when hideCKeyboard reports true; otherwise it returns false
        // without calling super, so this view leaves the key unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return hideCKeyboard();
        }

        return super.onKeyDown(keyCode, event);
    }

    /*================   展示键盘页面   ================*/
    public final void showKeyboardAndFocus() {
        // hideSoftInputFromWindow returns true only when a system keyboard was actually hidden;
        // then the receiver, run on the main-thread handler, retries this method once the IME
        // reports back, provided focus is still here. When nothing was hidden, focus, cursor and
        // the custom keyboard are set up at once.
        InputMethodManager imm = getInputMethodManager();
        boolean hideRD = imm.hideSoftInputFromWindow(this.getWindowToken(), 0, new ResultReceiver(handler) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if (hasFocus()) {
                    showKeyboardAndFocus();
                }
            }
        });
        if (!hideRD) {
            CEditText.this.requestFocus();
            CEditText.this.setCursorVisible(true);
            showCKeyboard();
        }
    }

    /*================  关闭键盘时清除缓存 ================*/
    public synchronized boolean hideCKeyboard() {
        // The restore (1003) is queued on every call, even with no keyboard showing;
        // pullCEditTextView ignores it unless a shift is in place.
        handler.sendEmptyMessageDelayed(1003, 120);

        boolean hideResult = false;
        // True only if a visible keyboard was dismissed successfully, or if accessibility is on;
        // in that case focus is also dropped and true is returned whatever dismiss reported.
        if (keyboard != null && keyboard.isShown()) {
            hideResult = keyboard.dismiss();

            if (AccessibilityUtils.isAccessibilityEnabled(context)) {
                this.clearFocus();
                hideResult = true;
            }
        }

        return hideResult;
    }

    public synchronized void showCKeyboard() {
        // Does nothing before initialize, since keyboard is created there.
        if (null == keyboard) { return;}

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The system IME is hidden once, and a second time if the manager still reports itself
        // active.
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
        // With clearWhenOpenKbd each opening wipes the native plaintext and empties the shown
        // mask.
        if (attributes.clearWhenOpenKbd) {
            jniLib.clearPlaintext();
            updateContent(DEFAULT_VALUE);
        }

        // Shift (1000) and show (1001) share the same 120 ms delay and are posted in that order,
        // so the layout moves before keyboard.show runs.
        handler.sendEmptyMessageDelayed(1000, 120);
        handler.sendEmptyMessageDelayed(1001, 120);
    }

    /**
     * Must follow initialize: jniLib is called directly.
     */
    public synchronized void destroy() {
        jniLib.destroy();
    }

    /**
     * Closes any keyboard and clears initialized, so the next initialize builds a new keyboard,
     * jniLib and callback.
     */
    public void uninitialize() {

        if (keyboard != null) {
            keyboard.dismiss();
        }
        initialized = false;

    }

    /**
     * Shows changeLen copies of maskChar in place of the real input; for example 3 with maskChar
     * '*' sets the text to "***", and 0 sets it empty.
     */
    public void updateContent(int changeLen) {
        String contentShown = "";
        for (int i=0; i<changeLen; i++){
            contentShown += String.valueOf(attributes.maskChar);
        }
        this.setText(contentShown);
    }

    public void initialize(CAttributeSet attrs) {
        initialize(attrs,null);
    }

    public void initialize(CAttributeSet attrs, CStateCallback stateChangedCallback) {

        // A name still equal to this default is replaced with a random UUID before copying, so the
        // caller's attrs object is changed too.
        if (attrs.name.equals("CC-iProtect plugin")) {
            attrs.name = UUID.randomUUID().toString();
        }

        // 复制当前参数
        attributes = new CAttributeSet(attrs);

        // 设置文字颜色
        this.setTextColor(attrs.textColor);

        // switchMode 1 does not keep softkbdType 1: the copy is moved to 2 while the caller's
        // attrs keep 1.
        if (attributes.switchMode == 1 && attributes.softkbdType == 1) {
            attributes.softkbdType = 2;
        }

        // Only the first initialize, or the first after uninitialize, builds the keyboard, jniLib
        // and callback; later calls refresh only attributes and text color.
        if(!initialized){
            keyboard = new CKeyboard(context);
            jniLib = keyboard.onInitialize(this, attributes, stateChangedCallback);
            stateCallback = stateChangedCallback;
        }
        initialized = true;
    }

    /******************* JNI命令操作 *******************/
    public String lastError() {
        // Null before initialize.
        return null == jniLib ? null : jniLib.lastError();
    }

    /**
     * An empty key is filled from the other, so one key can serve both the modulus and the ECC
     * slots. Returns false only when both are empty or a 130-char key lacks the "04" prefix; the
     * jniLib results are ignored, and jniLib must already exist.
     */
    public boolean setPublicKey(String modulusKey, String eccKey) {
        if (TextUtils.isEmpty(modulusKey) && TextUtils.isEmpty(eccKey)) {
            return false;
        }
        if (TextUtils.isEmpty(modulusKey)) {
            modulusKey = eccKey;
        }
        if (TextUtils.isEmpty(eccKey)) {
            eccKey = modulusKey;
        }
        // A 130-char key must begin with "04", which is dropped to leave 128 chars; every other
        // length goes to publicKeyAppModulus unchanged.
        if (modulusKey.length() == 130) {
            if (modulusKey.charAt(0) != '0' || modulusKey.charAt(1) != '4') {
                return false;
            }
            jniLib.publicKeyAppModulus(modulusKey.substring(2));
        } else if (modulusKey.length() == 128) {
            jniLib.publicKeyAppModulus(modulusKey);
        } else {
            jniLib.publicKeyAppModulus(modulusKey);
        }
        if (TextUtils.isEmpty(eccKey)) {
            return true;
        } else if (eccKey.length() == 130) {
            // A 130-char "04"+X+Y key splits into X = chars 2..65 and Y = chars 66..129, 64 hex
            // chars each.
            if (eccKey.charAt(0) != '0' || eccKey.charAt(1) != '4') {
                return false;
            }
            jniLib.publicKeyECC(eccKey.substring(2, 66),
                    eccKey.substring(66, 130));
        } else if (eccKey.length() == 128) {
            // A 128-char key is X and Y directly: chars 0..63 and 64..127.
            jniLib.publicKeyECC(eccKey.substring(0, 64),
                    eccKey.substring(64, 128));
        } else {
            // Any other length is passed whole to publicKeyModulus.
            jniLib.publicKeyModulus(eccKey);
        }
        return true;
    }

    public String getCEditTextName() {
        return (null != jniLib) ? jniLib.kbd_name : null;
    }

    /**
     * 'W' is returned while no native library exists.
     */
    public char getComplexDegree() {
        if (null == jniLib) {
            return 'W';
        } else {
            return jniLib.getComplexDegree();
        }
    }

    public byte[] getEncryptedPinCode() {
        return null == jniLib ? null : jniLib.getEncryptedPinCode();
    }

    public short getLength() {
        // Length as reported by the native library; 0 before initialize.
        return null == jniLib ? 0 : jniLib.getPlaitextLen();
    }

    public String getMeasureValue() {
        return null == jniLib ? null : jniLib.getMeasureValue();
    }

    /**
     * Throws before initialize; when the native call returns null, lastError becomes the exception
     * message, or "null" when no error text exists.
     */
    public String getPinValue(String pukey) throws Exception {
        if (!initialized) {
            throw new Exception("uninitialized");
        }
        if (null == jniLib) {
            return null;
        }
        String result = jniLib.getPinCiphertext(pukey);
        if (null == result) {
            throw new Exception(lastError() + "");
        }
        return result;
    }

    /**
     * Same contract as getPinValue, but through getCiphertext.
     */
    public String getValue(String pukey) throws Exception {
        if (!initialized) {
            throw new Exception("uninitialized");
        }
        if (null == jniLib) {
            return null;
        }
        String result = jniLib.getCiphertext(pukey);
        if (null == result) {
            throw new Exception(lastError() + "");
        }
        return result;
    }

    public long getVersion() {
        return null == jniLib ? 0 : jniLib.getVersion();
    }

    /**
     * -1 means no native library yet.
     */
    public short verify() {
        return null == jniLib ? -1 : jniLib.verify();
    }

    /**
     * The deprecated key setters forward one-to-one and return false before initialize;
     * setPublicKey chooses among them by key length.
     */
    @Deprecated
    public boolean publicKeyModulus(String pukey) {
        return null == jniLib ? false : jniLib.publicKeyModulus(pukey);
    }

    @Deprecated
    public boolean publicKeyDER(String pukey) {
        return null == jniLib ? false : jniLib.publicKeyDER(pukey);
    }

    @Deprecated
    public boolean publicKeyBlob(String pukey) {
        return null == jniLib ? false : jniLib.publicKeyBlob(pukey);
    }

    @Deprecated
    public boolean publicKeyAppModulus(String pukey) {
        return null == jniLib ? false : jniLib.publicKeyAppModulus(pukey);
    }

    @Deprecated
    public boolean publicKeyAppDER(String pukey) {
        return null == jniLib ? false : jniLib.publicKeyAppDER(pukey);
    }

    @Deprecated
    public boolean publicKeyAppBlob(String pukey) {
        return null == jniLib ? false : jniLib.publicKeyAppBlob(pukey);
    }

    @Deprecated
    public boolean publicKeyECC(String qx, String qy) {
        return null == jniLib ? false : jniLib.publicKeyECC(qx, qy);
    }

    /******************* Android参数设置 *******************/
    public void setAccessibility(boolean enabled) {
        if (null == jniLib) {
            return;
        }

        jniLib.setAccessibility(enabled);
    }

    public void setDarkMode(boolean enabled) {
        if (null == jniLib) {
            return;
        }

        jniLib.setDarkMode(enabled);
    }

    /**
     * Read when message 1001 shows the keyboard.
     */
    public void setPayCursorVisiable(boolean enabled) {
        this.payCursorVisible = enabled;
    }

    /**
     * Changes only attributes, not jniLib, so initialize must have run.
     */
    public void setZoomOut(float zoomScaleX, float zoomScaleY) {
        attributes.isZoomOut = true;
        attributes.zoomOutScaleX = zoomScaleX;
        attributes.zoomOutScaleY = zoomScaleY;
    }

    /******************** 软键盘参数设置 ********************/
    public void setConfirmStyle(short style) {
        if (null == jniLib) {
            return;
        }
        jniLib.setConfirmStyle(style);
    }

    public void setContentType(short type) {
        // Setters that write attributes before the jniLib check, as here and below, need
        // initialize to have run, or attributes is still null.
        this.attributes.contentType = type;

        if (null == jniLib) {
            return;
        }
        jniLib.setContentType(type);
    }

    public void setFinishMode(short finishMode) {
        this.attributes.finishMode = finishMode;

        if (null == jniLib) {
            return;
        }
        jniLib.setFinishMode(finishMode);
    }

    /**
     * Setters such as this one only forward to jniLib and keep no copy in attributes.
     */
    public void setMode(short mode) {
        if (null == jniLib) {
            return;
        }
        jniLib.setMode(mode);
    }

    public void setSoftkbdMode(short mode) {
        this.attributes.softkbdMode = mode;

        if (null == jniLib) {
            return;
        }
        jniLib.setKbdMode(mode);
    }

    public void setSoftkbdStype(short style) {
        this.attributes.softkbdStype = style;

        if (null == jniLib) {
            return;
        }
        jniLib.setKbdStyle(style);
    }

    public void setSoftkbdType(short type) {
        this.attributes.softkbdType = type;

        if (null == jniLib) {
            return;
        }
        jniLib.setKbdType(type);
    }

    public void switchLogo(short mode) {
        if (null == jniLib) {
            return;
        }
        jniLib.switchLogo(mode);
    }

    /********************* 字符串参数设置 *********************/
    public void setAccepts(String accepts) {
        this.attributes.accepts = accepts;

        if (null == jniLib) {
            return;
        }
        jniLib.setAccepts(accepts);
    }

    public void setAlgorithmCode(String algoCode) {
        if (null == jniLib) {
            return;
        }
        jniLib.setAlgorithmCode(algoCode);
    }

    public void setCalcFactor(String factor) {
        if (null == jniLib) {
            return;
        }
        jniLib.setCalcFactor(factor);
    }

    public void setChallengeCode(byte[] code) {
        if (null == jniLib) {
            return;
        }
        jniLib.setChallengeCode(code);
    }

    public void setDictionaryFilter(String filterWord) {
        if (null == jniLib) {
            return;
        }
        jniLib.setDictionaryFilter(filterWord);
    }

    public void setDictionaryFilter(String filterWord, int filterMode) {
        if (null == jniLib) {
            return;
        }
        jniLib.setDictionaryFilter(filterWord, filterMode);
    }

    public void setHashRandom(String hash) {
        if (null == jniLib) {
            return;
        }
        jniLib.setHashRandom(hash);
    }

    public boolean setHashAlgorithm(String hashAlgo) {
        if (null == jniLib) {
            return false;
        }
        return jniLib.setHashAlgorithm(hashAlgo);
    }

    /********************* short值参数设置 *********************/
    public boolean setBEEBStyle(short style, short outputMode) {
        // False before initialize; otherwise the native result.
        return null == jniLib ? false : jniLib.setBEEBStyle(style, outputMode);
    }

    public void setKbdRandom(boolean random) {
        this.attributes.kbdRandom = random;

        if (null == jniLib) {
            return;
        }
        jniLib.setKbdRandom(random);
    }

    public void setMaxLength(short len) {
        this.attributes.maxLength = len;

        if (null == jniLib) {
            return;
        }
        jniLib.setMaxLength(len);
    }

    public void setMinLength(short len) {
        this.attributes.minLength = len;

        if (null == jniLib) {
            return;
        }
        jniLib.setMinLength(len);
    }

    /**
     * Uses the view's own context, while showCKeyboard asks the resolved Activity for the same
     * service.
     */
    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /*********** 处理Handler事件 ***********/
    public final Handler handler = new Handler(Looper.getMainLooper()){
        // Bound to the main looper, so layout changes and keyboard.show run on the UI thread
        // wherever the message was posted.
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                // 还原页面位置
                case 1003:
                    // Arrives 120 ms after each hide request.
                    pullCEditTextView();
                    break;
                // 上移页面
                case 1000:
                    // Shares the view's lock with pullCEditTextView and the synchronized keyboard
                    // methods, so the flag and the layout change as one step.
                    synchronized (CEditText.this){
                        // Example: originalRect top 0, bottom 1920 and layoutOffset 300 lay
                        // contentView out from -300 to 1620.
                        if(0 != layoutOffset && !layoutShifted){
                            layoutShifted = true;
                            contentView.layout(originalRect.left, originalRect.top - layoutOffset, originalRect.right, originalRect.bottom - layoutOffset);
                        }
                    }
                    break;
                // 显示键盘
                case 1001:
                    if (payCursorVisible){
                        CEditText.this.setCursorVisible(false);
                    }
                    // showCKeyboard posts 1001 only after checking keyboard is not null.
                    keyboard.show();
                    break;
                // 计算页面间距
                case 1002:
                    // Posted only by setupEditText, 240 ms after setup; windowTop guards the
                    // measurement.
                    if (0 == windowTop) {
                        // 触发页面间距计算 + 软键盘高度获取
                        int orientation = context.getResources().getConfiguration().orientation;

                        // 获取页面原始位置
                        if (context instanceof Activity) {
                            // In an Activity the first child of the content frame is what gets
                            // shifted; other contexts shift the root view.
                            contentView = ((ViewGroup) ((Activity)context).findViewById(android.R.id.content)).getChildAt(0);
                        } else {
                            contentView = CEditText.this.getRootView();
                        }
                        originalRect = new Rect();
                        // The base rect comes from the root view in both cases.
                        CEditText.this.getRootView().getGlobalVisibleRect(originalRect);

                        // 获取可视窗口高度 & 软键盘高度
                        Activity activity = ActivityUtils.getCurrentActivity(context);
                        int virtualHeight = 0;
                        Rect visibleRect = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                        // The frame's bottom edge serves as the usable height for the space
                        // calculation below.
                        windowTop = visibleRect.top;
                        virtualHeight = visibleRect.bottom;
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // In portrait, the shared SOFT_WIDTH_HEIGHT_SCALE is chosen from the
                            // native height type, with 0.5625 for any type other than 1 to 4;
                            // keyboardThreshold stays 0, so a shift happens only if spaceBelow is
                            // negative.
                            if (null == jniLib) {
                                // Not initialized yet: CKeyboard.onInitialize sets the scale then.
                            } else if (jniLib.getHeightType() == 1) {
                                CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6818f;
                            } else if(jniLib.getHeightType() == 2){
                                CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
                            } else if(jniLib.getHeightType() == 3){
                                CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
                            } else if(jniLib.getHeightType() == 4){
                                CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6756f;
                            } else{
                                CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.5625f;
                            }

                        } else {
                            // Landscape wants half the visible height below the field; a bottom of
                            // 1080 gives 540.
                            keyboardThreshold = virtualHeight / 2;
                        }

                        // 获取整个输入框的坐标
                        Rect inputRect = new Rect();
                        CEditText.this.getGlobalVisibleRect(inputRect);

                        // 获取输入框在屏幕上的坐标
                        final int[] location = new int[2];
                        CEditText.this.getLocationOnScreen(location);

                        int spaceBelow;
                        if (context instanceof Activity) {
                            // Space below is the visible bottom minus the field's screen top minus
                            // twice its height: bottom 1080, top 700 and height 100 give 180, and
                            // threshold 540 then makes layoutOffset 360.
                            spaceBelow = virtualHeight - location[1] - CEditText.this.getHeight() *2;
                        } else {

                            // Other contexts also subtract the visible rect's height, which equals
                            // the field's height when it is fully visible.
                            spaceBelow = virtualHeight - location[1] - (inputRect.bottom - inputRect.top) - CEditText.this.getHeight() * 2;
                        }
                        // With enough space layoutOffset stays 0, and message 1000 does nothing.
                        if (spaceBelow < keyboardThreshold) {
                            layoutOffset = keyboardThreshold - spaceBelow;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Undoes the 1000 shift by laying contentView out at originalRect again; it does nothing when
     * no shift is recorded.
     */
    public void pullCEditTextView() {
        synchronized (CEditText.this){
            if(0 != layoutOffset && layoutShifted){
                layoutShifted = false;
                contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
            }
        }
    }
}
