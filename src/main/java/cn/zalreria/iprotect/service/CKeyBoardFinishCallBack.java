package cn.zalreria.iprotect.service;

/**
 * Called when input is finished; false keeps the keyboard open.
 */
public interface CKeyBoardFinishCallBack {
    boolean onFinish();
}
