/*
 * Records in private shared preferences that initialization ran. init opens the preferences and
 * synchronously commits initialize=true, and getInitStatus reads that flag back under the same
 * lock.
 */
package com.zalreria.fpaas.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

import java.util.Map;

public class FPaaSConfigure {
    public static SharedPreferences preferences;
    public static final Object lock = new Object();

    public static void init() {
        preferences = Utils.getApp().getSharedPreferences("fPaaSConfigure", Context.MODE_PRIVATE);
        synchronized (lock) {
            if (preferences != null && !TextUtils.isEmpty("initialize")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("initialize", true);
                editor.commit();
            }
        }
    }

    public static void uninit() {
    }

    /**
     * Returns false when init has not been called in this process, because preferences is then
     * null, and also when the preferences hold no entries.
     */
    public static boolean getInitStatus() {
        synchronized (lock) {
            boolean tag = false;
            if (preferences != null && !TextUtils.isEmpty("initialize")) {
                Map<String, ?> map = preferences.getAll();
                if (map != null && !map.isEmpty()) {
                    tag = preferences.getBoolean("initialize", false);
                }
            }
            return tag;
        }
    }
}
