/*
 * Base for endpoints that read and write the app's bundled SQLite database through AMDatabaseTool.
 * The constructor takes the helper for AMScreenFactory.DB_PATH, which AMDatabaseTool caches per
 * path, so every endpoint built this way shares one helper. Each method opens a readable or
 * writable database from that helper and delegates the SQL work.
 */
package com.evnotra.ammoshell.data.sync.provider;

import android.content.Context;

import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMAbstractAppEndpoint {

    protected SQLiteAssetHelper mDbHelper;
    protected final Context context;

    public AMAbstractAppEndpoint(Context context) {
        this.mDbHelper = AMDatabaseTool.createDatabaseHelperFromAsset(context, AMScreenFactory.DB_PATH);
        this.context = context;
    }

    /**
     * Returns one map per row, and an empty list both when nothing matches and when the query
     * fails, since readDataFromQuery swallows exceptions.
     */
    protected List<HashMap<String, Object>> callSync(String query) {
        return AMDatabaseTool.readDataFromQuery(mDbHelper.getReadableDatabase(), query);
    }

    /**
     * Returns the last row when several match, and null when none do.
     */
    protected HashMap<String, Object> callLastObjectSync(String query) {
        List<HashMap<String, Object>> response = AMDatabaseTool.readDataFromQuery(mDbHelper.getReadableDatabase(), query);
        return response.size() > 0 ? response.get(response.size() - 1) : null;
    }

    protected void writeSync(String table, Map<String, Object> params) {
        AMDatabaseTool.writeDataToDB(mDbHelper.getWritableDatabase(), table, params);
    }

    /**
     * Looks for an exact table name in sqlite_master.
     */
    protected boolean tableExists(String tableName) {
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='%s'";
        List<HashMap<String, Object>> response = callSync(String.format(query, tableName));

        return response.size() > 0;
    }

    /**
     * The table created is an FTS4 virtual table whose columns are all TEXT.
     */
    protected void createTableIfNeeded(String tableName, List<String> params) {
        if (!tableExists(tableName))
            AMDatabaseTool.createFtsTable(mDbHelper.getWritableDatabase(), tableName, params);
    }
}
