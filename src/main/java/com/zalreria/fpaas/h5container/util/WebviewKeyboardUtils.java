package com.zalreria.fpaas.h5container.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps an input of the H5 page above the soft keyboard: while the keyboard covers the window, the
 * activity's content is made as high as the part of the window still visible.
 */
public class WebviewKeyboardUtils {

    private final View contentView;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new WebviewKeyboardUtils(activity);
    }

    private WebviewKeyboardUtils(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        ((View) contentView.getParent()).getLocationInWindow(location);
        int usableHeight = visible.bottom - location[1];
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        int windowHeight = contentView.getRootView().getHeight();
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The keyboard takes more than a quarter of the window: it is shown.
        params.height = windowHeight - visible.bottom > windowHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
