/*
 * Reports whether the system's accessibility is enabled, and false when the accessibility manager
 * is unavailable.
 */
package cn.zalreria.iprotect.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled();
    }
}
