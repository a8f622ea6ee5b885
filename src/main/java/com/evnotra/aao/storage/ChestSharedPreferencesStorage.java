package com.evnotra.aao.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evnotra.ammoshell.storage.AMSharedPreferencesStorage;
import com.melronex.bend.BendUser;
import com.melronex.bend.utils.BendJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store: the login state of AMSharedPreferencesStorage, the signed-in user and the
 * question lists' filters and shuffled orders (per menu item, dropped with the user's data).
 */
public class ChestSharedPreferencesStorage extends AMSharedPreferencesStorage {

    private static final String KEY_USER = "stored_bend_user";
    private static final String KEY_FILTER_IDS_PREFIX = "ddsep_filter_ids_";
    private static final String KEY_SHUFFLE_INDEXES_PREFIX = "ddsep_shuffle_indexes_";

    /**
     * The answer labels a user can give a question; getText() is the value kept in the attempt's
     * "assessment" field.
     */
    public enum DDSEPQuestionAssessment {
        DontKnow("dntKnow"),
        SomewhatKnow("smwtKnow"),
        Know("know");

        private final String mText;

        DDSEPQuestionAssessment(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    protected static class Holder {
        static final ChestSharedPreferencesStorage sInstance = new ChestSharedPreferencesStorage();
    }

    /**
     * init(Context) must run once (AAOApplication.onCreate) before any getter or setter.
     */
    public static ChestSharedPreferencesStorage getInstance() {
        return Holder.sInstance;
    }

    //region User

    /**
     * Keeps the whole user document, password included, so that a later start can log in again
     * with it.
     */
    public void saveUser(BendUser user) {
        if (user == null) {
            deleteUser();
            return;
        }
        appSharedPrefs.saveData(KEY_USER, BendJsonUtils.mapToJson(user));
    }

    /**
     * Returns null when no user is stored. Numbers come back as Double, as from the server.
     */
    public BendUser getUser() {
        String json = appSharedPrefs.getData(KEY_USER, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return BendJsonUtils.bendUserFromJson(json);
        } catch (RuntimeException e) {
            // A damaged entry counts as no stored user.
            return null;
        }
    }

    public void deleteUser() {
        appSharedPrefs.removeData(KEY_USER);
    }

    /**
     * Forgets what belongs to the user's progress here: every menu item's filter and shuffled
     * order. The stored user and login state stay.
     */
    public void dropUsersData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : mSharedPreferences.getAll().keySet()) {
            if (key.startsWith(KEY_FILTER_IDS_PREFIX) || key.startsWith(KEY_SHUFFLE_INDEXES_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    //endregion

    //region Question list filters and shuffle

    /**
     * The filter ids chosen for a menu item: a new mutable list, empty when none (or no id).
     */
    public List<String> getFilterIdsForDDSEPMenuItem(String menuItemId) {
        String stored = menuItemId != null ? mSharedPreferences.getString(KEY_FILTER_IDS_PREFIX + menuItemId, null) : null;
        if (TextUtils.isEmpty(stored)) {
            return new ArrayList<>();
        }
        return stringArrayFromString(stored);
    }

    /**
     * A null or empty list clears the item's filter. Items without an id are not kept.
     */
    public void setFiltersIdsForDDSEPMenuItem(String menuItemId, List<String> filterIds) {
        putOrRemove(KEY_FILTER_IDS_PREFIX, menuItemId, filterIds != null ? stringFromStringArray(filterIds) : null);
    }

    /**
     * The shuffled order for a menu item as indexes into its unshuffled list: a new mutable list,
     * empty when the item is not shuffled.
     */
    public List<Integer> getShuffleIndexesForDDSEPMenuItem(String menuItemId) {
        String stored = menuItemId != null ? mSharedPreferences.getString(KEY_SHUFFLE_INDEXES_PREFIX + menuItemId, null) : null;
        if (TextUtils.isEmpty(stored)) {
            // integerArrayFromString("") would give [0].
            return new ArrayList<>();
        }
        return integerArrayFromString(stored);
    }

    /**
     * A null or empty list resets the item to its unshuffled order.
     */
    public void setShuffleIndexesForDDSEPMenuItem(String menuItemId, List<Integer> indexes) {
        putOrRemove(KEY_SHUFFLE_INDEXES_PREFIX, menuItemId, indexes != null ? stringFromIntegerArray(indexes) : null);
    }

    private void putOrRemove(String prefix, String menuItemId, String value) {
        if (menuItemId == null) {
            return;
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(prefix + menuItemId);
        } else {
            editor.putString(prefix + menuItemId, value);
        }
        editor.apply();
    }

    //endregion
}
