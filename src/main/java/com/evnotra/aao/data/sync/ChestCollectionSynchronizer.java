/*
 * Pulls changed records of one remote Bend collection into the local SQLite table with the same
 * name, then downloads the files those records point to into the app's data directory. sync counts
 * the matching objects and splits them into pages. For each page, fetchAndProcessObjects maps
 * every object through the collection's ChestMappingSchema, writes the rows in one transaction and
 * starts the page's downloads; a shared countdown fires the caller's listener after the last page
 * reports back. Downloads that throw IOException are remembered in SharedPreferences under keys
 * built from the collection name and the URL, so retryDownloadsIfAny can replay them later.
 */
package com.evnotra.aao.data.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.data.sync.utils.BlockedPrimitive;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melronex.bend.BendClient;
import com.melronex.bend.BendFile;
import com.melronex.bend.BendFileCollection;
import com.melronex.bend.BendFilesListener;
import com.melronex.bend.BendLruCache;
import com.melronex.bend.BendNumberListener;
import com.melronex.bend.BendObject;
import com.melronex.bend.BendObjectCollection;
import com.melronex.bend.BendObjectsListener;
import com.melronex.bend.BendQuery;
import com.melronex.bend.BendUser;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.util.RoboAsyncTask;

/**
 * Each instance is bound to one collection name and one lower time bound, mDbSince, so another
 * collection or another starting point needs a new instance.
 */
public class ChestCollectionSynchronizer {

    /**
     * Not final because the constructor appends the collection name, so log lines read like
     * "ChestCollectionSynchronizer: screen".
     */
    private String TAG = ChestCollectionSynchronizer.class.getSimpleName();

    /**
     * A single worker thread, so the audio-note downloads queued by fetchBendFileForDownload run
     * one at a time in submission order, outside the page's background task.
     */
    private final ExecutorService audioNoteDownloadService = Executors.newSingleThreadExecutor();

    private Context mContext;
    /**
     * Used as-is as the remote collection name, the table name, the prefix of the "_fts" table and
     * the prefix of the failed-download preference keys; only the schema lookup lowercases it.
     */
    private String mCollectionName;
    /**
     * fetchAndProcessObjects takes the resolvable fields from the schema passed to it, but reads
     * field mappings, FTS fields, dynamic fields and download settings from this field.
     */
    private ChestMappingSchema mMappingSchema;
    private SQLiteAssetHelper mDbHelper;

    private SharedPreferences mSharedPreferences;

    /**
     * Placeholder tokens replaced in dynamic-field templates before they are resolved; the only
     * one registered is "{android_data_dir}", mapped to the app's data directory.
     */
    private HashMap<String, String> mKnownSubstitutions = new HashMap<>();

    /**
     * mDbSince is the lower bound for "_bmd.updatedAt" in the sync query, so only objects updated
     * after it are fetched.
     */
    private long mDbSince, mBendSince;
    /**
     * When true and a user is logged in, the query is limited to that user's objects instead of
     * using the platform filter.
     */
    private boolean mIsUserActivity;


