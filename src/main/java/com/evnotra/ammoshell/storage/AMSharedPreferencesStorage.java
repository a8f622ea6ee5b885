/*
 * Stores login details and turns lists into separator-joined strings for subclasses to persist.
 * The token and user object id go through SharedPreferencesHelper, while the username and
 * anonymous flag go straight to the default SharedPreferences, so each value must be read back
 * through its own getter. init must run before any other method, because it creates both stores
 * from the context.
 */
package com.evnotra.ammoshell.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.evnotra.ammoshell.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class AMSharedPreferencesStorage {


    protected Context mContext;
    protected SharedPreferencesHelper appSharedPrefs;
    protected SharedPreferences mSharedPreferences;

    /**
     * Joins list items in the string encodings, so an item that contains it is split in two when
     * read back.
     */
    protected final String ARRAY_SEPARATOR = "###";
    public void init (Context context) {

        mContext = context;
        appSharedPrefs = new SharedPreferencesHelper(mContext);

        mSharedPreferences =  PreferenceManager.getDefaultSharedPreferences(mContext);

    }




    public void setLoginToken(String token) {
        appSharedPrefs.saveData("login_token", token);
    }
    public String getLoginToken() {
        return appSharedPrefs.getData("login_token", null);
    }
    /**
     * Base64-encodes the saved token with the URL-safe alphabet and strips the line breaks the
     * encoder adds. A token must have been saved first, since getLoginToken defaults to null.
     */
    public String getEncodedToken() {
        return new String(Base64.encode(getLoginToken().getBytes(), Base64.URL_SAFE)).replace("\n", "");
    }


    public void setLoginUsername(String username) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("login_username", username);
        editor.apply();
    }
    public String getLoginUsername() {
        return mSharedPreferences.getString("login_username", null);
    }


    public void setLoginUserObjectId(String objectId) {
        appSharedPrefs.saveData("login_user_objectid", objectId);
    }
    public String getLoginUserObjectId() {
        return appSharedPrefs.getData("login_user_objectid", null);
    }


    public void setLoginUserAnonymous(boolean userAnonymous) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("login_user_anonymous", userAnonymous);
        editor.apply();
    }
    public boolean getLoginUserAnonymous() {
        return mSharedPreferences.getBoolean("login_user_anonymous", false);
    }



    /**
     * Appends each id and then the separator, and cuts the last separator, so [3, 7] becomes
     * "3###7" and an empty list becomes "".
     */
    protected String stringFromIntegerArray(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : list) {
            sb.append(id);
            sb.append(ARRAY_SEPARATOR);
        }
        if (sb.length() > 0 ) {
            sb.delete(sb.length() - ARRAY_SEPARATOR.length(), sb.length());
        }
        return sb.toString();
    }
    /**
     * Reverses stringFromIntegerArray. A piece that fails to parse is logged and stored as 0, so
     * "" gives [0] and "3###x" gives [3, 0].
     */
    protected List<Integer> integerArrayFromString(String idsStr) {
        String[] idsArray = idsStr.split(ARRAY_SEPARATOR);
        List<Integer> idsList = new ArrayList<>();
        for (String s : idsArray) {
            int id = 0;
            try {
                id = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            idsList.add(id);
        }
        return idsList;
    }


    /**
     * Joins like the integer form but skips null and empty entries, so ["a", "", "b"] becomes
     * "a###b".
     */
    protected String stringFromStringArray(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String id : list) {
            if (!TextUtils.isEmpty(id)) {
                sb.append(id);
                sb.append(ARRAY_SEPARATOR);
            }
        }
        if (sb.length() > 0 ) {
            sb.delete(sb.length() - ARRAY_SEPARATOR.length(), sb.length());
        }
        return sb.toString();
    }
    /**
     * Drops empty pieces, so "" gives an empty list instead of one blank entry.
     */
    protected List<String> stringArrayFromString(String idsStr) {
        String[] idsArray = idsStr.split(ARRAY_SEPARATOR);
        List<String> idsList = new ArrayList<>();
        for (String s : idsArray) {
            if (!TextUtils.isEmpty(s)) {
                idsList.add(s);
            }
        }
        return idsList;
    }

}
