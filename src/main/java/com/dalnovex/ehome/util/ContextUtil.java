/*
 * Tells whether an Activity is still alive by handing it to ActivityUtils.isActivityAlive.
 */
package com.dalnovex.ehome.util;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

public class ContextUtil {

    /**
     * 界面是否仍然存在（未结束、未销毁）
     */
    public static boolean isContextExisted(Activity activity) {
        return ActivityUtils.isActivityAlive(activity);
    }
}
