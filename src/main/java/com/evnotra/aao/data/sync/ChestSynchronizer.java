/*
 * Keeps a local SQLite copy of server-side collections up to date and queues user events for
 * upload. The content and activity name lists drive three paths: table creation at init;
 * check-then-sync, where local "since" stamps go to the server and the collections it reports as
 * changed are synced one after another; and event flushing. Flushing uploads pending activity and
 * analytic events in batches and re-queues a batch that fails, and activity events are also saved
 * to and reloaded from a private file. A connectivity receiver flushes both queues whenever the
 * device goes from offline to online. init must run before the file, database and sync methods,
 * since they use the context and database helper it sets.
 */
package com.evnotra.aao.data.sync;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evnotra.aao.data.sync.bend.ChestApiCalls;
import com.evnotra.aao.data.sync.utils.BlockedPrimitive;
import com.evnotra.aao.data.sync.utils.ChestActivityEventFactory;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melronex.bend.utils.BendDateUtils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton reached through getInstance. Its two pending-event lists are changed by callers, by
 * upload callbacks and by work queued on the audio-note executor.
 */
public class ChestSynchronizer {
    private static final String TAG = ChestSynchronizer.class.getSimpleName();

    /**
     * Private app file that holds pending activity events between runs, stored as a JSON array of
     * maps.
     */
    private static final String ACTIVITY_EVENTS_FILE = "activity_events.dat";

    /**
     * Each name is both a SQLite table name and an _id in the collections table.
     * createMissingTables makes a table for each name, and checkContent checks all of them in this
     * order.
     */
    public static ArrayList<String> sSupportedContentCollections = new ArrayList<String>() {
        {
            add("globalStyle");
            add("screen");
            add("dataSet");
            add("screenWidget");
            add("appAsset");
            add("customPage");
            add("customTemplate");
            add("variable");
            add("mailTemplate");
            add("qaAnswerVariant");
            add("qaCollection");
            add("qaCollectionTaxonomy");
            add("qaExam");
            add("qaExamQuestion");
            add("qaMedia");
            add("qaPackage");
            add("qaPackageExam");
            add("qaPackageSet");
            add("qaProduct");
            add("qaProductPage");
            add("qaQuestion");
            add("qaQuestionSet");
            add("qaAnswerTally");
            add("qaReference");
            add("qaTaxonomy");
            add("qaTaxonomyTopic");
            add("qaTaxonomyTopicQuestion");
            add("qaKeyword");
            add("qaQuestionKeyword");
            add("qaCollectionPage");
        }

    };
    /**
     * User-owned collections. dropUsersProgress empties these tables, and the sync code passes
     * membership in this list to each collection synchronizer as its flag.
     */
    public static ArrayList<String> sSupportedActivityCollections = new ArrayList<String>() {
        {
            add("qaUserFavorite");
            add("qaUserAttempt");
            add("qaMockExamAttempt");
            add("qaUserNote");
            add("qaUserCredit");
            add("surveyForm");
        }
    };
    /**
     * A single worker thread, so audio note rebuilds run one at a time in the order they were
     * queued.
     */
    private final ExecutorService audioNoteUploadService = Executors.newSingleThreadExecutor();
    private Context mContext;
    private SQLiteAssetHelper mDbHelper;

    public static boolean isActivityCollection(String collectionName) {
        return sSupportedActivityCollections.contains(collectionName);
    }

    public static boolean isContentCollection(String collectionName) {
        return sSupportedContentCollections.contains(collectionName);
    }

    public static ChestSynchronizer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Activity events waiting for upload. flushActivityEvents moves them into a batch before
     * sending and puts them back on failure, and only this list is written to the events file.
     */
    private ArrayList<HashMap<String, Object>> mActivityEventsUndispatched = new ArrayList<>();
    /**
     * Analytic events waiting for upload. They are batched like the activity list but are held in
     * memory only.
     */
    private ArrayList<HashMap<String, Object>> mAnalyticEventsUndispatched = new ArrayList<>();
    private BroadcastReceiver mConnectivityReceiver;
    private Handler mHandler;

