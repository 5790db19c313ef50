/*
 * Holds the attributes of a secure keyboard and its field as public mutable fields with defaults.
 * A copy constructor copies every instance field one by one, but leaves the static scale fields
 * shared.
 */
package cn.zalreria.iprotect.plugin;

import android.graphics.Color;

/**
 * Attributes of a secure keyboard and its field; plain values, copied by CAttributeSet.
 */
public class CEditTextAttrSet {

    /** Width to height scale of the keyboard body in portrait, set from the engine's height type. */
    public static float SOFT_WIDTH_HEIGHT_SCALE = 0.5625f;
    /** Keyboard height in tenths of the screen height. */
    public static final float SOFT_KBD_HEIGHT_SCALE = 4.0f;

    public String name = "CC-iProtect plugin";
    public short softkbdType = 0;
    public short softkbdStype = 0;
    public short softkbdMode = 0;
    /**
     * Sixteen matches the max length an engine state starts with.
     */
    public short maxLength = 16;
    public short minLength = 0;
    public short contentType = 0;
    public short confirmStyle = 0;
    public short logoIndex = 0;
    public short switchMode = 0;
    public short finishMode = 0;
    public short kbdRandomType = 0;
    public String accepts = null;
    public boolean kbdRandom = false;
    public boolean isDarkMode = false;
    public boolean accessibility = false;
    public boolean isZoomOut = false;
    public boolean kbdVibrator = false;
    public boolean outsideClose = false;
    public boolean clearWhenOpenKbd = false;
    /**
     * Both axes shrink to two thirds by default.
     */
    public float zoomOutScaleX = 2.0f / 3.0f;
    public float zoomOutScaleY = 2.0f / 3.0f;
    public char maskChar = '*';
    public int textColor = Color.BLACK;

    /**
     * Leaves every field at its declared default.
     */
    public CEditTextAttrSet() {
    }

    /**
     * Each of the 24 instance fields is assigned here, so a new field needs its own line or copies
     * keep its default. The Strings are shared references, not duplicated.
     */
    public CEditTextAttrSet(CEditTextAttrSet s) {
        name = s.name;
        softkbdType = s.softkbdType;
        softkbdStype = s.softkbdStype;
        softkbdMode = s.softkbdMode;
        maxLength = s.maxLength;
        minLength = s.minLength;
        contentType = s.contentType;
        confirmStyle = s.confirmStyle;
        logoIndex = s.logoIndex;
        switchMode = s.switchMode;
        finishMode = s.finishMode;
        kbdRandomType = s.kbdRandomType;
        accepts = s.accepts;
        kbdRandom = s.kbdRandom;
        isDarkMode = s.isDarkMode;
        accessibility = s.accessibility;
        isZoomOut = s.isZoomOut;
        kbdVibrator = s.kbdVibrator;
        outsideClose = s.outsideClose;
        clearWhenOpenKbd = s.clearWhenOpenKbd;
        zoomOutScaleX = s.zoomOutScaleX;
        zoomOutScaleY = s.zoomOutScaleY;
        maskChar = s.maskChar;
        textColor = s.textColor;
    }
}
