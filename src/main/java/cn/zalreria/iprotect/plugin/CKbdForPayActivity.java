package cn.zalreria.iprotect.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalreria.iprotect.CancelClickListener;
import cn.zalreria.iprotect.R;
import cn.zalreria.iprotect.ResultClickListener;
import cn.zalreria.iprotect.pay.CPayView;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Pay screen started by CCiProtect.showPayKeyboard: shows the payee and amount of the extra
 * "payInfo" and takes the PIN into the pay keyboard's engine state, which the plugin's
 * getPayValue reads. Result 3 is cancel, 110 confirm.
 */
public class CKbdForPayActivity extends Activity {

    /** The plugin's pay keyboard. */
    public static final String KBD_NAME = "KeyboardID5";

    public CPayView payView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject payInfo;
        JSONObject kbdParam;
        try {
            payInfo = new JSONObject(getIntent().getStringExtra("payInfo"));
            kbdParam = new JSONObject(getIntent().getStringExtra("kbdParam"));
        } catch (Exception e) {
            setResult(3);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addLine(root, R.string.ciprotect_payee, payInfo.optString("PayeeName"));
        addLine(root, R.string.ciprotect_account, payInfo.optString("PayeeAcNo"));
        addLine(root, R.string.ciprotect_bank, payInfo.optString("BankName"));
        addLine(root, R.string.ciprotect_amount, payInfo.optString("TransPrice"));
        addLine(root, R.string.ciprotect_cost, payInfo.optString("PayeeCost"));

        // As many places as the pay keyboard takes characters, each showing the params' mask
        // character; the plugin takes that key in any case.
        String mask = null;
        for (Iterator<String> keys = kbdParam.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase("KEYBOARD_MASK_CHAR")) mask = kbdParam.optString(key).substring(0, 1);
        }
        payView = new CPayView(this, KBD_NAME, new CKbdJniLib(KBD_NAME).getMaxLength(), mask);
        root.addView(payView);

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(R.string.ciprotect_cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        Button ok = new Button(this);
        ok.setText(R.string.ciprotect_confirm);
        ok.setOnClickListener(new ResultClickListener(this));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private void addLine(LinearLayout root, int format, String value) {
        if (value.length() > 0) {
            TextView t = new TextView(this);
            t.setText(getString(format, value));
            root.addView(t);
        }
    }
}
