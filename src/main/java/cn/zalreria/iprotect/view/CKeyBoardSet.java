package cn.zalreria.iprotect.view;

import android.app.Activity;
import android.os.Looper;

import cn.zalreria.iprotect.CAttributeSet;
import cn.zalreria.iprotect.CKeyboard;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.service.CKeyBoardFinishCallBack;
import cn.zalreria.iprotect.service.CKeyBoardUpdateCallBack;

/**
 * The on-screen keyboard of a CCiProtect slot. Made from the same attributes (and so the same
 * name) as the slot's CKeyBoard, it types into the engine state that CKeyBoard reads. It may be
 * shown and dismissed from the plugin's thread; the window work runs on the UI thread.
 */
public class CKeyBoardSet extends CKeyboard {

    public final Activity activity;
    public CKeyBoardUpdateCallBack updateCallBack;
    public CKeyBoardFinishCallBack finishCallBack;

    public CKeyBoardSet(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void onInitialize(CEditTextAttrSet attrs) {
        onInitialize(new CAttributeSet(attrs), new CStateCallback() {
            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public boolean onFinish() {
                return finishCallBack == null || finishCallBack.onFinish();
            }
        });
    }

    /** Shows the keyboard; each change reports to update, done or an outside touch to finish. */
    public void showCKeyBoardSet(CKeyBoardUpdateCallBack update, CKeyBoardFinishCallBack finish) {
        this.updateCallBack = update;
        this.finishCallBack = finish;
        final CWebStateCallback callback = new CWebStateCallback() {
            @Override
            public void state(String function, String name, String content, int value) {
                if ("update".equals(content) && updateCallBack != null) {
                    updateCallBack.onUpdate(name, value, getComplexDegree());
                } else if ("dismiss".equals(content) && finishCallBack != null) {
                    finishCallBack.onFinish();
                }
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(callback);
            }
        });
    }

    @Override
    public boolean dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return super.dismiss();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CKeyBoardSet.super.dismiss();
            }
        });
        return isShown();
    }

    public boolean isShowing() {
        return isShown();
    }
}