    public ChestCollectionSynchronizer(Context context,
                                       SQLiteAssetHelper dbHelper,
                                       String collectionName,
                                       boolean isUserActivity,
                                       long dbSince,
                                       long bendSince) {
        TAG += ": " + collectionName;
        mContext = context;
        mDbHelper = dbHelper;
        mCollectionName = collectionName;
        mIsUserActivity = isUserActivity;
        mDbSince = dbSince;
        mBendSince = bendSince;
        // Looked up by the lowercased name and may be null; sync repeats the same lookup and stops
        // early when it finds no schema.
        mMappingSchema = ChestSynchronizerUtils.getMappingSchema(mContext, mCollectionName.toLowerCase());
        mKnownSubstitutions.put("{android_data_dir}", mContext.getApplicationInfo().dataDir);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Replays the downloads recorded by addFailedDownload on a background task. Each retry goes
     * through downloadAndStoreResource, which drops the URL from the stored set on success and
     * records it again on failure, so repeated calls only retry what still fails.
     */
    public void retryDownloadsIfAny() {
        new RoboAsyncTask<Void>(AAOApplication.getInstance()) {
            @Override
            public Void call() throws Exception {
                // A null default means nothing has been recorded for this collection yet.
                Set<String> failedUrls = mSharedPreferences.getStringSet(mCollectionName + "_failed_urls", null);
                if(failedUrls != null && failedUrls.size() > 0) {
                    Log.i(TAG, String.format("Will retry to download %d files", failedUrls.size()));
                    // Iterates over a copy because a set returned by SharedPreferences must not be
                    // modified, and each retry rewrites the stored set.
                    for (String url : new HashSet<>(failedUrls)) {
                        String relativePath = mSharedPreferences.getString(url + "_relativePath", null);
                        String filename = mSharedPreferences.getString(url + "_filename", null);
                        // A URL without both a stored directory and a stored file name is skipped
                        // but stays in the set.
                        if(!TextUtils.isEmpty(relativePath) && !TextUtils.isEmpty(filename)) {
                            Log.i(TAG, String.format("Retrying to download '%s' into '%s%s'", url, relativePath, filename));
                            downloadAndStoreResource(url, relativePath, filename);
                        }
                    }
                }
                return null;
            }

            // Failures are only printed; no caller is notified.
            @Override
            public void onException(Exception e) {
               e.printStackTrace();
            }

            @Override
            public void onSuccess(Void aVoid) {

            }
        }.execute();
    }

    /**
     * Starts an asynchronous sync and returns at once. listener.onComplete is called when the work
     * ends on any path, including a failed count, a missing schema and per-page errors, so it
     * signals completion rather than success; listener may be null.
     */
    public void sync(IAGACollectionSynchronizerListener listener) {

        ChestSyncNotifier.notify(this.mContext, this.mCollectionName, ChestSyncNotifier.EventType.CollectionSyncStart);

        BendQuery latestObjectsQuery = new BendQuery();
        // Incremental fetch: only objects whose update time is strictly after mDbSince are
        // selected.
        latestObjectsQuery.addCondition("_bmd.updatedAt", BendQuery.BendOperation.GreaterThan, mDbSince);

        // Platform filter
        BendQuery finalQuery = latestObjectsQuery;
        // User-activity collections are narrowed to the current user's objects. Otherwise, and
        // also when no user is logged in, an object is kept if its "platform" is missing, null or
        // "android".
        if(mIsUserActivity && BendUser.getCurrentUser() != null) {
            BendQuery qUserActivity = new BendQuery();
            qUserActivity.addCondition("user._id", BendQuery.BendOperation.Equals,  BendUser.getCurrentUser().getId());
            finalQuery = finalQuery.and(qUserActivity);
        } else {
            BendQuery qPlatform = new BendQuery().addCondition("platform", BendQuery.BendOperation.Exists, false)
                    .or(new BendQuery().addCondition("platform", BendQuery.BendOperation.Equals, null))
                    .or(new BendQuery().addCondition("platform", BendQuery.BendOperation.Equals, "android"));

            finalQuery = finalQuery.and(qPlatform);
        }

        final BendQuery query = finalQuery;
        BendClient.runAnonymously(new Runnable() {
            @Override
            public void run() {
                BendObjectCollection collection = new BendObjectCollection(mCollectionName);
                // A count request sizes the pagination first; the objects themselves are fetched
                // only inside this callback.
                collection.count(query, null, new BendNumberListener() {
                    @Override
                    public void onSuccess(@Nullable Response response, @Nullable Number number, boolean fromCache) {
                        // A null count is treated as zero, which ends the sync at once.
                        int bendObjectsCount = (number != null) ? number.intValue() : 0;

                        Log.i(TAG, "Bend Objects to be fetched: " + bendObjectsCount);
                        if(response != null) {
                            Log.i(TAG, "Bend Objects Fetched with status: " + response.message());
                        }

                        String collectionName = mCollectionName.toLowerCase();
                        // The schema is looked up again here; without one nothing is fetched and
                        // the listener completes.
                        final ChestMappingSchema mappingSchema = ChestSynchronizerUtils.getMappingSchema(mContext, collectionName);
                        if (mappingSchema != null) {
                            BendQuery finalQuery = query;
                            // The page size is the whole count, capped at 10000, so 25000 objects
                            // give three pages of 10000.
                            finalQuery.limit = bendObjectsCount > 10000 ? 10000 : bendObjectsCount;
                            if (mappingSchema.resolvableFields != null && mappingSchema.resolvableFields.size() > 0) {
                                // With resolvable fields, the page size becomes 100 divided by
                                // their number and replaces the cap: 3 fields give 100 / 3 = 33 in
                                // integer division.
                                finalQuery.limit = 100 / mappingSchema.resolvableFields.size();
                            }

                            // Countdown of pages still running, shared by every page callback. For
                            // 250 objects at 33 per page it starts at ceil(250 / 33) = 8. With 0
                            // objects and a page size of 0, 0f / 0f is NaN, which casts to 0.
                            final BlockedPrimitive primitive = new BlockedPrimitive();
                            primitive.i = (int) Math.ceil( (float)bendObjectsCount / (float)finalQuery.limit);
                            // A zero page size or a zero count means there is nothing to fetch, so
                            // the listener completes without any page request.
                            if ((finalQuery.limit == 0 || bendObjectsCount == 0) && listener != null) {
                                listener.onComplete();
                            } else {

                                // Pages are requested with skip 0, limit, 2 × limit and so on
                                // while skip is below the count. For 250 objects at 33 per page
                                // this gives skips 0, 33 up to 231: eight calls, matching the
                                // countdown.
                                for (int k = 0; finalQuery.limit * k < bendObjectsCount; k++) {
                                    finalQuery.skip = finalQuery.limit * k;
                                    fetchAndProcessObjects(finalQuery, mappingSchema, new IFetchAndProcessObjectsListener() {
                                        @Override
                                        public void onComplete() {

                                            ChestSyncNotifier.notify(mContext, mCollectionName, ChestSyncNotifier.EventType.CollectionPartSyncEnd);

                                            // The countdown reaches zero once every page has
                                            // reported, whether it succeeded or failed. Cached
                                            // models built from this collection are then
                                            // invalidated so they are rebuilt from the updated
                                            // table.
                                            primitive.i--;
                                            if (primitive.i == 0) {
                                                // Matches the collection name case-sensitively;
                                                // names that are not listed invalidate nothing.
                                                switch (mCollectionName) {
                                                    case "screen":
                                                        AMScreenFactory.getInstance().invalidateScreenDbModels();
                                                        break;
                                                    case "dataSet":
                                                    case "screenWidget":
                                                        AMScreenFactory.getInstance().invalidateFeedWidgetDbModels();
                                                        break;
                                                    case "globalStyle":
                                                        AMScreenFactory.getInstance().invalidateItemStyleDbModels();
                                                        AMScreenFactory.getInstance().invalidateSectionStyleDbModels();
                                                        break;
                                                    default:break;
                                                }
                                                if (listener != null) {
                                                    listener.onComplete();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            Log.w(TAG, "Mapping schema missing.");

                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts a mapped row to ContentValues and picks the storage type per value. Integer, Short
     * and Byte become int; Long stays long; any other Number, such as Double or Float, becomes
     * double; Boolean and byte[] keep their type; null becomes SQL NULL; anything else, a nested
     * map for instance, is stored as its toString() text. An "integer" field that arrives as 3.0
     * from JSON is therefore written as the real number 3.0.
     */
    private static ContentValues toContentValues(Map<String, Object> map) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            if (v == null) values.putNull(e.getKey());
            else if (v instanceof Integer || v instanceof Short || v instanceof Byte) values.put(e.getKey(), ((Number) v).intValue());
            else if (v instanceof Long) values.put(e.getKey(), (Long) v);
            else if (v instanceof Number) values.put(e.getKey(), ((Number) v).doubleValue());
            else if (v instanceof Boolean) values.put(e.getKey(), (Boolean) v);
            else if (v instanceof byte[]) values.put(e.getKey(), (byte[]) v);
            else values.put(e.getKey(), v.toString());
        }
        return values;
    }

    /**
     * A missing or non-Boolean "enabled" value counts as enabled, so only an explicit false
     * disables an object.
     */
    private boolean isEnabled(BendObject object) {

        boolean enabled = true;
        if (object.get("enabled") != null && object.get("enabled").getClass().equals(Boolean.class)) {
            enabled = (boolean) object.get("enabled");
        }

        return enabled;
    }
    /**
     * A missing "deleted" value means not deleted; a present value is cast to boolean, which
     * requires it to be a Boolean.
     */
    private boolean isDeleted(BendObject object) {

        boolean deleted = false;
        if (object.get("deleted") != null) {
            deleted = (boolean) object.get("deleted");
        }

        return deleted;
    }

    /**
     * Fetches one page and applies it to the local table. The fetch callback hands the list to a
     * background task. That task deletes disabled or deleted objects, upserts the rest, stamps the
     * "collections" row, then downloads the files the objects reference. listener.onComplete is
     * called on task success, on task failure and on fetch failure.
     */
    private void fetchAndProcessObjects(BendQuery query, final ChestMappingSchema mappingSchema, final IFetchAndProcessObjectsListener listener) {

        Log.i(TAG, "Fetch and process objects limit: " + query.limit + " skip: " + query.skip);
        ChestSyncNotifier.notify(mContext, mCollectionName, ChestSyncNotifier.EventType.CollectionPartSyncStart);

        BendObjectCollection collection = new BendObjectCollection(this.mCollectionName);
        // Resolvable field names go with the query as an array, or as null when the schema has
        // none; NetworkOnly bypasses the library's LRU cache.
        collection.query(query, (mappingSchema.resolvableFields == null) ? null : mappingSchema.resolvableFields.toArray(new String[mappingSchema.resolvableFields.size()]), BendLruCache.CachePolicy.NetworkOnly, new BendObjectsListener() {
            @Override
            public synchronized void onSuccess(@Nullable Response response, @NonNull List<BendObject> list, boolean fromCache) {


                // Database writes and downloads run off the callback thread in a RoboAsyncTask;
                // its onSuccess or onException completes the page.
                new RoboAsyncTask<Void>(AAOApplication.getInstance()) {

                    @Override
                    public synchronized Void call() throws Exception {

                        Log.i(TAG, "Start updating DB table with " + list.size() + " objects");

                        // A working copy: objects to drop move from it into bendObjectsToDelete,
                        // so only objects to upsert remain.
                        List<BendObject> bendObjects = new ArrayList<>(list);
                        List<BendObject> bendObjectsToDelete = new ArrayList<>();

                        if(mCollectionName.equals("qaUserCredit")) {
                            Log.i(TAG, "Here we go");
                        }

                        for (BendObject bendObject : list) {
                            if (!isEnabled(bendObject) || isDeleted(bendObject)) {
                                bendObjects.remove(bendObject);
                                bendObjectsToDelete.add(bendObject);
                            }
                        }

                        Log.i(TAG, "Bend Objects to be deleted: " + bendObjectsToDelete.size());
                        Log.i(TAG, "Bend Objects to be updated: " + bendObjects.size());

                        long updatedAt = mDbSince;
                        for (BendObject bendObject : bendObjects) {
                            updatedAt = Math.max(bendObject.getUpdatedAtReducingNanos(), updatedAt);
                        }
                        // Mapping happens before the transaction and can also queue audio-note
                        // downloads, which may finish before or after the rows are written.
                        List<HashMap<String, Object>> mappedObjectsArray = mapBendObjectsToDatabaseObjectsWithMappingSchema(bendObjects);

                        SQLiteDatabase db = mDbHelper.getWritableDatabase();
                        try {
                            // The deletes, the inserts and the "collections" row commit together.
                            // An exception skips setTransactionSuccessful, so endTransaction in
                            // finally rolls everything back and the exception reaches onException.
                            db.beginTransaction();
                            // Disabled or deleted objects are removed from the table by "_id",
                            // and from "<collection>_fts" when the schema has FTS fields.
                            boolean hasFts = mMappingSchema.ftsFields != null && !mMappingSchema.ftsFields.isEmpty();
                            for (BendObject bendObject : bendObjectsToDelete) {
                                String objectId = DBDataParser.getNullable(bendObject, "_id");
                                mDbHelper.getWritableDatabase().delete(mCollectionName, "_id = ?", new String[] { objectId });
                                if (hasFts) {
                                    mDbHelper.getWritableDatabase().delete(mCollectionName + "_fts", "_id = ?", new String[] { objectId });
                                }
                            }

                            Log.i(TAG, mappedObjectsArray.toString());
                            for (HashMap<String, Object> mappedObject : mappedObjectsArray) {
                                HashMap<String, Object> rowValues = new HashMap<>(mappedObject);
                                // These keys carry download and FTS data rather than column
                                // values, so they are stripped before the insert.
                                rowValues.remove("downloads");
                                rowValues.remove("remoteURL");
                                rowValues.remove("localURL");
                                rowValues.remove("fts");

                                // The map becomes ContentValues, keeping each value's type.
                                ContentValues rowContentValues = toContentValues(rowValues);
                                // CONFLICT_REPLACE replaces an existing row whose unique key
                                // conflicts. Columns missing from the map, such as fields absent
                                // from the object, take their default values instead of keeping
                                // the old ones.
                                mDbHelper.getWritableDatabase().insertWithOnConflict(mCollectionName, null, rowContentValues, SQLiteDatabase.CONFLICT_REPLACE);

                                if(mappedObject.get("fts") != null) {
                                    // Each FTS entry holds a single column, so every FTS field
                                    // becomes its own row in "<collection>_fts", keyed by the
                                    // object's "_id". The object's old FTS rows are removed first.
                                    String objectId = DBDataParser.getNullable(mappedObject, "_id");
                                    if (hasFts) {
                                        mDbHelper.getWritableDatabase().delete(mCollectionName + "_fts", "_id = ?", new String[] { objectId });
                                    }
                                    // The cast relies on mapObjectToObjectWithMappingSchema
                                    // storing "fts" as a list of single-entry maps.
                                    for (HashMap<String, Object> ftsObject : (List<HashMap<String, Object>>)mappedObject.get("fts")) {
                                        rowContentValues = toContentValues(ftsObject);
                                        rowContentValues.put("_id", objectId);
                                        mDbHelper.getWritableDatabase().insertWithOnConflict(mCollectionName + "_fts", null, rowContentValues, SQLiteDatabase.CONFLICT_REPLACE);
                                    }
                                }

                            }

                            // Marked successful before the "collections" write, which still joins
                            // the open transaction because endTransaction has not run yet.
                            db.setTransactionSuccessful();

                            ContentValues objVals = new ContentValues();
                            objVals.put("_id", mCollectionName);
                            // The sync time is stored as the current milliseconds times 1,000,000,
                            // so 1,000 ms becomes 1,000,000,000.
                            objVals.put("updatedAt", System.currentTimeMillis() * 1000 * 1000);
                            mDbHelper.getWritableDatabase().insertWithOnConflict("collections", null, objVals, SQLiteDatabase.CONFLICT_REPLACE);

                        } catch(Exception e) {
                            e.printStackTrace();
                            // Rethrown after printing so the task reports failure and the
                            // transaction is not committed.
                            throw e;
                        } finally {
                            db.endTransaction();
                        }

                        // Downloads start only after the commit and run inline in this task, so
                        // the page does not complete until they have ended.
                        if (mMappingSchema.downloadable) {

                            for (HashMap<String, Object> mappedObject : mappedObjectsArray) {

                                String remoteURL = DBDataParser.getNullable(mappedObject, "remoteURL");
                                String localUrl = DBDataParser.getNullable(mappedObject, "localURL");
                                String localDirectory = "";
                                String filename = null;
                                // Splits localURL into a directory and a file name:
                                // "/media/7/cover.jpg" gives localDirectory "/media/7/" and
                                // filename "cover.jpg", and the relative "media/cover.jpg" gives
                                // "media/" and "cover.jpg".
                                Uri localUri = Uri.parse(localUrl);
                                if (localUri != null) {
                                    String uriPath = localUri.getPath();
                                    if (uriPath != null && uriPath.startsWith("/")) {
                                        localDirectory = "/";
                                    }
                                    filename = localUri.getLastPathSegment();
                                    List<String> segments = localUri.getPathSegments();
                                    for (int k = 0; k < segments.size() - 1; k++) {
                                        localDirectory = localDirectory + segments.get(k) + "/";
                                    }
                                }

                                // A bare file name such as "cover.jpg" leaves localDirectory
                                // empty, so nothing is downloaded for it.
                                if (!TextUtils.isEmpty(remoteURL) && !TextUtils.isEmpty(localDirectory) && !TextUtils.isEmpty(filename)) {
                                    downloadAndStoreResource(remoteURL, localDirectory, filename);
                                }

                            }
                        }

                        for (HashMap<String, Object> mappedObject : mappedObjectsArray) {
                            // Every mapped object carries a "downloads" list, possibly empty,
                            // because mapping always stores one.
                            ArrayList<HashMap<String, Object>> downloads = (ArrayList<HashMap<String, Object>>) mappedObject.get("downloads");
                            for (HashMap<String, Object> downloadable : downloads) {
                                // now downloading resources for each object

                                String urlToLoad = DBDataParser.getNullable(downloadable, "remoteURL");

                                String containerPath = DBDataParser.getNullable(downloadable, "containerPath");
                                String fileId = DBDataParser.getNullable(downloadable, "_id");
                                String filename = DBDataParser.getNullable(downloadable, "filename");
                                if(!TextUtils.isEmpty(urlToLoad) &&
                                   !TextUtils.isEmpty(containerPath) &&
                                   !TextUtils.isEmpty(fileId) &&
                                   !TextUtils.isEmpty(filename) ) {
                                    // Files land in "<containerPath>/<fileId>/<filename>" relative
                                    // to the data directory, for example "files/ab12/manual.pdf".
                                    String localDirectory = containerPath + "/" + fileId;
                                    downloadAndStoreResource(urlToLoad, localDirectory, filename);
                                }
                            }
                        }

                        Log.i(TAG, "End updating DB table");
                        return null;
                    }

                    @Override
                    public void onException(Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }.execute();

            }

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                if (listener != null) {
                    listener.onComplete();
                }
            }

        });
    }

    /**
     * Maps each fetched object from remote fields to table columns and keeps the input order.
     */
    private List<HashMap<String, Object>> mapBendObjectsToDatabaseObjectsWithMappingSchema(List<BendObject> objects) {

        List<HashMap<String, Object>> output = new ArrayList<>();
        for (BendObject o : objects) {
            HashMap<String, Object> converted = mapObjectToObjectWithMappingSchema(o, ChestMappingSchema.AGAMappingDirection.FieldToColumn);
            output.add(converted);
        }

        return output;
    }

    /**
     * Builds one row map from an object using mMappingSchema. Besides column values, the result
     * holds "fts" (FieldToColumn only, when the schema has FTS fields), each dynamic value under
     * its name, and always "downloads". ColumnToField swaps field and column names and skips FTS
     * and dynamic fields.
     */
    private HashMap<String, Object> mapObjectToObjectWithMappingSchema(HashMap<String, Object> object, ChestMappingSchema.AGAMappingDirection direction) {

        HashMap<String, Object> output = new HashMap<>();
        Gson gson = new GsonBuilder().create();

        if (mMappingSchema.fields != null) {
            List<HashMap<String, Object>> fields = new ArrayList<>(mMappingSchema.fields);
            // "_id" is always mapped to itself as a string, so every row keeps its key even when
            // the schema leaves it out.
            fields.add(new HashMap<String, Object>() {{
                put("field", "_id");
                put("column", "_id");
                put("type", "string");
            }});

            for (HashMap<String, Object> field : fields) {

                String from = DBDataParser.getNullable(field, "field");
                String to = DBDataParser.getNullable(field, "column");
                String type = DBDataParser.getNullable(field, "type");

                // ColumnToField reads columns and writes field names, so from and to swap; any
                // other direction nulls both, and the field is only logged.
                switch (direction) {
                    case FieldToColumn:
                    {
                        break;
                    }
                    case ColumnToField:
                    {
                        String tmp = to;
                        to = from;
                        from = tmp;
                        break;
                    }
                    default:
                    {
                        from = null;
                        to = null;
                    }
                }

                if (from != null && to != null) {
                    // Paths are resolved by AMJSONTypesConvertor, so "field" may name a nested
                    // value; a missing value leaves the column out of the row.
                    Object fromObject = AMJSONTypesConvertor.getValueByPath(object, from);
                    if (fromObject == null) {
                        Log.w(TAG, "fromObject by path '" + from + "' not found");
                        continue;
                    }

                    // Types other than the cases below, such as "string", pass the value through
                    // unchanged. "json-array" is stored as its Gson JSON text, so a list of "a"
                    // and "b" becomes ["a","b"].
                    switch (type) {
                        case "json-dict":
                        {
                            break;
                        }
                        case "json-array":
                        {
                            fromObject = gson.toJson(fromObject);
                            break;
                        }
                        case "integer":
                        {
                            // For "integer", Double, Float and Integer pass unchanged, so a Double
                            // stays a Double. true and false become 1 and 0, a numeric string such
                            // as "42" is parsed, and a string like "4.5" fails parsing and stays
                            // text. Long and every other type are logged and kept as they are.
                            if (fromObject instanceof Double ||
                                    fromObject instanceof Float ||
                                    fromObject instanceof Integer) {

                            } else if (fromObject instanceof Boolean) {
                                fromObject = (boolean) fromObject ? 1 : 0;
                            } else if (fromObject instanceof String) {
                                String str = fromObject.toString();
                                try {
                                    fromObject = Integer.parseInt(str);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.w(TAG, "'integer' type of fromObject " + fromObject + " not converted into DB format");
                            }
                            break;
                        }
                    }

                    output.put(to, fromObject);
                } else {
                    Log.e(TAG, "from OR to is null");
                }
            }

        }

        // Each FTS field produces a single-column row with HTML markup stripped by Html.fromHtml,
        // so "<b>Tea</b>" becomes "Tea". Fields without a value are left out, and the list is
        // stored even when it is empty.
        if (mMappingSchema.ftsFields != null && direction == ChestMappingSchema.AGAMappingDirection.FieldToColumn) {
            List<HashMap<String, Object>> ftsObjects = new ArrayList<>();
            for (HashMap<String, Object> ftsField : mMappingSchema.ftsFields) {
                String fieldName = DBDataParser.getNullable(ftsField, "field");
                String column = DBDataParser.getNullable(ftsField, "column");

                String strValue = DBDataParser.getNullable(object, fieldName);
                if( strValue != null) {
                    String str = Html.fromHtml(strValue).toString();
                    HashMap<String, Object> ftsRow = new HashMap<>();
                    ftsRow.put(column, str);
                    ftsObjects.add(ftsRow);
                }
            }
            output.put("fts", ftsObjects);
        }

        // A dynamic field computes a column from a template: known placeholders are substituted
        // first, then AMJSONTypesConvertor resolves the result against the object.
        if (mMappingSchema.dynamicFields != null && direction == ChestMappingSchema.AGAMappingDirection.FieldToColumn) {
            for (HashMap<String, Object> dynamicField : mMappingSchema.dynamicFields) {
                String name = DBDataParser.getNullable(dynamicField, "name");
                String value = DBDataParser.getNullable(dynamicField, "value");

                String convertedText = AMJSONTypesConvertor.convertValueByValuePath(object, finAndReplaceKnownSubstitutions(value));
                output.put(name, convertedText);
            }
        }

        // Each schema download entry is resolved against the object into concrete remoteURL,
        // containerPath, _id and filename strings, which fetchAndProcessObjects uses later.
        ArrayList<HashMap<String, Object>> downloads = new ArrayList<>();
        if(mMappingSchema.downloads != null) {
            for (HashMap<String, Object> downloadPath : mMappingSchema.downloads) {
                String remoteURL = DBDataParser.getNullable(downloadPath, "remoteURL");
                String containerPath = DBDataParser.getNullable(downloadPath, "containerPath");
                String _id = DBDataParser.getNullable(downloadPath, "_id");
                String filename = DBDataParser.getNullable(downloadPath, "filename");
                String remoteURLConv = AMJSONTypesConvertor.convertValueByValuePath(object, remoteURL);
                String containerPathConv = AMJSONTypesConvertor.convertValueByValuePath(object, containerPath);
                String _idConv = AMJSONTypesConvertor.convertValueByValuePath(object, _id);
                String filenameConv = AMJSONTypesConvertor.convertValueByValuePath(object, filename);
                HashMap<String, Object> item = new HashMap<>();
                item.put("remoteURL", remoteURLConv);
                item.put("containerPath", containerPathConv);
                item.put("_id", _idConv);
                item.put("filename", filenameConv);
                downloads.add(item);
            }
        }
        output.put("downloads", downloads);

        // Runs during mapping and may start a network query, so an audio download can begin before
        // the row is stored.
        checkForDownloadableAudioFile(object, output);

        return output;
    }

    /**
     * Queues an audio-note download only when the object is not deleted, has a non-null
     * "audioBlobM4A" and the mapped row has a "path". The blob must be a map whose "_type" is
     * "BendFile" and whose "_id" is non-empty.
     */
    private void checkForDownloadableAudioFile(HashMap<String, Object> object, Map<String, Object> output) {

        boolean isDeleted = (object.containsKey("deleted") && (boolean) object.get("deleted"));
        if(isDeleted) {
            return;
        }

        if(!object.containsKey("audioBlobM4A") || object.get("audioBlobM4A") == null) {
            return;
        }

        if(!output.containsKey("path")) {
            return;
        }

        Map audioBlobM4A = (Map) object.get("audioBlobM4A");

        // Missing keys default to empty strings, which fail the check below.
        String fileType = audioBlobM4A.containsKey("_type") ? audioBlobM4A.get("_type").toString() : "";
        String fileId = audioBlobM4A.containsKey("_id") ? audioBlobM4A.get("_id").toString() : "";

        if ("BendFile".equals(fileType) && !TextUtils.isEmpty(fileId)) {

            fetchBendFileForDownload(output, fileId);

        }
    }

    /**
     * Looks up the file record by id, then hands each file that has a download URL to the single
     * audio executor. The file is saved as "item.m4a" next to the row's path, so a path of
     * "notes/9/entry.json" gives "notes/9/item.m4a" under the data directory.
     */
    private void fetchBendFileForDownload(final Map<String, Object> output, final String fileId) {
        final BendQuery query = new BendQuery("_id", BendQuery.BendOperation.Equals, fileId);
        final BendFileCollection fileCollection = new BendFileCollection();
        fileCollection.query(query, new String[]{}, BendLruCache.CachePolicy.NetworkOnly, new BendFilesListener() {

            @Override
            public void onFailure(@Nullable Response response, @Nullable Throwable throwable) {
                // A lookup failure is only logged and is not recorded for retry, because no
                // download was attempted.
                Log.w(TAG, String.format("Error fetching BendFile '%s'", fileId), throwable);
            }

            @Override
            public void onSuccess(@Nullable Response response, @NonNull List<BendFile> list) {
                for (BendFile file : list) {
                    final String downloadUrl = file.getDownloadUrl();
                    if(!TextUtils.isEmpty(downloadUrl)) {
                        audioNoteDownloadService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Read when the task runs, from the same map the row was built
                                // from.
                                String path = output.get("path").toString();
                                String relativePath = new File(path).getParent();
                                downloadAndStoreResource(downloadUrl, relativePath, "item.m4a");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Applies each registered placeholder by plain text replacement, so "{android_data_dir}/img"
     * becomes the data directory followed by "/img".
     */
    private String finAndReplaceKnownSubstitutions(String externalPath) {
        String output = externalPath;
        for (Map.Entry<String, String> pair : mKnownSubstitutions.entrySet()) {
            output = output.replace(pair.getKey(), pair.getValue());
        }

        return output;
    }

    /**
     * Streams the URL body into localPath in 4096-byte chunks and replaces any existing file. An
     * IOException propagates only after both streams are closed and an HTTP connection is
     * disconnected.
     */
    private void downloadResource(URL url, File localPath) throws IOException {

        URLConnection c = url.openConnection();
        InputStream in = null;
        FileOutputStream out = null;

        try {

            byte[] buffer = new byte[4096];
            int n;

            in = new BufferedInputStream(c.getInputStream());
            out = new FileOutputStream(localPath);
            while((n=in.read(buffer))!=-1)
            {
                out.write(buffer,0,n);
            }
            out.flush();

        }
        finally
        {
            close(in);
            close(out);
            if (c instanceof HttpURLConnection)
                ((HttpURLConnection) c).disconnect();
        }
    }

    /**
     * Close errors are swallowed so the cleanup in finally cannot hide the exception that caused
     * it.
     */
    private void close(Closeable cl)
    {
        try
        {
            if(cl!=null)
                cl.close();
        }
        catch(IOException e){}
    }

    /**
     * Synchronized copy-on-write: the stored set is copied, changed and written back together with
     * its per-URL keys, so calls on this instance do not interleave their read-modify-write.
     */
    private synchronized void removeFailedDownload(String fullURL) {
        Set<String> failedUrls = new HashSet<>(mSharedPreferences.getStringSet(mCollectionName + "_failed_urls", new HashSet<String>()));
        failedUrls.remove(fullURL);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(mCollectionName + "_failed_urls", failedUrls);
        editor.remove(fullURL + "_relativePath");
        editor.remove(fullURL + "_filename");
        editor.apply();
    }

    /**
     * Records a failed URL together with the directory and file name that retryDownloadsIfAny
     * needs to repeat it; a second failure for the same URL overwrites these values.
     */
    private synchronized void addFailedDownload(String fullURL, String relativePath, String filename) {
        Set<String> failedUrls = new HashSet<>(mSharedPreferences.getStringSet(mCollectionName + "_failed_urls", new HashSet<String>()));
        failedUrls.add(fullURL);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putStringSet(mCollectionName + "_failed_urls", failedUrls);
        editor.putString(fullURL + "_relativePath", relativePath);
        editor.putString(fullURL + "_filename", filename);
        editor.apply();
    }

    /**
     * Downloads into "<dataDir>/<relativePath>/<filename>", or into relativePath itself when it
     * already contains the data directory. Returns false without touching the failed-download
     * state when the target resolves outside the data directory. An IOException records the URL
     * for retry, and a success clears it.
     */
    private boolean downloadAndStoreResource(String fullURL, String relativePath, String filename) {
        Log.i(TAG, String.format("Downloading '%s'", fullURL));
        try {
            String dataDir = mContext.getApplicationInfo().dataDir;
            // With a dataDir of "/data/data/app", "files/ab12" gives "/data/data/app/files/ab12";
            // duplicate slashes from a leading or trailing "/" are collapsed by File.
            String resourceDirPath = relativePath.contains(dataDir) ? relativePath : String.format("%s/%s", dataDir, relativePath);
            File resourceFile = new File(String.format("%s/%s", resourceDirPath, filename));
            // The check uses canonical paths, so ".." segments or links that lead out of the data
            // directory are refused before any directory is created.
            if (!isInsideDirectory(new File(dataDir), resourceFile)) {
                Log.w(TAG, "Skipping download outside of app data dir: " + relativePath + filename);
                return false;
            }
            // The mkdirs result is ignored; a directory that could not be made shows up as an
            // IOException from FileOutputStream.
            new File(resourceDirPath).mkdirs();
            downloadResource(new URL(fullURL), resourceFile);
            removeFailedDownload(fullURL);
            return true;
        } catch (IOException e) {
            Log.i(TAG, "FAILED to download file in app data dir: " + relativePath + filename);
            addFailedDownload(fullURL, relativePath, filename);
            return false;
        }
    }

    /**
     * Compares canonical paths with a trailing separator on the base, so "/data/app2/x" is not
     * inside "/data/app", and the base directory itself does not count as inside.
     */
    private boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Per-page completion callback that drives the countdown in sync.
     */
    private interface IFetchAndProcessObjectsListener {
        void onComplete();
    }

    /**
     * Called by sync when the collection's sync has ended, whether or not it succeeded.
     */
    public interface IAGACollectionSynchronizerListener {
        void onComplete();
    }
}
