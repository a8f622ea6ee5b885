/*
 * Keeps the current installation id in the app's default SharedPreferences through one
 * process-wide instance. init must run before the getter or setter, because both use the
 * preferences it loads.
 */
package com.melronex.bend.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

public class BendSharedPreferenceStorage  {
    protected SharedPreferences mSharedPreferences;
    protected Context mContext;

    /**
     * The holder class defers creating the instance until getInstance is first called, relying on
     * class initialization for thread safety.
     */
    protected static class Holder {
        static final BendSharedPreferenceStorage sInstance = new BendSharedPreferenceStorage();
    }

    public static BendSharedPreferenceStorage getInstance() {
        return Holder.sInstance;
    }

    public void init(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void setCurrentInstallationId(@Nullable String currentInstallationId) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("current_installation_id", currentInstallationId);
        // apply updates memory at once and writes to disk asynchronously, so an immediate get sees
        // the new value.
        editor.apply();
    }

    /**
     * Returns null when no id has been stored.
     */
    @Nullable
    public String getCurrentInstallationId() {
        return mSharedPreferences.getString("current_installation_id", null);
    }

}
