/*
 * Click listener for the pay view's 1 key. It passes code 1 to onKeyClick, together with the
 * plaintext length read from the native library at click time.
 */
package cn.zalreria.iprotect;

import android.view.View;

import cn.zalreria.iprotect.pay.CPayView;

public class PayKeyOneListener implements View.OnClickListener {
    public final CPayView payView;

    public PayKeyOneListener(CPayView payView) {
        super();
        this.payView = payView;
    }

    @Override
    public void onClick(View v) {
        payView.onKeyClick(1, payView.jniLib.getPlaitextLen());

    }
}
