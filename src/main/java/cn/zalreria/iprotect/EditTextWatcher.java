/*
 * Text watcher for a CPayEditText. After every edit it passes the new text to the view's
 * initDatas. Then, if a callback was given, it reports the edit text's name, length and complexity
 * degree to it.
 */
package cn.zalreria.iprotect;

import android.text.Editable;
import android.text.TextWatcher;

import cn.zalreria.iprotect.service.CKeyBoardUpdateCallBack;

public class EditTextWatcher implements TextWatcher {
    public final CPayEditText view;
    public final CKeyBoardUpdateCallBack callback;

    public EditTextWatcher(CPayEditText view, CKeyBoardUpdateCallBack callback) {
        super();
        this.view = view;
        this.callback = callback;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
    @Override
    public void afterTextChanged(Editable editable) {

        view.initDatas(editable);

        if (callback != null) {
            callback.onUpdate(view.editText.getCEditTextName(), view.editText.getLength(),
                    view.editText.getComplexDegree());
        }
    }
}
