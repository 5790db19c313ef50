/*
 * Shows a full-width popup with take-photo and choose-from-album items, both reporting to one
 * listener that tells them apart by view id.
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

/**
 * 拍照 / 从相册选择 弹窗
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        // The last argument makes the popup focusable, so it takes key and touch input while open.
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_take_picture).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_select_picture).setOnClickListener(itemsOnClick);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
