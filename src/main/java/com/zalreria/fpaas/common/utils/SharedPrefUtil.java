/*
 * Wraps the private preference file named by the group id, opened through the application held by
 * Utils; reads fall back to an empty string, 0 or false, and writes apply in the background.
 */
package com.zalreria.fpaas.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/** One preference file of the application, named by its group id. */
public class SharedPrefUtil {
    private final SharedPreferences prefs;

    public SharedPrefUtil(String groupId) {
        prefs = Utils.getApp().getSharedPreferences(groupId, Context.MODE_PRIVATE);
    }

    /**
     * A missing key and a stored empty string both read as ""; hasKeyValue tells an untouched file
     * apart.
     */
    public String getValue(String key) {
        return prefs.getString(key, "");
    }

    public int getIntValue(String key) {
        return prefs.getInt(key, 0);
    }

    public boolean getBooleanValue(String key) {
        return prefs.getBoolean(key, false);
    }

    /** Whether the file holds any entry yet. */
    public boolean hasKeyValue() {
        return !prefs.getAll().isEmpty();
    }

    public void insertKeyValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void insertKeyValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void insertKeyValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
