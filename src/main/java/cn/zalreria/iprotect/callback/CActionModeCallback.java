package cn.zalreria.iprotect.callback;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Selection menu callback that never opens a menu, so nothing can be copied or pasted.
 */
public class CActionModeCallback implements ActionMode.Callback {
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
