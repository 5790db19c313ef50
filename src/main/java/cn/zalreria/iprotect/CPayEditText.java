package cn.zalreria.iprotect;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalreria.iprotect.callback.CStateCallback;

/**
 * A PIN entry that hides the typed characters and shows one circle per entered character instead.
 * The row of circles is drawn over a CEditText backed by the secure keyboard.
 */
public class CPayEditText extends RelativeLayout {

    public CircleView[] cells;
    public LinearLayout cellRow;
    public CEditText editText;
    public int pinLength = 6;
    public Context context;

    /**
     * Init pin.
     *
     * @param attrSet         CAttributeSet
     * @param callback        CStateCallback
     * @param bgResId         int
     * @param circleNum       int
     * @param circleColor     int
     * @param circlePadding   int
     * @param partitionLen    float
     * @param partitionColor  int
     * @return                boolean
     */
    public boolean initialize(CAttributeSet attrSet, CStateCallback callback, int bgResId, int circleNum, int circleColor, int circlePadding, float partitionLen, int partitionColor) {
        // The caller's attribute set is changed in place so the maximum length matches the number
        // of circles.
        if (attrSet.maxLength != circleNum) {
            attrSet.maxLength = (short)circleNum;
        }

        pinLength = circleNum;
        // Every other method relies on editText, so initialize must run first.
        editText = new CEditText(context);
        editText.setPayCursorVisiable(false);
        editText.initialize(attrSet, callback);
        editText.setMaxLength((short)pinLength);
        editText.setBackgroundResource(bgResId);
        // A text size of 0 keeps the field's own characters from showing; the circles are the only
        // visible progress.
        editText.setTextSize(0);
        editText.addTextChangedListener(new EditTextWatcher(this, null));
        RelativeLayout.LayoutParams editTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editTextLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
        this.addView(editText, editTextLayoutParams);

        this.pinLength = circleNum;
        cellRow = new LinearLayout(context);
        cellRow.setBackgroundResource(bgResId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cellRow.setLayoutParams(layoutParams);
        cellRow.setOrientation(LinearLayout.HORIZONTAL);
        // cellRow is added after editText, so it is drawn on top of it.
        this.addView(cellRow);

        cells = new CircleView[pinLength];
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParams.weight = 1;
        frameParams.gravity = Gravity.CENTER;

        // Partitions get a fixed width in px, and the circles share the remaining width equally
        // through weight 1. For 6 circles there are 5 partitions.
        LinearLayout.LayoutParams partitionParams = new LinearLayout.LayoutParams(dip2px(context, partitionLen), ViewGroup.LayoutParams.MATCH_PARENT);

        // circlePadding is taken as the circle radius in dp.
        int radius = dip2px(context, circlePadding);
        for (int i = 0; i < cells.length; ++i) {
            LinearLayout cellContainer = new LinearLayout(context);
            cellContainer.setLayoutParams(layoutParams);

            CircleView cell = new CircleView(context);
            cell.radius = radius;
            cell.color = circleColor;
            // Circles start hidden and are shown for characters already entered.
            cell.setVisibility(View.INVISIBLE);
            cells[i] = cell;
            cellRow.addView(cell, frameParams);
            if (i < cells.length - 1) {
                View partitionView = new View(context);
                partitionView.setBackgroundColor(partitionColor);
                cellRow.addView(partitionView, partitionParams);
            }
        }
        // Init cell number.
        int length = editText.getLength();
        // This assumes the existing length is at most circleNum; a longer length would index past
        // the array.
        for (int i = 0; i < length; ++i) {
            cells[i].setVisibility(View.VISIBLE);
        }

        return true;
    }

    // Shows one cell per entered character.
    public void initDatas(Editable editValues) {
        // Empty input hides every circle.
        if (editValues.length() == 0) {
            for (int i = 0; i < pinLength; ++i) {
                cells[i].setVisibility(View.INVISIBLE);
            }
            return;
        }

        int len = editValues.length();
        // Circles 0 to len-1 are shown and the rest hidden. A length above pinLength shows all of
        // them without error.
        for (int i = 0; i < pinLength; ++i) {
            if (i < len) {
                cells[i].setVisibility(VISIBLE);
            } else {
                cells[i].setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Destroy object.
     */
    public void destroy() {
        this.editText.destroy();
    }

    /**
     * Clear the plaintext.
     */
    public void clear() {
        this.editText.clear();
    }

    /**
     * Hide soft keyboard.
     */
    public void hideCKeyboardView() {
        this.editText.hideCKeyboard();
    }

    /**
     * Show soft keyboard.
     */
    public void showCKeyboardView() {
        this.editText.showCKeyboard();
    }

    /**
     * Get complex degree.
     *
     * @return   char
     */
    public char getComplexDegree() {
        return this.editText.getComplexDegree();
    }

    /**
     * Get encrypt pin.
     *
     * @return  byte[]
     */
    public byte[] getEncryptedPinCode() {
        return this.editText.getEncryptedPinCode();
    }

    /**
     * Get length.
     *
     * @return      short
     */
    public short getLength() {
        return this.editText.getLength();
    }

    /**
     * Get measutement.
     *
     * @return      String
     */
    public String getMeasureValue() {
        return this.editText.getMeasureValue();
    }

    /**
     * Get ciphertext key.
     *
     * @param enImk         String
     * @return              String
     * @throws Exception    Exception
     */
    public String getPinValue(String enImk) throws Exception {
        return this.editText.getPinValue(enImk);
    }

    /**
     * Get ciphertext.
     *
     * @param enImk         String
     * @return              String
     * @throws Exception    Exception
     */
    public String getValue(String enImk) throws Exception {
        return this.editText.getValue(enImk);
    }

    /**
     * Gets the library version.
     *
     * @return  long
     */
    public long getVersion() {
        return this.editText.getVersion();
    }

    /**
     * Get error message.
     *
     * @return  String
     */
    public String lastError() {
        return this.editText.lastError();
    }

    /**
     * Setup master public key for registering.
     *
     * @param modulus  String
     * @return         boolean
     */
    public boolean publicKeyAppModulus(String modulus) {
        return this.editText.publicKeyAppModulus(modulus);
    }

    /**
     * Setup master public key for registering.
     *
     * @param der   String
     * @return      boolean
     */
    public boolean publicKeyAppDER(String der) {
        return this.editText.publicKeyAppDER(der);
    }

    /**
     * Setup master public key for registering.
     *
     * @param der   String
     * @return      boolean
     */
    public boolean publicKeyAppBlob(String der) {
        return this.editText.publicKeyAppBlob(der);
    }

    /**
     * Setup send public key.
     *
     * @param modulus   String
     * @return          boolean
     */
    public boolean publicKeyModulus(String modulus) {
        return this.editText.publicKeyModulus(modulus);
    }

    /**
     * Setup send public key.
     *
     * @param der       String
     * @return          boolean
     */
    public boolean publicKeyDER(String der) {
        return this.editText.publicKeyDER(der);
    }

    /**
     * Setup send public key.
     *
     * @param blob      String
     * @return          boolean
     */
    public boolean publicKeyBlob(String blob) {
        return this.editText.publicKeyBlob(blob);
    }

    /**
     * Setup send public key.
     *
     * @param AB                    String
     * @param GXPBCompressAsn1      String
     * @return                      boolean
     */
    public boolean publicKeyECC(String AB, String GXPBCompressAsn1) {
        return this.editText.publicKeyECC(AB, GXPBCompressAsn1);
    }

    /**
     * Setup input filter.
     *
     * @param accepts   String
     */
    public void setAccepts(String accepts) {
        this.editText.setAccepts(accepts);
    }

    /**
     * Setup alogrithm code.
     *
     * @param algorithmCode  String
     */
    public void setAlgorithmCode(String algorithmCode) {
        this.editText.setAlgorithmCode(algorithmCode);
    }

    /**
     * Setup calcfactor.
     *
     * @param factor  String
     */
    public void setCalcFactor(String factor) {
        this.editText.setCalcFactor(factor);
    }

    /**
     * Setup challenge code.
     *
     * @param code  byte[]
     */
    public void setChallengeCode(byte[] code) {
        this.editText.setChallengeCode(code);
    }

    /**
     * Sets the content type.
     *
     * @param contentType   short
     */
    public void setContentType(short contentType) {
        this.editText.setContentType(contentType);
    }

    /**
     * Setup verify dictionary path.
     *
     * @param path  String
     */
    public void setDictionaryFilter(String path) {
        this.editText.setDictionaryFilter(path);
    }

    /**
     * Setup pay finish mode.
     *
     * @param finishMode  short
     */
    public void setFinishMode(short finishMode) {
        this.editText.setFinishMode(finishMode);
    }

    /**
     * Setup hash random.
     *
     * @param hashRandom  String
     */
    public void setHashRandom(String hashRandom) {
        this.editText.setHashRandom(hashRandom);
    }

    /**
     * Setup max length.
     *
     * @param maxLength    short
     */
    public void setMaxLength(short maxLength) {
        this.editText.setMaxLength(maxLength);
    }

    /**
     * Setup min length.
     *
     * @param minLength    short
     */
    public void setMinLength(short minLength) {
        this.editText.setMinLength(minLength);
    }

    /**
     * Setup input mode.
     *
     * @param mode         short
     */
    public void setMode(short mode) {
        this.editText.setMode(mode);
    }

    /**
     * Sets the soft keyboard mode.
     *
     * @param mode  short
     */
    public void setSoftkbdMode(short mode) {
        this.editText.setSoftkbdMode(mode);
    }

    /**
     * Sets the soft keyboard style.
     *
     * @param style  short
     */
    public void setSoftkbdStype(short style) {
        this.editText.setSoftkbdStype(style);
    }

    /**
     * Sets the soft keyboard type.
     *
     * @param type  short
     */
    public void setSoftkbdType(short type) {
        this.editText.setSoftkbdType(type);
    }

    /**
     * Verify plaintext.
     *
     * @return  short
     */
    public short verify() {
        return this.editText.verify();
    }

    /**
     * Constructor
     *
     * @param context  Context
     */
    public CPayEditText(Context context) {
        super(context);
        // The stored context is used to build the child views in initialize.
        this.context = context;
    }

    /**
     * Constructor
     *
     * @param context   Context
     * @param attrs     AttributeSet
     */
    public CPayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Constructor
     *
     * @param context       Context
     * @param attrs         AttributeSet
     * @param defStyleAttr  int
     */
    public CPayEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Constructor
     *
     * @param context       Context
     * @param attrs         AttributeSet
     * @param defStyleAttr  int
     * @param defStyleRes   int
     */
    public CPayEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Convert dp to px
     *
     * @param  context   Context
     * @param  dpValue   float
     * @return           int
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, for example 10 dp at density 3.0 gives 30.5,
        // which truncates to 30.
        return (int) (dpValue * scale + 0.5f);
    }


}
