package cn.zalreria.iprotect.plugin;

import android.app.Activity;

import cn.zalreria.iprotect.CAttributeSet;
import cn.zalreria.iprotect.CKeyboard;
import cn.zalreria.iprotect.callback.CWebStateCallback;

/**
 * A named secure keyboard of the CCiProtect plugin: CKeyboard under the plugin's older names. Its
 * engine state is the one of its name, so the CKeyBoardSet made with the same attributes types
 * into it.
 */
public class CKeyBoard extends CKeyboard {

    public final String id;
    public CKeyBoardStateInterface stateInterface;

    public CKeyBoard(Activity activity, String id) {
        super(activity);
        this.id = id;
    }

    /** Names the attributes after this keyboard (the CKeyBoardSet made from them shares its state). */
    public void initCSoftKeyBoard(CEditTextAttrSet attrs) {
        attrs.name = id;
        onInitialize(new CAttributeSet(attrs));
        setCWebCallback(new CWebStateCallback() {
            @Override
            public void state(String function, String name, String content, int value) {
                if (stateInterface != null) {
                    String info = "show".equals(content) ? "OpenInfo" : "update".equals(content) ? "UpdateInfo" : "CloseInfo";
                    stateInterface.receive(id, name, info, value);
                }
            }
        }, id);
    }

    public void setStateInterface(CKeyBoardStateInterface stateInterface) {
        this.stateInterface = stateInterface;
    }

    public void setSoftkbdStyle(short style) {
        setSoftkbdStype(style);
    }

    /** The key font size: the keys are sized to fit, as CWebBridge.setKeyboardView does nothing either. */
    public void setSoftkbdView(short view) {
    }

    public void setSoftkbdRandom(boolean random) {
        setKbdRandom(random);
    }
}
