/*
 * Forwards FingerprintManagerCompat's authentication callbacks to a Handler, so the popup handles
 * them on that handler's thread. Each callback sends exactly one message, and the sensor's text
 * strings are not forwarded.
 */
package com.dalnovex.ehome.fingerprint;

import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Hands the sensor's answers to FingerTouchPopupWindow's handler as its MSG_AUTH_* messages; error
 * and help codes go in arg1.
 */
public class MyAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    private Handler handler;

    /**
     * The handler must not be null, since every callback dereferences it.
     */
    public MyAuthCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        handler.obtainMessage(FingerTouchPopupWindow.MSG_AUTH_ERROR, errMsgId, 0).sendToTarget();
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected finger carries no code; the framework keeps listening after this callback.
        handler.obtainMessage(FingerTouchPopupWindow.MSG_AUTH_FAILED).sendToTarget();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        handler.obtainMessage(FingerTouchPopupWindow.MSG_AUTH_HELP, helpMsgId, 0).sendToTarget();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        handler.obtainMessage(FingerTouchPopupWindow.MSG_AUTH_SUCCESS).sendToTarget();
    }
}
