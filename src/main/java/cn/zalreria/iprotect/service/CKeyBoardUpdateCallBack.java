package cn.zalreria.iprotect.service;

/**
 * Called after each key with the keyboard name, the plaintext length and its complexity degree.
 */
public interface CKeyBoardUpdateCallBack {
    void onUpdate(String id, int length, char degree);
}
