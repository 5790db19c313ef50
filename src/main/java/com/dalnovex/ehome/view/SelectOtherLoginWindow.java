/*
 * Shows a full-width popup of login choices. A button appears only for a login type found in the
 * given JSON array, or for every type when the array is null, plus the switch-account button;
 * every button calls the one listener.
 */
package com.dalnovex.ehome.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalnovex.ehome.R;

import org.json.JSONArray;

/**
 * 选择其他登录方式 弹窗: one button per login type the user has (loginType holds "finger", "face",
 * "password", "gesture"; all when null), plus switch account.
 */
public class SelectOtherLoginWindow extends PopupWindow {

    public SelectOtherLoginWindow(Activity context, JSONArray loginType, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(context).inflate(R.layout.view_select_other_login, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        int[] ids = {R.id.btn_select_finger, R.id.btn_select_face, R.id.btn_account_psw, R.id.btn_gesture};
        String[] types = {"finger", "face", "password", "gesture"};
        for (int i = 0; i < ids.length; i++) {
            View button = view.findViewById(ids[i]);
            // The match is a text search for the quoted type: ["face","password"] shows those two
            // and hides finger and gesture, and an empty array hides all four.
            button.setVisibility(loginType == null || loginType.toString().contains("\"" + types[i] + "\"") ? View.VISIBLE : View.GONE);
            button.setOnClickListener(itemsOnClick);
        }
        view.findViewById(R.id.btn_switchorregister).setOnClickListener(itemsOnClick);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a background set and outside touch enabled, a tap outside closes the popup.
        setOutsideTouchable(true);
    }
}
