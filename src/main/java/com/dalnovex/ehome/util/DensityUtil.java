/*
 * Converts dp to px by delegating to CustomDialogView.dip2px, which takes the arguments in the
 * other order.
 */
package com.dalnovex.ehome.util;

import android.content.Context;

import com.dalnovex.ehome.view.CustomDialogView;

public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(float dpValue, Context context) {
        return CustomDialogView.dip2px(context, dpValue);
    }
}
