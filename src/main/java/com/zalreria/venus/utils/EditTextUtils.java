/*
 * Reformats an EditText as the user types by putting spaces at fixed indices, such as phone, bank
 * card and ID numbers. The installed watcher copies the new text, strips spaces, reinserts them at
 * the split indices, shifts the cursor past added spaces, caps the length and writes the text
 * back. Split indices count positions in the spaced string: "3,8" turns "13812345678" into "138
 * 1234 5678", 13 chars, matching PHONE_MAX_LENGTH.
 */
package com.zalreria.venus.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextUtils {
    /*
     * 电话号码格式
     */
    public static String PHONE_SPLIT_POSITION = "3,8";
    public static int PHONE_MAX_LENGTH = 13;
    /*
     * 银行卡号
     */
    public static String CARD_NUM_SPLIT_POSITION = "4,9,14,19,24,29";
    public static int CARD_NUM_MAX_LENGTH = 29;
    /*
     * 身份证号
     */
    public static String ID_CARD_SPLIT_POSITION = "3,7,12,17";
    public static int ID_CARD_MAX_LENGTH = 22;

    private String splitPos = ID_CARD_SPLIT_POSITION;
    private int maxLength = ID_CARD_MAX_LENGTH;

    /**
     * Each entry of splitPos must parse as an int, or Integer.parseInt throws while the user
     * types. A maxLen of 0 disables the length cap.
     */
    public static void formatInputContent(final EditText editText, String splitPos, int maxLen) {
        final String[] splits = splitPos.split(",");
        editText.addTextChangedListener(new TextWatcher() {
            /* before Text String length */
            public int beforeTextLength = 0;
            /* on Text String length */
            public int onTextLength = 0;
            public boolean isChanged = false;
            public int location = 0; // 记录光标的位置
            private char[] tempChar;
            private StringBuffer buffer = new StringBuffer();
            public int konggeNumberB = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Set only when the length changed and exceeds 3. The !isChanged test makes the
                // callback caused by setText below clear the flag instead of starting a second
                // reformat.
                if (onTextLength != beforeTextLength
                        && onTextLength > 3 && !isChanged) {
                    isChanged = true;
                } else
                    isChanged = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                // Spaces before the edit, compared later with spaces inserted to learn how far to
                // move the cursor.
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = editText.getSelectionEnd();
                    int index = 0;
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    // Each index is checked against every split index; after an insert the next
                    // index is the character that was pushed right.
                    while (index < buffer.length()) {
                        for (int i = 0; i < splits.length; i++) {
                            if (index == Integer.parseInt(String
                                    .valueOf(splits[i]))) {
                                konggeNumberC++;
                                buffer.insert(index, ' ');
                            }
                        }
                        index++;
                    }

                    // E.g. typing the fourth digit of "1381" gives one new space, so the cursor
                    // moves from 4 to 5, after the '1'.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    int length = buffer.length();
                    // Drops only the last character, which handles one extra character per
                    // keystroke; the cursor moves back one with it.
                    if (maxLen != 0 && length > maxLen) {
                        str = str.substring(0, str.length() - 1);
                        location--;
                    }
                    // Triggers the watcher again, which is why isChanged is cleared afterwards.
                    editText.setText(str);
                    Editable etable = editText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }

        });
    }

}
