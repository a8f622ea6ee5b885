// Stand-in for com.readystatesoftware.sqliteasset.SQLiteAssetHelper of the changed copy the app was
// written against: the 6-argument constructor, MigrateListener and migrate() are not in the served
// 2.0.1.
package com.readystatesoftware.sqliteasset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An SQLiteOpenHelper whose database starts as a copy of a database shipped in the assets. On the
 * first open the asset (or, failing that, the same path under the app's data directory) is copied
 * to the databases folder; the copy keeps its own user_version. When that version is older than
 * the helper's, the MigrateListener is called once per step (old, old + 1), (old + 1, old + 2) ...
 * up to the helper's version, in one transaction.
 */
public class SQLiteAssetHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteAssetHelper";

    /**
     * Called for each version step while an older database is upgraded.
     */
    public interface MigrateListener {
        void onMigrate(SQLiteDatabase database, int oldVersion, int newVersion);
    }

    private final Context mContext;
    private final String mAssetPath;
    private final File mDatabaseFile;
    private MigrateListener mMigrateListener;

    /**
     * @param assetPath        path of the database inside the assets, e.g. "app_data/db/config.db"
     * @param name             file name of the database in the databases folder
     * @param factory          cursor factory, or null for the default
     * @param storageDirectory folder for the database file, or null for the app's databases folder
     * @param version          the schema version the app expects
     */
    public SQLiteAssetHelper(Context context, String assetPath, String name, CursorFactory factory,
                             String storageDirectory, int version) {
        super(context, storageDirectory != null ? new File(storageDirectory, name).getAbsolutePath() : name, factory, version);
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAssetPath = assetPath;
        mDatabaseFile = storageDirectory != null ? new File(storageDirectory, name) : mContext.getDatabasePath(name);
    }

    /**
     * Sets the listener that upgrades an older database; it runs at the next open that finds one.
     */
    public void migrate(MigrateListener listener) {
        mMigrateListener = listener;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyDatabaseIfMissing();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyDatabaseIfMissing();
        return super.getReadableDatabase();
    }

    /**
     * Only reached for a database whose user_version is 0: the shipped file already holds the
     * schema, so there is nothing to create.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.w(TAG, "Database " + mDatabaseFile.getName() + " has no version; taken as it is");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mMigrateListener == null) {
            Log.w(TAG, "No migration for " + mDatabaseFile.getName() + " from version " + oldVersion + " to " + newVersion);
            return;
        }
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            Log.i(TAG, "Migrating " + mDatabaseFile.getName() + " to version " + version);
            mMigrateListener.onMigrate(db, version - 1, version);
        }
    }

    private void copyDatabaseIfMissing() {
        if (mDatabaseFile.exists()) {
            return;
        }
        InputStream in = openSource();
        if (in == null) {
            throw new SQLiteException("Missing database " + mAssetPath + " in the assets");
        }
        File dir = mDatabaseFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            closeQuietly(in);
            throw new SQLiteException("Cannot create the folder " + dir);
        }
        // Copied to a temporary file first, so an interrupted copy never looks like a database.
        File tmp = new File(mDatabaseFile.getPath() + ".tmp");
        try {
            Utils.writeExtractedFileToDisk(in, new FileOutputStream(tmp));
            for (String suffix : new String[]{"-journal", "-wal", "-shm"}) {
                new File(mDatabaseFile.getPath() + suffix).delete();
            }
            if (!tmp.renameTo(mDatabaseFile)) {
                throw new IOException("Cannot rename " + tmp + " to " + mDatabaseFile);
            }
            Log.i(TAG, "Copied " + mAssetPath + " to " + mDatabaseFile);
        } catch (IOException e) {
            tmp.delete();
            SQLiteException failure = new SQLiteException("Cannot copy " + mAssetPath + " to " + mDatabaseFile);
            failure.initCause(e);
            throw failure;
        } finally {
            closeQuietly(in);
        }
    }

    private InputStream openSource() {
        try {
            return mContext.getAssets().open(mAssetPath);
        } catch (IOException e) {
            File documentsFile = new File(mContext.getApplicationInfo().dataDir, mAssetPath);
            if (documentsFile.isFile()) {
                try {
                    return new FileInputStream(documentsFile);
                } catch (IOException ignored) {
                    // reported below as a missing database
                }
            }
            return null;
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
