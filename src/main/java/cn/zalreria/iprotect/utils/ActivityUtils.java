/*
 * Finds the Activity behind a context by peeling off ContextWrapper layers one at a time, and
 * falls back to the utility library's top activity when no Activity is found.
 */
package cn.zalreria.iprotect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    /**
     * The activity the context belongs to, else the activity on top.
     */
    public static Activity getCurrentActivity(Context context) {
        // The loop ends at the first context that is not a wrapper, such as an application's base
        // context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return com.blankj.utilcode.util.ActivityUtils.getTopActivity();
    }
}
