package cn.zalreria.iprotect.callback;

import android.view.ActionMode;
import android.view.Menu;

/**
 * Insertion-handle menu callback: the menu is emptied and never opened.
 */
public class CActionModeCallbackInterceptor extends CActionModeCallback {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.clear();
        return false;
    }
}
