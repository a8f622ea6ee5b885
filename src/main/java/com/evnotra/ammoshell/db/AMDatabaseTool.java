/*
 * Static helpers over SQLiteDatabase that cache asset-backed database helpers per URL, run raw
 * queries into lists of column-name maps, upsert rows by _id, create FTS4 tables and count rows.
 * initDBFromAssets, which applies a migration listener, and createDatabaseHelperFromAsset both
 * fill the same static map. readDataFromQuery and writeDataToDB are the read and write paths the
 * endpoints use.
 */
package com.evnotra.ammoshell.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.evnotra.ammoshell.utils.AMNSString;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class-helper for work with SQLiteDatabase
 */
public class AMDatabaseTool {


    /**
     * Version given to every SQLiteAssetHelper created here.
     */
    private static final int DB_VERSION = 8;


    /**
     * Keyed by the URL exactly as passed in, markers included.
     */
    private static HashMap<String, SQLiteAssetHelper> sHelpers = new HashMap<>();

    /**
     * Replaces any helper already cached for dbUrl and applies the listener through migrate.
     * Endpoints keep the helper they got when constructed, so this must run before they exist for
     * them to use this helper. URLs of other types are ignored.
     */
    public static void initDBFromAssets(Context context, String dbUrl, SQLiteAssetHelper.MigrateListener listener) {
        AMURLUtils.AMURLType type = AMURLUtils.AMURLType.fromUrl(dbUrl);
        if (type == AMURLUtils.AMURLType.AssetsOrDocuments) {
            String finalPath = type.removeMarkersFromUrl(dbUrl);
            String name = null;
            try {
                URL url = new URL("http://" + finalPath);
                String fileName = url.getFile();
                name = AMNSString.lastPathComponent(fileName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (name != null) {
                SQLiteAssetHelper helper = new SQLiteAssetHelper(context, finalPath, name, null, null, DB_VERSION);
                if (listener != null) {
                    helper.migrate(listener);
                }
                sHelpers.put(dbUrl, helper);
            }
        }
    }

    /**
     * Returns the cached helper for dbUrl, or creates and caches one as initDBFromAssets does but
     * without migration. Returns null for other URL types or a path that won't parse.
     */
    public static SQLiteAssetHelper createDatabaseHelperFromAsset(Context context, String dbUrl) {
        SQLiteAssetHelper assetHelper = sHelpers.get(dbUrl);
        if (assetHelper == null) {
            AMURLUtils.AMURLType type = AMURLUtils.AMURLType.fromUrl(dbUrl);
            if (type == AMURLUtils.AMURLType.AssetsOrDocuments) {
                String finalPath = type.removeMarkersFromUrl(dbUrl);
                String name = null;
                try {
                    URL url = new URL("http://" + finalPath);
                    String fileName = url.getFile();
                    name = AMNSString.lastPathComponent(fileName);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (name != null) {
                    assetHelper = new SQLiteAssetHelper(context, finalPath, name, null, null, DB_VERSION);
                    sHelpers.put(dbUrl, assetHelper);
                }
            }
        }
        return assetHelper;
    }


    /**
     * Any exception, or a null cursor, yields an empty list, so a caller cannot tell a failed
     * query from one with no rows.
     */
    public static List<HashMap<String, Object>> readDataFromQuery(SQLiteDatabase dataBase, String query) {
        List<HashMap<String, Object>> responseData = new ArrayList<>();

        try {
            Cursor cursor = dataBase.rawQuery(query, null);
            if (cursor != null) {
                responseData = readCursorIntoMany(cursor);
                cursor.close();
            }
        } catch (Exception ex) {
            responseData = new ArrayList<>();
        }
        return responseData;
    }

    public static void writeDataToDB(SQLiteDatabase db, String tableName, Map<String, Object> params) {
        // Upsert keyed by _id. With no _id in params, the lookup searches for the text "null" and
        // then inserts.
        List<HashMap<String, Object>> responseData = readDataFromQuery(db, "select _id from " + tableName + " where _id = '" + String.valueOf(params.get("_id")).replace("'", "''") + "'");
        if (responseData.size() == 0) {
            // insert returns the new row id, or -1 on error.
            long result = db.insert(tableName, "", convertParamsToContentVal(params));
            Log.i("AMDatabaseTool", "Insert: " + result);
        } else {
            // Removes _id from the caller's map, so params must be mutable and comes back changed;
            // the other columns are set on the row with that id.
            String id = params.remove("_id").toString();
            int result = db.update(tableName, convertParamsToContentVal(params), "_id = ?", new String[]{id});
            Log.i("AMDatabaseTool", "Updated records: " + result);
        }
    }

    /**
     * Only String, Long, Double, Integer, Boolean and byte[] are copied. Float and null values
     * are skipped.
     */
    private static ContentValues convertParamsToContentVal(Map<String, Object> params) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof String) {
                String strVal = (String) val;
                values.put(entry.getKey(), strVal);
            } else {
                if (val instanceof Long) {
                    Long longVal = (Long) val;
                    values.put(entry.getKey(), longVal);
                } else {
                    if (val instanceof Double) {
                        double doubleVal = (Double) val;
                        values.put(entry.getKey(), doubleVal);
                    } else {
                        if (val instanceof Integer) {
                            Integer intVal = (Integer) val;
                            values.put(entry.getKey(), intVal);
                        } else {
                            if (val instanceof Boolean) {
                                Boolean boolVal = (Boolean) val;
                                values.put(entry.getKey(), boolVal);
                            } else {
                                if (val instanceof byte[]) {
                                    byte[] blobVal = (byte[]) val;
                                    values.put(entry.getKey(), blobVal);
                                }
                            }
                        }
                    }
                }
            }
        }
        return values;
    }


