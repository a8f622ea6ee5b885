/*
 * Reads and writes the signed-in user's challenge attempts (icUserAttempt) and favorites
 * (icUserFavorite) in the local database, scoping every query to the current user id and returning
 * an empty list, zero, false or null when nobody is signed in. Writes go through writeSync and are
 * followed by an activity event added to ChestSynchronizer and an immediate flush. Favorites are
 * never removed: a deleted flag toggles, and every favorite read treats deleted 0 or NULL as
 * active. setAttempted checks isAttempted first, so it records each challenge once.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.melronex.bend.BendUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChestICUserAttemptsEndpoint extends ChestAbstractEndpoint {

    /**
     * Created on the first getInstance call from the application context so no activity context is
     * held, then reused; later calls ignore their argument.
     */
    private static ChestICUserAttemptsEndpoint instance = null;
    public static ChestICUserAttemptsEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestICUserAttemptsEndpoint(context.getApplicationContext());
        }
        return instance;
    }

    private ChestICUserAttemptsEndpoint(Context ctx) {
        super(ctx);
    }

    /**
     * Turns any value into a quoted SQL literal for the hand-built queries: String.valueOf maps
     * null to the text null, and sqlEscapeString wraps the text in single quotes and doubles
     * embedded ones, so O'Brien becomes 'O''Brien'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /* -------------------------------------------
        Attempts Support
       ------------------------------------------- */

    public List<HashMap<String, Object>> getAttemptedChallenges() {
        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        if (null != BendUser.getCurrentUser()) {
            // Any failure from the query is logged and swallowed, so callers get the empty list
            // rather than an exception.
            try {
                result.addAll(
                        callSync(
                                String.format("SELECT * FROM icUserAttempt WHERE user_id = %s",
                                        sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage()))));
            } catch(Exception e) {
                Log.e("AGA", "Err", e);
            }
        }
        return result;
    }

    public HashMap<String, Object> getAttemptedChallenge(String id) {
        if (null != BendUser.getCurrentUser()) {
            StringBuilder builder = new StringBuilder("SELECT * FROM icUserAttempt");
            // With a challenge id the row is looked up for that challenge and user; with a null or
            // empty id only the user filter applies, and the result is whichever row
            // callLastObjectSync yields.
            if ((id != null) && !id.isEmpty()) {
                builder.append(
                        String.format(" WHERE challenge_id = %1$s AND user_id = %2$s ",
                                sqlLiteral(id), sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
            } else {
                builder.append(
                        String.format(" WHERE user_id = %2$s ",
                                id, sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
            }

            return callLastObjectSync(builder.toString());
        }

        return null;
    }

    public boolean isAttempted(String qId) {
        if (null != qId) {
            if (null != BendUser.getCurrentUser()) {
                // True when at least one attempt row exists for this challenge and user; attempts
                // have no deleted flag.
                return (1L <= AMDatabaseTool.countQuery(this.mDbHelper.getReadableDatabase(),
                        String.format("SELECT COUNT() FROM icUserAttempt WHERE challenge_id = %s AND user_id = %s", sqlLiteral(qId),
                                sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage()))));
            }
        }
        return false;
    }

    public boolean isFavorite(String qId){
        if (null != qId) {
            if (null != BendUser.getCurrentUser()) {
                // Rows with deleted = 1 are toggled-off favorites, so only deleted 0 or NULL
                // count.
                return (1L <= AMDatabaseTool.countQuery(this.mDbHelper.getReadableDatabase(),
                        String.format("SELECT COUNT() FROM icUserFavorite WHERE challenge_id = %s AND user_id = %s AND (deleted = 0 OR deleted IS NULL)", sqlLiteral(qId),
                                sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage()))));
            }
        }
        return false;
    }

    public int getFavoritesCount() {
        if (null == BendUser.getCurrentUser()) {
            return 0;
        }

        return (int)AMDatabaseTool.countQuery(
                this.mDbHelper.getReadableDatabase(),
                String.format(
                        "SELECT COUNT() FROM icUserFavorite WHERE user_id = %s AND (deleted = 0 OR deleted IS NULL)",
                        sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
    }

    public int getAttemptsCount() {
        if (null == BendUser.getCurrentUser()) {
            return 0;
        }

        // Counts distinct challenges, so several attempt rows for one challenge count once.
        return (int)AMDatabaseTool.countQuery(
                this.mDbHelper.getReadableDatabase(),
                String.format(
                        "SELECT COUNT(DISTINCT challenge_id) FROM icUserAttempt WHERE user_id = %s",
                        sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
    }

    public List<HashMap<String, Object>> getFavoritedChallenges() {
        if (null == BendUser.getCurrentUser()) {
            return new ArrayList<HashMap<String, Object>>();
        }

        return callSync(String.format(
                "SELECT * FROM icUserFavorite WHERE user_id = %s AND (deleted = 0 OR deleted IS NULL)",
                sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
    }

    public void createOrUpdateFavorite(String qId) {
        if (null != qId) {
            if (null != BendUser.getCurrentUser()) {
                // Looks the row up whatever its deleted flag, because an existing row is reused
                // and toggled rather than another row being added.
                HashMap<String, Object> existing = callLastObjectSync(String.format(
                        "SELECT * FROM icUserFavorite WHERE challenge_id = %s AND user_id = %s",
                        sqlLiteral(qId), sqlLiteral(BendUserUtils.currentUserIdForDatabaseUsage())));
                HashMap<String, Object> model = new HashMap<String, Object>();
                if (null == existing) {
                    // New favorites get a fixed id of challenge id, a hyphen and user id, e.g.
                    // q7-u42, and start active with deleted = 0.
                    model.put("_id", qId + "-" + BendUserUtils.currentUserIdForDatabaseUsage());
                    // The timestamp is current milliseconds multiplied by 1,000,000, the same
                    // scale used by the other writes in these endpoints.
                    model.put("occurredAt", System.currentTimeMillis() * 1000000);
                    model.put("challenge_id", qId);
                    model.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
                    model.put("deleted", 0L);
                } else {
                    model.put("_id", existing.get("_id"));
                    model.put("occurredAt", System.currentTimeMillis() * 1000000);
                    model.put("challenge_id", qId);
                    model.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
                    // Toggle: deleted 1 becomes 0, while NULL or any other value becomes 1, so a
                    // row whose flag was never set counts as active and is turned off.
                    if (null == existing.get("deleted")) {
                        model.put("deleted", 1L);
                    } else {
                        if (1L == ((Long)existing.get("deleted"))) {
                            model.put("deleted", 0L);
                        } else {
                            model.put("deleted", 1L);
                        }
                    }
                }

                writeSync("icUserFavorite", model);

                // The event reports a favorite when the written row is active (deleted 0);
                // flushActivityEvents(null) then sends queued events at once.
                ChestSynchronizer.getInstance().addActivityEvent(ChestActivityEventFactory.buildEventForChallengeFavorite(
                        0L == ((Long)model.get("deleted")),
                        qId
                ));
                ChestSynchronizer.getInstance().flushActivityEvents(null);
            }
        }
    }

    public void setAttempted(String qId) {
        // Does nothing when the challenge is already attempted, so repeated calls add no rows or
        // events; each new row gets a random UUID with hyphens removed as its _id.
        if (null != qId && null != BendUser.getCurrentUser() && !this.isAttempted(qId)) {
            HashMap<String, Object> model = new HashMap<String, Object>();
            model.put("challenge_id", qId);
            model.put("_id", UUID.randomUUID().toString().replace("-", ""));
            model.put("user_id", BendUserUtils.currentUserIdForDatabaseUsage());
            model.put("occurredAt", System.currentTimeMillis() * 1000000);

            writeSync("icUserAttempt", model);

            ChestSynchronizer.getInstance().addActivityEvent(ChestActivityEventFactory.buildEventForChallengeAttempt(
                    qId));
            ChestSynchronizer.getInstance().flushActivityEvents(null);
        }
    }

    public List<String> getFavoritedImageChallengeQuestions() {
        List<String> array = new ArrayList<String>();

        // Returns the challenge ids of active favorites, in the order the query returns them.
        for (HashMap<String, Object> bookmark : getFavoritedChallenges()) {
            array.add(bookmark.get("challenge_id").toString());
        }

        return array;
    }

    public List<String> getAttemptedImageChallengeQuestions() {
        List<String> array = new ArrayList<String>();

        // Collects the challenge id of every attempt row, so a challenge with several rows appears
        // once per row.
        for (HashMap<String, Object> bookmark : getAttemptedChallenges()) {
            array.add(bookmark.get("challenge_id").toString());
        }

        return array;
    }
}
