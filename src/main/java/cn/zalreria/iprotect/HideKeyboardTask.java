/*
 * Runnable that dismisses an entry's keyboard; CWebBridge posts it with runOnUiThread.
 */
package cn.zalreria.iprotect;

public class HideKeyboardTask implements Runnable {
    public final KeyboardEntry entry;

    public HideKeyboardTask(KeyboardEntry entry) {
        super();
        this.entry = entry;
    }

    @Override
    public void run() {
        entry.keyboard.dismiss();
    }
}
