package cn.zalreria.iprotect.callback;

/**
 * Keyboard state for a web page: content is "show", "update" or "dismiss".
 */
public interface CWebStateCallback {
    void state(String function, String name, String content, int value);
}