    public static void createFtsTable(SQLiteDatabase db, String tableName, List<String> columns) {
        // For columns [title, _id, body], this builds "fts4(_id TEXT,title TEXT,body TEXT" before
        // the closing part; _id always comes first, and any _id in the list is skipped.
        StringBuilder baseCreateSQL = new StringBuilder(String.format("CREATE VIRTUAL TABLE IF NOT EXISTS %1$s USING fts4(%2$s",
                tableName, "_id TEXT"));

        if (columns != null && columns.size() > 0) {
            baseCreateSQL.append(",");
        }

        // Append columns
        if (columns != null) {
            for (String columnName : columns) {
                if (columnName.equals("_id")) {
                    continue;
                }
                baseCreateSQL.append(columnName);
                baseCreateSQL.append(" TEXT");
                // Don't append a comma to the last field
                if (columns.indexOf(columnName) < columns.size() - 1) {
                    baseCreateSQL.append(",");
                }
            }
        }
        // A trailing comma remains when the last listed column is _id, or when it repeats an
        // earlier name, since indexOf finds the first position; e.g. [title, _id] leaves "title
        // TEXT,".
        if (baseCreateSQL.charAt(baseCreateSQL.length() - 1) == ',') {
            baseCreateSQL.deleteCharAt(baseCreateSQL.length() - 1);
        }
        // notindexed keeps _id out of the full-text index and is added only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            baseCreateSQL.append(",notindexed=_id)");
        } else {
            baseCreateSQL.append(")");
        }

        db.execSQL(baseCreateSQL.toString());
    }

    public static List<HashMap<String, Object>> readCursorIntoMany(Cursor cursor) {
        List<HashMap<String, Object>> retval = new ArrayList<HashMap<String, Object>>();
        while (cursor.moveToNext()) {
            retval.add(readCursorIntoOne(cursor));
        }
        return retval;
    }

    /**
     * NULL columns match no case and are left out, so a missing key and a NULL value look the
     * same. A repeated column name keeps the last value, and LinkedHashMap keeps column order.
     */
    public static HashMap<String, Object> readCursorIntoOne(Cursor cursor) {
        HashMap<String, Object> retval = new LinkedHashMap<String, Object>();
        for (int x = 0; x < cursor.getColumnCount(); x++) {
            String name = cursor.getColumnName(x);
            switch (cursor.getType(x)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    retval.put(name, cursor.getLong(x));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    retval.put(name, cursor.getDouble(x));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    retval.put(name, cursor.getString(x));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    retval.put(name, cursor.getBlob(x));
                    break;
            }
        }
        return retval;
    }

    /**
     * Runs the query and returns the first column of its first row as a long,
     * e.g. the result of a "select count(*)" query.
     *
     * @param query The query to be executed.
     * @return The value read from the query, or zero if the query failed.
     */
    public static long countQuery(SQLiteDatabase db, String query) {
        long count = 0;

        // Only SQLiteException is caught; other exceptions propagate after the cursor is closed.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }


    /**
     * For [a, b] returns "'a','b'", for use inside IN (...); an empty list gives an empty string.
     */
    public static String generateINStatementPattern(List<String> ids) {
        String val;
        StringBuilder sb = new StringBuilder();
        for (String str : ids) {
            val = String.format("'%s'", str);
            sb.append(val);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
