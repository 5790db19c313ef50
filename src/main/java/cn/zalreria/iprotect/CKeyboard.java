package cn.zalreria.iprotect;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalreria.iprotect.accessibility.AccessibilityUtils;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.keyboard.CKeyboardHead;
import cn.zalreria.iprotect.keyboard.CKeyboardTopLayer;
import cn.zalreria.iprotect.keyboard.CKeyboardView;
import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.utils.ActivityUtils;
import cn.zalreria.iprotect.utils.SysUtils;

/**
 * Secure soft keyboard that is shown in its own window at the bottom of the activity.
 */
public class CKeyboard extends RelativeLayout {

    public CKbdJniLib jniLib;
    public Context context;
    public CWebStateCallback webCallback;
    public boolean closeOnOutsideTouch;
    public LinearLayout container;
    public CKeyboardView keyboardView;
    public CKeyboardHead keyboardHead;
    public CKeyboardTopLayer topLayer;
    public CStateCallback stateCallback = null;
    public Vibrator vibrator = null;
    public float touchBoundaryY;
    public float touchBoundaryX;
    public FrameLayout headerContainer;
    public WindowManager.LayoutParams windowParams;
    public int keyboardMode = 0;
    public char maskChar = '*';
    public String webId;
    public CEditText editText;
    public String keyboardName;
    public int headHeight;
    public boolean zoomOut = false;
    public float zoomOutScaleX = 2.0f / 3.0f;
    public float zoomOutScaleY = 2.0f / 3.0f;
    public int keyboardHeight;
    public void setZoomOut(float x, float y) {
    }

    public int keyboardWidth;
    public int orientation;
    public View placeholderView;


    public short kbdType;
    public short encryptType;

