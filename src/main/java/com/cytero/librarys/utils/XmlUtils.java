/*
 * Wraps the private SharedPreferences file app_config with typed getters that return the given
 * default for an absent key, and savers that commit with apply. Every instance works on the same
 * file through the application context.
 */
package com.cytero.librarys.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (one SharedPreferences file).
 */
public class XmlUtils {

    private static final String FILE_NAME = "app_config";
    private final SharedPreferences prefs;

    private XmlUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    // The context keeps the preferences object, so a light wrapper per call is enough.
    public static XmlUtils getInstance(Context context) {
        return new XmlUtils(context);
    }

    public int getKeyIntValue(String key, int defValue) {
        // A key stored under another type throws ClassCastException, so each key must keep one
        // type.
        return prefs.getInt(key, defValue);
    }

    public long getKeyLongValue(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getKeyStringValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getKeyBooleanValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveKey(String key, int value) {
        // apply updates memory at once and disk in the background, so a read right after sees the
        // value.
        prefs.edit().putInt(key, value).apply();
    }

    public void saveKey(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void saveKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
}
