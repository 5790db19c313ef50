package com.dalnovex.ehome.util;

import android.app.Activity;

public class ContextUtil {

    /**
     * 界面是否仍然存在（未结束、未销毁）
     */
    public static boolean isContextExisted(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
