package cn.zalreria.iprotect.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zalreria.iprotect.CAttributeSet;
import cn.zalreria.iprotect.CKeyboard;
import cn.zalreria.iprotect.DelayedMessageTask;
import cn.zalreria.iprotect.callback.CStateCallback;

/**
 * Screen that shows the secure keyboard of the name in the extra "name" and closes with it. The
 * keyboard window needs this activity's window, so showing is retried (message 10001, sent by
 * DelayedMessageTask) until the window is there.
 */
public class CKbdActivity extends Activity {

    public CKeyboard keyboard;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001 && keyboard != null && !keyboard.isShown()
                    && getWindow().getDecorView().getWindowToken() != null) {
                keyboard.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CAttributeSet attributes = new CAttributeSet();
        if (getIntent().getStringExtra("name") != null) {
            attributes.name = getIntent().getStringExtra("name");
        }
        keyboard = new CKeyboard(this);
        keyboard.onInitialize(attributes, new CStateCallback() {
            @Override
            public void onStateChanged(int state) {
                if (state == 0) {
                    finish();
                }
            }

            @Override
            public boolean onFinish() {
                return true;
            }
        });
        new Thread(new DelayedMessageTask(this)).start();
    }

    @Override
    protected void onDestroy() {
        keyboard.dismiss();
        super.onDestroy();
    }
}