    /**
     * Order matters here. The helper must exist before createMissingTables uses it, and the saved
     * events are loaded last, replacing the in-memory activity list.
     */
    public void init(final Context context) {
        mContext = context;
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the main thread.
        mHandler = new Handler();

        mDbHelper = AMDatabaseTool.createDatabaseHelperFromAsset(mContext,
                AMScreenFactory.DB_PATH);
        createMissingTables();

        mConnectivityReceiver = new BroadcastReceiver() {
            // Starts false, so the first broadcast that reports a connection counts as a change
            // and triggers a flush.
            private boolean mPreviousState;

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                // Only transitions act; repeated broadcasts reporting the same state do nothing.
                if (mPreviousState != isConnected) {
                    if (isConnected) {
                        Log.i(TAG, "Internet connection appears to be online. Flush user events if any");
                        flushActivityEvents(null);
                        flushAnalyticEvents(null);
                        // The events being sent were taken from memory, and a failed batch goes
                        // back into the in-memory list, so the file copy is removed here.
                        deleteEventsFile();
                    } else {
                        Log.i(TAG, "Lost internet connection. User Events will be flushed as soon as internet connection appears to be online");
                    }
                    mPreviousState = isConnected;
                }
            }
        };
        mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        loadEventsFile();
    }

    /**
     * Reads the whole file into memory, decodes it with Gson, and replaces the pending activity
     * list rather than merging into it. Gson turns JSON numbers inside Object-typed maps into
     * Double, so numeric fields come back as Double.
     */
    public void loadEventsFile() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Gson gson = new Gson();
        Log.i(TAG, "Loading events file");
        FileInputStream fis = null;
        try {
            Type t = new TypeToken<ArrayList<HashMap<String, Object>>>() {
            }.getType();

            byte[] buffer = new byte[4096];
            int rlen;
            fis = mContext.openFileInput(ACTIVITY_EVENTS_FILE);
            while ((rlen = fis.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, rlen);
            }

            String jsonString = new String(baos.toByteArray());
            mActivityEventsUndispatched = gson.fromJson(jsonString, t);
        } catch (Exception e) {
            Log.w(TAG, "Error loading events from file", e);
        } finally {
            close(fis);
            close(baos);
            // The file is deleted whether or not it was read, so a later load won't pick up the
            // same events again.
            deleteEventsFile();
        }
    }

    /**
     * Writes only the activity list as JSON, overwriting any earlier file. With nothing pending it
     * writes nothing, and an existing file stays as it is.
     */
    public void saveEventsFile() {
        if (mActivityEventsUndispatched.isEmpty()) {
            return;
        }
        Log.i(TAG, "Saving events file");
        FileOutputStream fos = null;
        try {
            Gson gson = new Gson();
            // Encodes with the platform default charset, the same one new String uses when
            // loadEventsFile reads the bytes back.
            byte[] jsonString = gson.toJson(mActivityEventsUndispatched).getBytes();
            fos = mContext.openFileOutput(ACTIVITY_EVENTS_FILE, Context.MODE_PRIVATE);
            fos.write(jsonString, 0, jsonString.length);
        } catch (Exception e) {
            Log.e(TAG, "Error saving events to file", e);
        } finally {
            close(fos);
        }
    }

    public void deleteEventsFile() {
        mContext.deleteFile(ACTIVITY_EVENTS_FILE);
    }

    /**
     * Closes a stream, ignoring null and swallowing IOException so that cleanup in finally blocks
     * cannot throw.
     */
    private void close(Closeable resource) {
        if (resource == null) return;

        try {
            resource.close();
        } catch (IOException e) {
        }
    }

    /**
     * Empties each activity table and removes its row from collections. With no row,
     * getCollections reports since 0, so the next check asks for the whole collection again.
     * qaUserCredit is kept unless dropUserCredits is true, and each table has its own try, so one
     * failure doesn't stop the rest.
     */
    public void dropUsersProgress(boolean dropUserCredits) {
        Iterator it = sSupportedActivityCollections.iterator();
        while (it.hasNext()) {
            String table = (String) it.next();
            try {
                if (table.equals("qaUserCredit") && !dropUserCredits) {
                    continue;
                }
                mDbHelper.getWritableDatabase().execSQL(String.format("delete from %s", table));
                mDbHelper.getWritableDatabase().delete("collections", "_id = ?", new String[]{table});
            } catch (Exception e) {
                Log.e(TAG, null, e);
            }
        }
    }

    /**
     * Reads each activity table's rows for anonymousId and turns favorites, attempts and notes
     * into new activity events, flushing after each table. Tables whose names contain "Credits" or
     * "Exam" are skipped; in the current list only qaMockExamAttempt matches. Tables without a
     * switch case, such as qaUserCredit and surveyForm, are read but produce no events.
     */
    public void mergeAnonymousUserProgress(String anonymousId, String actualUserId) {
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getReadableDatabase();
            for (String table : sSupportedActivityCollections) {
                if (table.contains("Credits") || table.contains("Exam")) {
                    continue;
                }
                Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE user_id = ?", table), new String[]{anonymousId});
                try {
                    List<Map<String, Object>> rows = readCursor(cursor);
                    switch (table) {
                        case "qaUserFavorite":
                            recreateEventUserFavorites(actualUserId, rows);
                            break;
                        case "qaUserAttempt":
                            recreateEventUserAttempts(actualUserId, rows);
                            break;
                        case "qaUserNote":
                            recreateEventUserNotes(actualUserId, rows);
                            break;
                    }

                    // Runs once per table even when nothing was added; flushActivityEvents returns
                    // at once on an empty queue.
                    flushActivityEvents(null);
                } catch (Exception e) {
                    Log.e(TAG, String.format("Error recreating '%s' events", table), e);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, null, e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Only rows whose deleted value is the string "0" produce a favorite event. Rows with no
     * deleted value, or any other value, are skipped. readCursor yields column values as strings,
     * so a stored 0 compares equal to "0".
     */
    private void recreateEventUserFavorites(String actualUserId, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            boolean deleted = false;
            if (row.get("deleted") != null) {
                deleted = row.get("deleted").toString().equals("0");
            }
            if (!deleted) {
                continue;
            }

            String question_id = row.get("question_id").toString();
            row.put("user_id", actualUserId);
            HashMap<String, Object> e = ChestActivityEventFactory.buildEventForDDSEPFavorite(true, question_id);
            addActivityEvent(e);
        }
    }

    /**
     * Every row becomes one attempt event. A missing assessment becomes "", a missing isCorrect
     * counts as incorrect, and only the value "1" counts as correct. question_id and answer_id
     * must be present, since toString is called on them directly.
     */
    private void recreateEventUserAttempts(String actualUserId, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            row.put("user_id", actualUserId);

            String questionid = row.get("question_id").toString();
            String questionassessment = row.get("assessment") != null ? row.get("assessment").toString() : "";
            String answerid = row.get("answer_id").toString();
            String iscorrect = row.get("isCorrect") != null ? row.get("isCorrect").toString() : "0";

            HashMap<String, Object> e = ChestActivityEventFactory.buildEventForDDSEPAttemptAndLabel(questionid, answerid, TextUtils.equals("1", iscorrect), questionassessment);
            addActivityEvent(e);
        }
    }

    /**
     * Rows whose deleted value is "1" are skipped; the rest become text or audio note events
     * depending on contentType. A text event is queued at once, while an audio event is queued
     * only when the factory's callback delivers a non-null event.
     */
    private void recreateEventUserNotes(String actualUserId, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            boolean deleted = false;
            if (row.get("deleted") != null) {
                deleted = row.get("deleted").toString().equals("1");
            }
            if (deleted) {
                continue;
            }

            row.put("user_id", actualUserId);

            String editid = row.get("_id").toString();
            String notequestionid = row.get("question_id").toString();
            String notetext = row.get("text").toString();
            boolean deletednote = row.get("deleted") != null && row.get("deleted").equals("1");

            if (row.get("contentType").toString().equals("audio")) {
                String audioFile = row.get("path").toString();
                ChestActivityEventFactory.buildEventForDDSEPNoteAudio(editid, notequestionid, audioFile, notetext, deletednote, new ChestActivityEventFactory.IAGAEventFactoryNoteAudioListener() {
                    @Override
                    public void onComplete(HashMap<String, Object> e) {
                        if (e != null) {
                            addActivityEvent(e);
                        }
                    }
                });
            } else {
                HashMap<String, Object> e = ChestActivityEventFactory.buildEventForDDSEPNoteText(editid, notequestionid, notetext, deletednote);
                addActivityEvent(e);
            }
        }
    }

    /**
     * Copies each remaining cursor row into its own map via ContentValues.
     * cursorRowToContentValues stores blob columns as byte arrays and every other column as a
     * string, which is why callers compare values with "0" and "1". Reading starts from the
     * cursor's current position, so a fresh cursor yields every row.
     */
    private List<Map<String, Object>> readCursor(Cursor cursor) {
        List<Map<String, Object>> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            Map<String, Object> map = new HashMap<>();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            Iterator it = values.valueSet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> next = (Map.Entry<String, Object>) it.next();
                map.put(next.getKey(), next.getValue());
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Checks only; the listener gets the result and nothing is written locally.
     */
    public void checkContent(ICheckListener listener) {
        check(sSupportedContentCollections, listener);
    }

    public void checkContentAndSyncIfNeed(ISyncListener listener) {
        checkAndSyncIfNeed(sSupportedContentCollections, listener);
    }

    public void checkActivity(ICheckListener listener) {
        check(sSupportedActivityCollections, listener);
    }

    public void checkActivityAndSyncIfNeed(final ISyncListener listener) {
        checkAndSyncIfNeed(sSupportedActivityCollections, listener);
    }

    /**
     * Starts every collection sync at once and counts them down with a shared BlockedPrimitive.
     * Entries without a usable updatedAt are subtracted during the loop, and the completion that
     * brings the counter to zero posts SyncEnd and calls the listener. Example: three entries, one
     * with a null updatedAt; the counter drops 3 → 2 in the loop, and the second completion calls
     * the listener.
     */
    private synchronized void sync2(final List<HashMap<String, Object>> collectionsChecked, final List<HashMap<String, Object>> collectionsNeedsTobeUpdated, final ISyncListener listener) {
        ChestSyncNotifier.notify(mContext, null, ChestSyncNotifier.EventType.SyncStart);

        for (HashMap<String, Object> sync : collectionsChecked) {
            String collectionName = DBDataParser.getNullable(sync, "collectionName");
            // Before new data is fetched, every checked collection, updated or not, gets a
            // retryDownloadsIfAny call with both stamps set to zero.
            new ChestCollectionSynchronizer(mContext, mDbHelper, collectionName, sSupportedActivityCollections.contains(collectionName), 0, 0).retryDownloadsIfAny();
        }

        if (collectionsNeedsTobeUpdated != null && !collectionsNeedsTobeUpdated.isEmpty()) {
            final BlockedPrimitive blocked = new BlockedPrimitive();
            blocked.i = collectionsNeedsTobeUpdated.size();
            for (HashMap<String, Object> c : collectionsNeedsTobeUpdated) {
                final String collectionName = DBDataParser.getNullable(c, "collectionName");
                Double updatedAt = (Double) c.get("updatedAt");
                if (updatedAt == null) {
                    blocked.i--;
                    continue;
                }
                long timestamp = BendDateUtils.timestampReducingNanos(updatedAt.doubleValue());
                if (timestamp == 0) {
                    blocked.i--;
                    continue;
                }

                long previousTs = 0;
                for (HashMap<String, Object> c2 : collectionsChecked) {
                    if (TextUtils.equals((CharSequence) c2.get("collectionName"), collectionName)) {
                        previousTs = ((Long) c2.get("since")).longValue();
                        break;
                    }
                }

                new ChestCollectionSynchronizer(mContext, mDbHelper, collectionName, sSupportedActivityCollections.contains(collectionName), previousTs, timestamp).sync(new ChestCollectionSynchronizer.IAGACollectionSynchronizerListener() {
                    @Override
                    public void onComplete() {
                        blocked.i--;
                        if (blocked.i == 0) {
                            ChestSyncNotifier.notify(mContext, null, ChestSyncNotifier.EventType.SyncEnd);
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    }
                });
            }
            // SyncEnd is also posted here, right after the syncs are started, in addition to the
            // one from the last completion.
            ChestSyncNotifier.notify(mContext, null, ChestSyncNotifier.EventType.SyncEnd);
        } else {
            ChestSyncNotifier.notify(mContext, null, ChestSyncNotifier.EventType.SyncEnd);
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Used by checkAndSyncIfNeed. It retries pending downloads for each checked collection, then
     * syncs the updated ones strictly one after another through the indexed overload. With nothing
     * to update, the listener is called at once.
     */
    private synchronized void sync(final List<HashMap<String, Object>> collectionsChecked, final List<HashMap<String, Object>> collectionsNeedsTobeUpdated, final ISyncListener listener) {
        for (HashMap<String, Object> sync : collectionsChecked) {
            String collectionName = DBDataParser.getNullable(sync, "collectionName");
            new ChestCollectionSynchronizer(mContext, mDbHelper, collectionName, sSupportedActivityCollections.contains(collectionName), 0, 0).retryDownloadsIfAny();
        }

        if (collectionsNeedsTobeUpdated != null && !collectionsNeedsTobeUpdated.isEmpty()) {
            sync(collectionsChecked, collectionsNeedsTobeUpdated, listener, 0);
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Syncs the entry at index and chains to index + 1 from its completion callback, so at most
     * one collection syncs at a time. Entries with a null updatedAt, or a stamp that reduces to 0,
     * are skipped without a CollectionSyncEnd notice. Example: entries A, B, C where B lacks
     * updatedAt; A syncs, its callback calls index 1, B skips straight to index 2, and C's
     * completion calls the listener.
     */
    private void sync(final List<HashMap<String, Object>> collectionsChecked, final List<HashMap<String, Object>> collectionsNeedsTobeUpdated, final ISyncListener listener, final int index) {
        HashMap<String, Object> c = collectionsNeedsTobeUpdated.get(index);
        final String collectionName = DBDataParser.getNullable(c, "collectionName");
        Double updatedAt = (Double) c.get("updatedAt");
        if (updatedAt == null) {
            if (collectionsNeedsTobeUpdated.size() > index + 1) {
                sync(collectionsChecked, collectionsNeedsTobeUpdated, listener, index + 1);
            } else {
                if (listener != null) {
                    listener.onComplete();
                }
            }
            return;
        }

        // The cast above requires updatedAt to arrive as a Double. timestampReducingNanos turns it
        // into the long stamp passed, together with previousTs, to the collection synchronizer.
        long timestamp = BendDateUtils.timestampReducingNanos(updatedAt.doubleValue());
        if (timestamp == 0) {
            if (collectionsNeedsTobeUpdated.size() > index + 1) {
                sync(collectionsChecked, collectionsNeedsTobeUpdated, listener, index + 1);
            } else {
                if (listener != null) {
                    listener.onComplete();
                }
            }
            return;
        }

        // previousTs is the local since stamp found by collectionName in the checked list, or 0
        // when no entry matches. since must be a Long there or the cast fails; getCollections puts
        // 0L for collections with no stored row.
        long previousTs = 0;
        for (HashMap<String, Object> c2 : collectionsChecked) {
            if (TextUtils.equals((CharSequence) c2.get("collectionName"), collectionName)) {
                previousTs = ((Long) c2.get("since")).longValue();
                break;
            }
        }

        new ChestCollectionSynchronizer(mContext, mDbHelper, collectionName, sSupportedActivityCollections.contains(collectionName), previousTs, timestamp).sync(new ChestCollectionSynchronizer.IAGACollectionSynchronizerListener() {
            @Override
            public synchronized void onComplete() {
                ChestSyncNotifier.notify(mContext, collectionName, ChestSyncNotifier.EventType.CollectionSyncEnd);
                // Compares against the list size to tell whether this was the last entry;
                // otherwise the chain continues with the next index from inside this callback.
                if (index == collectionsNeedsTobeUpdated.size() - 1) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else {
                    sync(collectionsChecked, collectionsNeedsTobeUpdated, listener, index + 1);
                }
            }
        });
    }

    /**
     * Snapshots the local since stamps for the given names and asks the server which collections
     * changed. The listener receives the error, that snapshot and the server's list.
     */
    public void check(List<String> collectionNames, final ICheckListener listener) {
        final List<HashMap<String, Object>> collectionsToCheck = getCollections(collectionNames);

        ChestApiCalls.findUpdatedCollections(collectionsToCheck, new ChestApiCalls.IFindUpdatedCollectionListener() {
            @Override
            public void onComplete(Throwable error, List<HashMap<String, Object>> collectionsNeedsTobeUpdated) {
                if (listener != null) {
                    listener.onComplete(error, collectionsToCheck, collectionsNeedsTobeUpdated);
                }
            }
        });
    }

    /**
     * On a check error the listener is still called, without syncing, so callers get a completion
     * either way.
     */
    public void checkAndSyncIfNeed(List<String> collectionNames, final ISyncListener listener) {

        check(collectionNames, new ICheckListener() {
            @Override
            public void onComplete(Throwable error, List<HashMap<String, Object>> collectionsChecked, List<HashMap<String, Object>> collectionsNeedsTobeUpdated) {
                if (error != null) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else {
                    sync(collectionsChecked, collectionsNeedsTobeUpdated, listener);
                }
            }
        });
    }

    /**
     * Returns one map per requested name, in the same order, holding collectionName and since.
     * since is the row's updatedAt from the collections table, or 0L when no row exists. Before
     * init sets the helper, the list is empty. Example: names [screen, variable] with only screen
     * stored at 1500 give [{screen, 1500}, {variable, 0}].
     */
    private List<HashMap<String, Object>> getCollections(List<String> collectionNames) {
        List<HashMap<String, Object>> result = new ArrayList<>();

        if (mDbHelper != null) {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            List<HashMap<String, Object>> r = AMDatabaseTool.readDataFromQuery(db,
                    String.format("select * from collections where _id in (%s)",
                            AMDatabaseTool.generateINStatementPattern(collectionNames)));

            for (String collectionName : collectionNames) {
                HashMap<String, Object> found = null;
                for (HashMap<String, Object> row : r) {
                    String id = DBDataParser.getNullable(row, "_id");
                    if (TextUtils.equals(collectionName, id)) {
                        found = row;
                        break;
                    }
                }

                HashMap hashMap = new HashMap();
                hashMap.put("collectionName", collectionName);
                hashMap.put("since", found == null ? 0l : found.get("updatedAt"));
                result.add(hashMap);
            }
        }

        return result;
    }

    /**
     * Creates a table for every supported collection from its mapping schema, looked up by the
     * lowercase name. Fixed fields keep their column and type, dynamic fields become text columns,
     * and any _id entry is dropped because _id is always added as the text primary key.
     */
    private void createMissingTables() {
        ArrayList<String> allCollections = new ArrayList<>(sSupportedContentCollections);
        allCollections.addAll(sSupportedActivityCollections);

        // A collection without a mapping schema is skipped and gets no table; the rest are
        // still created.
        for (String collectionName : allCollections) {
            ChestMappingSchema schema = ChestSynchronizerUtils.getMappingSchema(mContext, collectionName.toLowerCase());
            if (schema == null) {
                continue;
            }

            ArrayList<HashMap<String, String>> columns = new ArrayList<>();
            if (schema.fields != null) {
                for (HashMap<String, Object> f : schema.fields) {
                    if (TextUtils.equals("_id", DBDataParser.getNullable(f, "column"))) {
                        continue;
                    }
                    HashMap<String, String> c = new HashMap<>();
                    c.put("column", DBDataParser.getNullable(f, "column"));
                    c.put("type", DBDataParser.getNullable(f, "type"));
                    columns.add(c);
                }
            }
            if (schema.dynamicFields != null) {
                for (HashMap<String, Object> f : schema.dynamicFields) {
                    if (TextUtils.equals("_id", DBDataParser.getNullable(f, "name"))) {
                        continue;
                    }
                    HashMap<String, String> c = new HashMap<>();
                    c.put("column", DBDataParser.getNullable(f, "name"));
                    c.put("type", "string");
                    columns.add(c);
                }
            }

            // Appends "name type, " for each column; types other than integer and string get no
            // SQL type, which SQLite accepts. Example: title (string) and rank (integer) give
            // "title text, rank int, " and the query "CREATE TABLE IF NOT EXISTS screen (title
            // text, rank int, _id TEXT PRIMARY KEY)". The trailing comma is why _id comes last.
            StringBuilder b = new StringBuilder();
            for (HashMap<String, String> f : columns) {
                b.append(f.get("column"));
                b.append(" ");
                switch (f.get("type")) {
                    case "integer":
                        b.append("int");
                        break;
                    case "string":
                        b.append("text");
                        break;
                }
                b.append(", ");
            }

            // IF NOT EXISTS leaves an existing table untouched, so columns later added to a schema
            // are not added to a table that already exists.
            String query = String.format("CREATE TABLE IF NOT EXISTS %s (%s_id TEXT PRIMARY KEY)", collectionName, b);
            Log.i(TAG, "Creating missing table if need: table: " + collectionName + " query: " + query);
            // A failing statement is printed and skipped, so the remaining tables are still
            // created.
            try {
                mDbHelper.getWritableDatabase().execSQL(query);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the event without sending it. Returning this lets calls chain, e.g.
     * addActivityEvent(a).flushActivityEvents(null).
     */
    public ChestSynchronizer addActivityEvent(HashMap<String, Object> e) {
        mActivityEventsUndispatched.add(e);
        return this;
    }

    public ChestSynchronizer addAnalyticEvent(HashMap<String, Object> e) {
        mAnalyticEventsUndispatched.add(e);
        return this;
    }

    /**
     * Audio note events flagged upload_failed are pulled out first and rebuilt separately. The
     * rest are copied into a batch and the queue is cleared, so events added during the upload
     * start a new batch. On success, pending entries equal to an uploaded one are removed; on
     * failure the batch is appended back for the next flush. An empty queue reports success at
     * once.
     */
    public void flushActivityEvents(final IFlushEventsListener listener) {
        if (mActivityEventsUndispatched.size() == 0) {
            if (listener != null) {
                listener.onComplete(true);
            }
            return;
        }

        Log.i(TAG, "Activity Events will be uploaded: " + mActivityEventsUndispatched.size());

        final ArrayList<HashMap<String, Object>> audioNotes = getAudioNoteEvents();
        final ArrayList<HashMap<String, Object>> events = new ArrayList<>(mActivityEventsUndispatched);
        mActivityEventsUndispatched.clear();
        ChestApiCalls.saveActivityEvents(events, new ChestApiCalls.ISaveActivityEventsListener() {
            @Override
            public void onComplete(Throwable error, boolean isSuccess) {
                if (isSuccess) {
                    Log.i(TAG, "Activity Events uploaded: " + events.size());
                    mActivityEventsUndispatched.removeAll(events);
                } else {
                    Log.i(TAG, "Activity Events NOT uploaded: " + events.size());
                    mActivityEventsUndispatched.addAll(events);
                }
                if (listener != null) {
                    listener.onComplete(isSuccess);
                }
            }
        });

        // Audio rebuilds are queued after the batch upload has been started, whatever its result.
        if (!audioNotes.isEmpty()) {
            uploadAudioNotes(audioNotes);
        }
    }

    /**
     * Walks the queue backwards so that removing an entry does not shift entries not yet visited.
     * An event qualifies only if its "event" is QA.Note and it has both upload_failed and a
     * non-null note_object. Qualifying events are removed from the queue and returned.
     */
    private ArrayList<HashMap<String, Object>> getAudioNoteEvents() {
        ArrayList<HashMap<String, Object>> notes = new ArrayList<>();
        if (!mActivityEventsUndispatched.isEmpty()) {
            for (int index = mActivityEventsUndispatched.size() - 1; index >= 0; index--) {
                HashMap<String, Object> eventCheck = mActivityEventsUndispatched.get(index);
                if (eventCheck.get("event").equals("QA.Note")
                        && eventCheck.containsKey("upload_failed")
                        && eventCheck.containsKey("note_object")) {
                    if (eventCheck.get("note_object") != null) {
                        notes.add(eventCheck);
                        mActivityEventsUndispatched.remove(eventCheck);
                    }
                }
            }
        }
        return notes;
    }

    /**
     * Rebuilds each note on the single audio thread from its note_object fields: _id, questionID,
     * path, text and deleted. The rebuilt event is queued through the singleton. If it no longer
     * carries upload_failed, a flush starts; otherwise the next flush picks it out again.
     */
    private void uploadAudioNotes(final ArrayList<HashMap<String, Object>> audioNotes) {
        for (final Map audioNote : audioNotes) {
            audioNoteUploadService.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> noteObject = (HashMap<String, Object>) audioNote.get("note_object");
                    ChestActivityEventFactory.buildEventForDDSEPNoteAudio(noteObject.get("_id").toString(),
                            noteObject.get("questionID").toString(),
                            noteObject.get("path").toString(),
                            noteObject.get("text").toString(),
                            noteObject.get("deleted") != null && noteObject.get("deleted").equals("1"),
                            new ChestActivityEventFactory.IAGAEventFactoryNoteAudioListener() {
                                @Override
                                public void onComplete(HashMap<String, Object> e) {
                                    if (e != null) {
                                        ChestSynchronizer.getInstance().addActivityEvent(e);
                                    }
                                    // An event without the upload_failed flag is ready to be dispatched.
                                    if (e != null && !e.containsKey("upload_failed")) {
                                        ChestSynchronizer.getInstance().flushActivityEvents(null);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Uses the same batching as flushActivityEvents but has no audio step: the queue is copied and
     * cleared, and a failed batch is appended back.
     */
    public void flushAnalyticEvents(final IFlushEventsListener listener) {
        if (mAnalyticEventsUndispatched.size() == 0) {
            if (listener != null) {
                listener.onComplete(true);
            }
            return;
        }

        Log.i(TAG, "Analytic Events will be uploaded: " + mAnalyticEventsUndispatched.size());

        final ArrayList<HashMap<String, Object>> events = new ArrayList<>(mAnalyticEventsUndispatched);
        mAnalyticEventsUndispatched.clear();
        ChestApiCalls.saveAnalyticEvents(events, new ChestApiCalls.ISaveActivityEventsListener() {
            @Override
            public void onComplete(Throwable error, boolean isSuccess) {
                if (isSuccess) {
                    Log.i(TAG, "Analytic Events uploaded: " + events.size());
                    mAnalyticEventsUndispatched.removeAll(events);
                } else {
                    Log.i(TAG, "Analytic Events NOT uploaded: " + events.size());
                    mAnalyticEventsUndispatched.addAll(events);
                }
                if (listener != null) {
                    listener.onComplete(isSuccess);
                }
            }
        });
    }

    /**
     * Receives the check result: the error from the server call, the local since snapshot and the
     * server's list of collections to update.
     */
    public interface ICheckListener {
        void onComplete(Throwable error, List<HashMap<String, Object>> collections, List<HashMap<String, Object>> collectionsNeedToUpdate);
    }

    public interface ISyncListener {
        void onComplete();
    }

    /**
     * isSuccess is also true when there was nothing to send.
     */
    public interface IFlushEventsListener {
        void onComplete(boolean isSuccess);
    }

    /**
     * INSTANCE is created when Holder is first loaded, which happens on the first getInstance
     * call.
     */
    private static class Holder {
        static final ChestSynchronizer INSTANCE = new ChestSynchronizer();
    }
}