    /**
     * Constructor
     *
     * @param context  Context
     */
    public CKeyboard(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet
     */
    public CKeyboard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Constructor
     *
     * @param context       Context
     * @param attrs         AttributeSet
     * @param defStyleAttr  int
     */
    public CKeyboard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Constructor
     *
     * @param context       Context
     * @param attrs         AttributeSet
     * @param defStyleAttr  int
     * @param defStyleRes   int
     */
    public CKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * InitViews
     * @param context Context
     */
    public final void initViews(Context context) {
        // The description is spoken by accessibility services and is set before any child view
        // exists.
        this.setContentDescription("当前安全输入键盘");

        // Holds the unwrapped Activity, which is null when the context chain has none. The child
        // views below still get the context that was passed in.
        this.context = getActivity(context);
        container = new LinearLayout(context);
        headerContainer = new FrameLayout(context);
        keyboardView = new CKeyboardView(context);
        keyboardHead = new CKeyboardHead(context);
        topLayer = new CKeyboardTopLayer(context);
        keyboardView.setSecure(true);
        keyboardHead.setSecure(true);
        topLayer.setSecure(true);

        if (this.editText == null) {
            // This needs a context chain that ends in an Activity; otherwise getActivity
            // returns null and this line throws. editText is always null during construction, so
            // the listener is always registered.
            View view = getActivity(this.context).getWindow().getDecorView().findViewById(android.R.id.content);

            // When the system soft input appears over the content view, this keyboard is closed so
            // the two keyboards never show at once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isSoftInputShown(CKeyboard.this, view)) {
                        if (CKeyboard.this.isShown()) {
                            CKeyboard.this.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Clear the plaintext
     */
    public void clear() {
        // clear() and the calls below need onInitialize to have run first; jniLib is null until
        // then.
        this.jniLib.clearPlaintext();
    }

    /**
     * Destroy object
     */
    public void destroy() {
        this.jniLib.destroy();
    }

    /**
     * Keyboard was hidden
     *
     * @return boolean
     */
    public boolean dismiss() {
        boolean result = false;
        // removeViewImmediate throws for a view that is not attached, so removal only happens
        // while the keyboard is shown. It returns true only when it actually closed the window.
        if (this.isShown()) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeViewImmediate(this);
            // The native surface is closed only after the view has left the window, and the
            // callback receives state 0 after that.
            this.jniLib.setSurfaceClose();
            if (stateCallback != null) {
                stateCallback.onStateChanged(0);
            }
            result = true;
        }
        return result;
    }

    /**
     * dispatchKeyEvent
     *
     * @param event  KeyEvent
     * @return       boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // When bound to a CEditText, hiding is left to it and false is returned so the event
            // is not consumed. Without one the keyboard closes itself and consumes BACK.
            if (this.editText != null) {
                this.editText.hideCKeyboard();
                return false;
            } else {
                this.dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Get softkeyboard name
     *
     * @return  String
     */
    public String getCKeyBoardName() {
        // This is the only getter that tolerates a missing jniLib, returning null before
        // onInitialize.
        if (this.jniLib != null) {
            return this.jniLib.kbd_name;
        } else {
            return null;
        }
    }

    /**
     * Get complex degree
     *
     * @return  char
     */
    public char getComplexDegree() {
        return this.jniLib.getComplexDegree();
    }

    /**
     * Get encrypted pincode
     *
     * @return  byte[]
     */
    public byte[] getEncryptedPinCode() {
        return this.jniLib.getEncryptedPinCode();
    }

    /**
     * Get length
     *
     * @return  short
     */
    public short getLength() {
        return this.jniLib.getPlaitextLen();
    }

    /**
     * Get masked char
     *
     * @return   char
     */
    public char getMaskChar() {
        return maskChar;
    }

    /**
     * Get measurement
     *
     * @return  String
     */
    public String getMeasureValue() {
        return this.jniLib.getMeasureValue();
    }

    /**
     * Get cipherValue
     *
     * @param  random        String
     * @return               String
     */
    public String getPinValue(String random) {
        return this.jniLib.getPinCiphertext(random);
    }

    /**
     * Get cipherValue
     *
     * @param  random        String
     * @return               String
     */
    public String getValue(String random) {
        return this.jniLib.getCiphertext(random);
    }

    /**
     * Get the version
     *
     * @return  long
     */
    public long getVersion() {
        return this.jniLib.getVersion();
    }

    /**
     * Get Error Message
     *
     * @return  String
     */
    public String lastError() {
        return this.jniLib.lastError();
    }

    /**
     * Initialize parameter
     *
     * @param editText     CEditText
     * @param attributes   CAttributeSet
     * @param callback     CStateCallback
     * @return             CKbdJniLib
     */
    public CKbdJniLib onInitialize(CEditText editText, CAttributeSet attributes, CStateCallback callback) {
        // Every field of the attribute set is pushed into the native library. The keyboard, head
        // and top layer views are initialized afterwards from the same attributes.
        this.jniLib = new CKbdJniLib(attributes.name);
        this.jniLib.setKbdType(attributes.softkbdType);
        this.jniLib.setKbdStyle(attributes.softkbdStype);
        this.jniLib.setAccepts(attributes.accepts);
        this.jniLib.setMaxLength(attributes.maxLength);
        this.jniLib.setMinLength(attributes.minLength);
        this.jniLib.setKbdRandom(attributes.kbdRandom);
        this.jniLib.setKbdRandomType(attributes.kbdRandomType);
        this.jniLib.setContentType(attributes.contentType);
        this.jniLib.setKbdMode(attributes.softkbdMode);
        this.jniLib.setConfirmStyle(attributes.confirmStyle);
        this.jniLib.setDarkMode(attributes.isDarkMode);
        this.jniLib.switchLogo(attributes.logoIndex);
        this.jniLib.setAccessibility(attributes.accessibility);
        this.encryptType = this.jniLib.getEncryptType();
        this.kbdType = attributes.softkbdType;
        this.zoomOut = attributes.isZoomOut;
        this.zoomOutScaleX = attributes.zoomOutScaleX;
        this.zoomOutScaleY = attributes.zoomOutScaleY;
        // Mode 2 is sent to the library as mode 0 with pop mode off. This overrides the earlier
        // setKbdMode call with the raw value.
        if (attributes.softkbdMode == 2) {
            this.jniLib.setPopMode(false);
            this.jniLib.setKbdMode((short) 0);
        } else {
            this.jniLib.setKbdMode(attributes.softkbdMode);
        }
        this.jniLib.setSwitchMode(attributes.switchMode);
        this.jniLib.setKbdVibrator(attributes.kbdVibrator);
        if (attributes.kbdVibrator) { // Open Vibrator
            // A Vibrator is fetched only when vibration is enabled; a null vibrator means touches
            // never vibrate.
            this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        this.closeOnOutsideTouch = attributes.outsideClose;

        this.editText = editText;
        this.stateCallback = callback;
        this.keyboardName = attributes.name;
        this.keyboardView.onInitialize(this.editText, attributes, this.stateCallback);
        this.keyboardHead.onInitialize(this.editText, attributes, this.stateCallback);
        this.topLayer.onInitialize(attributes);
        // keyboardMode always equals encryptType here, and show() picks the window animation from
        // it.
        this.keyboardMode = this.jniLib.getEncryptType();
        if (this.jniLib.getHeightType() == 1) {
            // SOFT_WIDTH_HEIGHT_SCALE is static, so it is shared by every keyboard and the last
            // onInitialize wins. Any height type outside 1 to 4 falls back to 0.5625.
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6818f;
        } else if(this.jniLib.getHeightType() == 2) {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
        } else if(this.jniLib.getHeightType() == 3) {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
        } else if(this.jniLib.getHeightType() == 4) {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6756f;
        } else {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.5625f;
        }
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        orientation = context.getResources().getConfiguration().orientation;
        // Orientations other than landscape and portrait leave keyboardWidth and keyboardHeight
        // unchanged, which is 0 on the first call.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (zoomOut) {
                keyboardWidth = (int) (display.widthPixels * zoomOutScaleX);
                // Example with zoomOut on a 2340x1080 landscape screen and both scales at 2/3:
                // width 1560, height 1080 * 2/3 / 2 = 360.
                keyboardHeight = (int) (display.heightPixels * zoomOutScaleY / 2);
            } else {
                keyboardWidth = display.widthPixels;
                keyboardHeight = display.heightPixels / 2;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            keyboardWidth = display.widthPixels;
            // The first part is integer math and the division is float. For a width of 1080 at
            // scale 0.5625: 1080 * 4 / 10 = 432, then 432 / 0.5625 = 768.
            keyboardHeight = (int) (keyboardWidth * 4 / 10 / CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE);
        }
        // The header is a quarter of the body height, for example 768 / 4 = 192. The header also
        // sets touchBoundaryY.
        headHeight = keyboardHeight / 4;

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.setLayoutParams(containerParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.container.setLayoutParams(params);
        this.container.setOrientation(LinearLayout.VERTICAL);

        // The container is centered at keyboardWidth, so a narrower zoomed-out keyboard sits in
        // the middle of the full-width window.
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(keyboardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(this.container, viewParams);

        FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight);
        FrameLayout.LayoutParams viewsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.addView(this.headerContainer, headParams);
        this.headerContainer.addView(this.keyboardHead, viewsParams);
        this.topLayer.bringToFront();
        // topLayer is added after keyboardHead in the same FrameLayout, so it draws and receives
        // touches above the head.
        this.headerContainer.addView(this.topLayer, viewsParams);
        this.topLayer.bringToFront();

        // The body gets keyboardHeight and the header gets headHeight, so the total height is
        // keyboardHeight + headHeight.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
        this.container.addView(this.keyboardView, bodyParams);

        return jniLib;
    }   // End onInitialize

    /**
     * Initialize parameter
     *
     * @param attributes  CAttributeSet
     * @param callback    CStateCallback
     * @return            CKbdJniLib
     */
    public CKbdJniLib onInitialize(CAttributeSet attributes, CStateCallback callback) {
       return this.onInitialize(null, attributes, callback);
    }

    /**
     * Initialize parameter
     *
     * @param editText     CEditText
     * @param attributes   CAttributeSet
     * @return             CKbdJniLib
     */
    public CKbdJniLib onInitialize(CEditText editText, CAttributeSet attributes) {
        return this.onInitialize(editText, attributes, null);
    }

    /**
     * Initialize parameter
     *
     * @param attributes   CAttributeSet
     * @return             CKbdJniLib
     */
    public CKbdJniLib onInitialize(CAttributeSet attributes) {
        return this.onInitialize(null, attributes, null);
    }

    /**
     * Intercept touch event.
     *
     * @param e  MotionEvent
     * @return  boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The boundaries are computed lazily on the first touch and only while both are
        // non-positive. touchBoundaryY is headHeight, so it is 0 if onInitialize has not run.
        if (!(this.touchBoundaryY > 0) && !(this.touchBoundaryX > 0)) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics display = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(display);
            // The right 15% of the width is a separate hit zone; for example a width of 1080 gives
            // a boundary of 918.
            this.touchBoundaryX = display.widthPixels * 8.5f / 10;
            this.touchBoundaryY = headHeight;
        }

        /*
         *  A touch outside the keyboard window closes it when enabled.
         */
        if (e.getAction() == MotionEvent.ACTION_OUTSIDE && this.closeOnOutsideTouch) {
            if (this.webCallback != null) {
                // runOnUiThread runs the Runnable at once when already on the UI thread, so the
                // plaintext length is reported before dismiss() runs.
                ActivityUtils.getCurrentActivity(this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webCallback.state(webId, keyboardName, "dismiss", CKeyboard.this.jniLib.getPlaitextLen());
                    }
                });
                this.dismiss();
            } else if (this.stateCallback != null) {
                this.dismiss();
            } else  {
                dismiss();
            }
        }

        // Touches below the header belong to the keyboard body and get normal handling.
        if (e.getY() > touchBoundaryY) {
            return super.onTouchEvent(e);
        }

        // Inside the header, only encryptType 120, or 70 with kbdType 2, keeps the right-hand
        // zone. Every other header touch goes to the activity.
        if (encryptType == 120 || encryptType == 70) {
            if (encryptType != 70 || kbdType == 2) {
                // The top third of the header passes through to the activity, for example 64 px
                // when headHeight is 192.
                if (e.getY() < touchBoundaryY / 3) {
                    return dispatchTouchToActivity(e);
                }
                if (e.getX() < touchBoundaryX) {
                    return super.onTouchEvent(e);
                }
            } else {
                return dispatchTouchToActivity(e);
            }
        } else {
            return dispatchTouchToActivity(e);
        }

        // Only the right-hand header zone reaches here. ACTION_DOWN vibrates for 40 ms and is
        // consumed. Every other action, moves included, finishes the input.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.vibrator != null) {
                vibrator.vibrate(40);
            }
            return true;
        } else {
            if (this.editText != null) {
                if (this.stateCallback != null) {
                    // A state callback can veto finishing by returning false from onFinish.
                    if (stateCallback.onFinish()) {
                        this.editText.onFinishInput();
                    }
                } else {
                    this.editText.onFinishInput();
                }
            } else {
                if (this.stateCallback != null) {
                    if (stateCallback.onFinish()) {
                        this.dismiss();
                    }
                } else  {
                    this.dismiss();
                }
            }
        }
        return true;
    }

    /**
     * Set master public key for registering
     *
     * @param modulus      String
     * @return             boolean
     */
    public boolean publicKeyAppModulus(String modulus) {
        return this.jniLib.publicKeyAppModulus(modulus);
    }

    /**
     * Set master public key for registering
     *
     * @param der          String
     * @return             boolean
     */
    public boolean publicKeyAppDER(String der) {
        return this.jniLib.publicKeyAppDER(der);
    }

    /**
     * Set master public key for registering
     *
     * @param modulus      String
     * @return             boolean
     */
    public boolean publicKeyAppBlob(String modulus) {
        return this.jniLib.publicKeyAppBlob(modulus);
    }

    /**
     * Set public key
     *
     * @param modulus        String
     * @return               boolean
     */
    public boolean publicKeyModulus(String modulus) {
        return this.jniLib.publicKeyModulus(modulus);
    }

    /**
     * Set public key
     *
     * @param der            String
     * @return               boolean
     */
    public boolean publicKeyDER(String der) {
        return this.jniLib.publicKeyDER(der);
    }

    /**
     * Set public key
     *
     * @param blob           String
     * @return               boolean
     */
    public boolean publicKeyBlob(String blob) {
        return this.jniLib.publicKeyBlob(blob);
    }

    /**
     * Set public key
     *
     * @param AB                String
     * @param GXPBCompressAsn1  String
     * @return                  boolean
     */
    public boolean publicKeyECC(String AB, String GXPBCompressAsn1) {
        return this.jniLib.publicKeyECC(AB, GXPBCompressAsn1);
    }

    /**
     * Set the filter
     *
     * @param dictionaries  String
     */
    public void setAccepts(String dictionaries) {
        this.jniLib.setAccepts(dictionaries);
    }

    /**
     * Enable accessibility support
     *
     * @param active  boolean
     */
    public void setAccessibility(boolean active) {
        this.jniLib.setAccessibility(active);
    }

    /**
     * Specify encryption algorithm
     *
     * @param code  String
     */
    public void setAlgorithmCode(String code) {
        this.jniLib.setAlgorithmCode(code);
    }

    /**
     * Set BEEB encrypted style
     *
     * @param authenticType       short
     * @param authenticStructure  short
     * @return                    boolean
     */
    public boolean setBEEBStyle(short authenticType, short authenticStructure) {
        return this.jniLib.setBEEBStyle(authenticType, authenticStructure);
    }

    /**
     * Set WebViewCallback
     *
     * @param webCallback   CWebStateCallback
     * @param id            String
     */
    public void setCWebCallback(CWebStateCallback webCallback, String id){
        this.keyboardView.setCWebStateCallback(this, webCallback, id);
        this.keyboardHead.setCWebStateCallback(this, webCallback, id);
        this.webCallback = webCallback;
        this.webId = id;
    }

    /**
     * Set calculation factor
     *
     * @param factor  String
     */
    public void setCalcFactor(String factor) {
        this.jniLib.setCalcFactor(factor);
    }

    /**
     * Set challenge code
     *
     * @param code  byte[]
     */
    public void setChallengeCode(byte[] code) {
        this.jniLib.setChallengeCode(code);
    }

    /**
     * set confirmStype
     *
     * @param confirmStype  short
     */
    public void setConfirmStyle(short confirmStype){
        this.jniLib.setConfirmStyle(confirmStype);
    }

    /**
     * Set the content type
     *
     * @param contentType  int
     */
    public void setContentType(int contentType) {
        this.jniLib.setContentType(contentType);
    }

    /**
     * Set current softkeyboard darkMode
     *
     * @param isDarkMode  boolean
     */
    public void setDarkMode(boolean isDarkMode){
        this.jniLib.setDarkMode(isDarkMode);
    }

    /**
     * Set filter dictionary path
     *
     * @param path  String
     */
    public void setDictionaryFilter(String path) {
        this.jniLib.setDictionaryFilter(path);
    }

    /**
     * Set finish mode
     *
     * @param finishMode  short
     */
    public void setFinishMode(short finishMode) {
        this.jniLib.setFinishMode(finishMode);
    }

    /**
     * hashAlgorithm
     *
     * @param hashAlgorithm String
     * @return              boolean
     */
    public boolean setHashAlgorithm(String hashAlgorithm) {
        return this.jniLib.setHashAlgorithm(hashAlgorithm);
    }

    /**
     * Set hash random
     *
     * @param hashRandom  String
     */
    public void setHashRandom(String hashRandom) {
        this.jniLib.setHashRandom(hashRandom);
    }

    /**
     * Set full disorder for softkeyboard
     *
     * @param isDisturb  boolean
     */
    public void setKbdRandom(boolean isDisturb) {
        this.jniLib.setKbdRandom(isDisturb);
    }

    /**
     * Set mask char, default is *
     *
     * @param maskChar   char
     */
    public void setMaskChar(char maskChar) {
        this.maskChar = maskChar;
    }

    /**
     * Set max length
     *
     * @param maxLength  short
     */
    public void setMaxLength(short maxLength) {
        this.jniLib.setMaxLength(maxLength);
    }

    /**
     * Set min length
     *
     * @param minLength  short
     */
    public void setMinLength(short minLength) {
        this.jniLib.setMinLength(minLength);
    }

    /**
     * Set input mode
     *
     * @param mode  short
     */
    public void setMode(short mode) {
        this.jniLib.setMode(mode);
    }

    /**
     * Set soft keyboard mode
     *
     * @param mode  short
     */
    public void setSoftkbdMode(short mode) {
        this.jniLib.setKbdMode(mode);
    }

    /**
     * Set soft keyboard style
     *
     * @param style  short
     */
    public void setSoftkbdStype(short style) {
        this.jniLib.setKbdStyle(style);
    }

    /**
     * Set soft keyboard type
     *
     * @param type  short
     */
    public void setSoftkbdType(short type) {
        this.jniLib.setKbdType(type);

        // Type 1 also turns pop mode on. Other types leave pop mode as it was.
        if (type == 1) {
            this.jniLib.setPopMode(true);
        }
    }

    /**
     * Switch keyboard Mode
     *
     * @param switchMode  short
     */
    public void setSwitchMode(short switchMode){
        this.jniLib.setSwitchMode(switchMode);
    }

    /**
     * Set vibrator
     *
     * @param isVibrator  boolean
     */
    public void setVibrator(boolean isVibrator) {
        this.jniLib.setKbdVibrator(isVibrator);
        if (isVibrator) {
            // The Vibrator is looked up again each time; disabling vibration drops it, which turns
            // off vibration in onTouchEvent.
            this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            this.vibrator = null;
        }
    }

    /**
     * Show a view
     *
     * @param callback  CWebStateCallback
     */
    public void show(CWebStateCallback callback) {
        // Registration happens before show() so the views hold the web callback when the window
        // appears.
        this.keyboardView.registerCKeyBoardName(this, callback);
        this.keyboardHead.registerCKeyBoardName(this, callback);
        this.webCallback = callback;
        this.show();
    }

    /**
     * Switch keyboard logo
     *
     * @param logoIndex  short
     */
    public void switchLogo(short logoIndex){
        this.jniLib.switchLogo(logoIndex);
    }

    /**
     * Whether verify plaintext by dictionary.
     *
     * @return  short
     */
    public short verify() {
        return this.jniLib.verify();
    }

    /**
     * Set filter dictionary path
     *
     * @param path         String
     * @param verifyMode   int
     */
    public void setDictionaryFilter(String path, int verifyMode) {
        this.jniLib.setDictionaryFilter(path, verifyMode);
    }


    /**
     * Show soft keyboard.
     */
    public void show() {
        // A keyboard that is already shown is left untouched, which avoids adding the same view to
        // the WindowManager twice.
        if (!this.isShown()) {
            // Vibration follows the engine's setting for this name, which another keyboard of the name
            // (the plugin's CKeyBoard) may have set.
            this.vibrator = this.jniLib.getKbdVibrator() ? (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE) : null;
            orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape forces type 0 with pop mode off in the native library. This persists
                // after rotating back.
                this.jniLib.setKbdType((short) 0);
                this.jniLib.setPopMode(false);
            }
            if (AccessibilityUtils.isAccessibilityEnabled(context) && SysUtils.isXIAOMI()) {
                // The placeholder is created once and spans the body plus the header at the top of
                // this layout.
                if (placeholderView == null) {
                    placeholderView = new View(context);
                    placeholderView.bringToFront();
                    RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(keyboardWidth, keyboardHeight + headHeight);
                    viewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    viewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    this.addView(placeholderView, viewParams);
                }
            }
            // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
            // NOT_FOCUSABLE keeps input focus in the activity window. WATCH_OUTSIDE_TOUCH, when
            // set, gives this window an ACTION_OUTSIDE for them.
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                                          WindowManager.LayoutParams.WRAP_CONTENT,
                                                          WindowManager.LayoutParams.TYPE_APPLICATION,
                                                          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                                                          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                                          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                                          (this.closeOnOutsideTouch ? WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH : 0),
                                                          PixelFormat.RGBA_8888);
            windowParams.gravity = Gravity.BOTTOM;

            if (this.keyboardMode == 2 || this.keyboardMode == 110) {
                windowParams.windowAnimations = R.style.KeyboardAnimActivity;
            } else {
                windowParams.windowAnimations = R.style.KeyboardAnimInputMethod;
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            wm.addView(this, windowParams);

            if (this.webCallback != null) {
                // The reported height is 1.2 times the body, for example 768 * 1.2 = 921.
                this.webCallback.state(this.webId, this.keyboardName, "show", (int)(keyboardHeight * 1.2f));
                this.webCallback.state(this.webId, this.keyboardName, "update", this.jniLib.getPlaitextLen());
            }
            if (this.stateCallback != null) {
                this.stateCallback.onStateChanged(1);
            }

            // Focus is requested only after the view is attached to the window.
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.requestFocus();
        }

    }

    /**
     * Is there any soft Inputs?
     *
     * @param keyboard  CKeyboard
     * @param flagView  View
     * @return          boolean
     */
    public static boolean isSoftInputShown(CKeyboard keyboard, View flagView) {
        Rect r = new Rect();
        // Visible area of the window.
        flagView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = flagView.getResources().getDisplayMetrics();
        // Soft input counts as shown when more than 100 dp of the root view is hidden below the
        // visible frame, for example more than 275 px at density 2.75.
        return flagView.getRootView().getBottom() - r.bottom > dm.density * 100;

    }

    /**
     * Dispatch touch event to the activity.
     *
     * @param e          MotionEvent
     * @return           boolean
     */
    public final boolean dispatchTouchToActivity(MotionEvent e) {
        int[] location = new int[2];
        // The offset turns view-local coordinates into screen coordinates for the activity. The
        // event passed in is modified in place.
        this.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        e.offsetLocation(x, y);
        return getActivity(this.context).dispatchTouchEvent(e);
    }

    /**
     * Get current activity
     *
     * @param cont  Context
     * @return      Activity
     */
    public final Activity getActivity(Context cont) {
        // Walks the ContextWrapper chain down to an Activity. It returns null for an application
        // context or any chain without an Activity.
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) cont).getBaseContext());
        } else {
            return null;
        }
    }

}
