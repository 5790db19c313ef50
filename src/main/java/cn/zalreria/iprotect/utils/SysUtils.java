/*
 * Tells whether Build.MANUFACTURER reports Xiaomi, ignoring letter case.
 */
package cn.zalreria.iprotect.utils;

import android.os.Build;

public class SysUtils {

    public static boolean isXIAOMI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
