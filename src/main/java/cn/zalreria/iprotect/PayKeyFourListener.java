/*
 * Click listener for the pay view's 4 key. It passes code 4 to onKeyClick, together with the
 * plaintext length read from the native library at click time.
 */
package cn.zalreria.iprotect;

import android.view.View;

import cn.zalreria.iprotect.pay.CPayView;

public class PayKeyFourListener implements View.OnClickListener {
    public final CPayView payView;

    public PayKeyFourListener(CPayView payView) {
        super();
        this.payView = payView;
    }

    @Override
    public void onClick(View v) {
        payView.onKeyClick(4, payView.jniLib.getPlaitextLen());

    }
}
