/*
 * Runnable that shows an entry's keyboard; CWebBridge posts it through runOnUiThread.
 */
package cn.zalreria.iprotect;

public class ShowKeyboardTask implements Runnable {
    public final KeyboardEntry entry;

    public ShowKeyboardTask(KeyboardEntry entry) {
        super();
        this.entry = entry;
    }

    @Override
    public void run() {
        entry.keyboard.show();
    }
}
