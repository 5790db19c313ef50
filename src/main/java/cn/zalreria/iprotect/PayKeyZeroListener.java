/*
 * Click listener for the pay view's 0 key. It passes code 0 to onKeyClick, together with the
 * plaintext length read from the native library at click time.
 */
package cn.zalreria.iprotect;

import android.view.View;

import cn.zalreria.iprotect.pay.CPayView;

public class PayKeyZeroListener implements View.OnClickListener {
    public final CPayView payView;

    public PayKeyZeroListener(CPayView payView) {
        super();
        this.payView = payView;
    }

    @Override
    public void onClick(View v) {
        payView.onKeyClick(0, payView.jniLib.getPlaitextLen());

    }
}
