package cn.zalreria.iprotect.callback;

/**
 * Keyboard state listener of a CEditText or CKeyboard.
 */
public interface CStateCallback {
    /**
     * @param state 0 hidden, 1 shown, 2 focus lost
     */
    void onStateChanged(int state);

    /**
     * The done key was pressed; false keeps the keyboard open.
     */
    boolean onFinish();
}
