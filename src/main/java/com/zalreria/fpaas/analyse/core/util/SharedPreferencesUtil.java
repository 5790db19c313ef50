/*
 * Holds one process-wide SharedPreferences file behind a static instance: init opens the named
 * file and replaces any earlier instance, and the typed getters and setters read and write it.
 * getInstance returns null until init has run, so callers depend on that order.
 */
package com.zalreria.fpaas.analyse.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preference file, opened once by MonitorManager.initSharedPreferencesUtil.
 */
public class SharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    private final SharedPreferences mPreferences;

    private SharedPreferencesUtil(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Each call opens the file again and replaces the instance, so a later call with another name
     * redirects every later read and write.
     */
    public static void init(Context context, String fileName, int mode) {
        instance = new SharedPreferencesUtil(context.getSharedPreferences(fileName, mode));
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * apply writes to disk in the background, but the new value can be read at once from this same
     * object.
     */
    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
