/*
 * Click listener that sets result code 110 on the pay keyboard activity and then finishes it; the
 * result is set first so the caller receives it.
 */
package cn.zalreria.iprotect;

import android.view.View;

import cn.zalreria.iprotect.plugin.CKbdForPayActivity;

public class ResultClickListener implements View.OnClickListener {

    public final CKbdForPayActivity activity;

    public ResultClickListener(CKbdForPayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(110);

        activity.finish();

    }

}
