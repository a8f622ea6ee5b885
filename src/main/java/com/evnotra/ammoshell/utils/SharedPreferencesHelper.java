package com.evnotra.ammoshell.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the app's own settings and flags, kept in one private preferences file
 * apart from the default SharedPreferences.
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "ammoshell_app_prefs";

    private final SharedPreferences mPreferences;

    public SharedPreferencesHelper(Context context) {
        Context appContext = context.getApplicationContext();
        mPreferences = (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public void saveData(String key, String value) {
        if (value == null) {
            removeData(key);
        } else {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    public void saveData(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key has no string value.
     */
    public String getData(String key) {
        return getData(key, null);
    }

    public String getData(String key, String defaultValue) {
        try {
            return mPreferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /**
     * Returns false when the key has no boolean value.
     */
    public boolean getBooleanData(String key) {
        try {
            return mPreferences.getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public void removeData(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
