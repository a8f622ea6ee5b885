package com.evnotra.ammoshell.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * A CursorLoader that instantiates and
 * returns a new Cursor for the given query.
 */
public class SQLiteCursorLoader extends AbstractCursorLoader {
    /**
     * Set once in the constructor and read on each reload; a new query needs a new loader.
     */
    SQLiteOpenHelper db = null;
    String rawQuery = null;
    String[] args = null;

    /**
     * Creates a fully-configured CursorLoader that uses the specified
     * OpenHelper, SQL query, and arguments.
     *
     * @param db         The database connection to use
     * @param rawQuery   SQL query statement
     * @param args       SQL arguments; may be empty or null
     */
    public SQLiteCursorLoader(Context context, SQLiteOpenHelper db,
                              String rawQuery, String[] args) {
        super(context);

        this.db = db;
        this.rawQuery = rawQuery;
        this.args = args;
    }

    /**
     * Executes the query on a helper specified in the constructor,
     * returning the Cursor.
     *
     * @return The Cursor resulting from the query
     */
    @Override
    protected Cursor buildCursor() {
        // open our DB connection only after we are on background thread
        return (db.getReadableDatabase().rawQuery(rawQuery, args));
    }

    /**
     * Sends debug output (e.g. query) to the given PrintWriter
     *
     * @param prefix the prefix for each line of output
     * @param fd     file descriptor stream for binary data (ignored)
     * @param writer the PrintWriter used for ASCII output
     * @param args   command-line arguments (ignored)
     */
    @Override
    public void dump(String prefix, FileDescriptor fd,
                     PrintWriter writer, String[] args) {
        // The base state is printed first, so the query lines follow it under the same prefix.
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("rawQuery=");
        writer.println(rawQuery);
        writer.print(prefix);
        writer.print("args=");
        // Arrays.toString prints "null" for a null array and "[]" for an empty one, so the two
        // cases stay apart in the dump.
        writer.println(Arrays.toString(this.args));
    }

    /**
     * Perform a database insert in the background
     *
     * @param table        The table to insert the row into
     * @param nullColumnHack optional; may be <code>null</code>.
     *                     SQL doesn't allow inserting a completely empty row without
     *                     naming at least one column name.  If your provided <code>initialValues</code> is
     *                     empty, no column names are known and an empty row can't be inserted.
     *                     If not set to null, the <code>nullColumnHack</code> parameter
     *                     provides the name of nullable column name to explicitly insert a NULL into
     *                     in the case where your <code>initialValues</code> is empty.
     * @param values       A map from column names to new column values.  null is a
     *                     valid value that will be translated to NULL.
     */
    public void insert(String table, String nullColumnHack, ContentValues values) {
        // The argument order must match the casts in InsertTask.doInBackground (helper, table,
        // nullColumnHack, values); any other order fails with a ClassCastException on the worker
        // thread.
        buildInsertTask(this).execute(db, table, nullColumnHack, values);
    }

    /**
     * Perform a database update in the background
     *
     * @param table       The table to update in
     * @param values      A map from column names to new column values.
     *                    null is a valid
     *                    value that will be translated to NULL.
     * @param whereClause optional; may be <code>null</code>
     * @param whereArgs   the optional arguments for where clause
     */
    public void update(String table, ContentValues values,
                       String whereClause, String[] whereArgs) {
        // The order must match UpdateTask's casts: helper, table, values, whereClause, whereArgs.
        buildUpdateTask(this).execute(db, table, values, whereClause, whereArgs);
    }

    /**
     * Perform a database replace in the background
     *
     * @param table        The table to insert the row into
     * @param nullColumnHack optional; may be <code>null</code>.
     *                     SQL doesn't allow inserting a completely empty row without
     *                     naming at least one column name.  If your provided <code>initialValues</code> is
     *                     empty, no column names are known and an empty row can't be inserted.
     *                     If not set to null, the <code>nullColumnHack</code> parameter
     *                     provides the name of nullable column name to explicitly insert a NULL into
     *                     in the case where your <code>initialValues</code> is empty.
     * @param values       A map from column names to new column values.  null is a
     *                     valid value that will be translated to NULL.
     */
    public void replace(String table, String nullColumnHack, ContentValues values) {
        // The order must match ReplaceTask's casts: helper, table, nullColumnHack, values.
        buildReplaceTask(this).execute(db, table, nullColumnHack, values);
    }

    /**
     * Perform a database delete in the background
     *
     * @param table       The table to delete from
     * @param whereClause optional; may be <code>null</code>
     * @param whereArgs   the optional arguments for where clause
     */
    public void delete(String table, String whereClause, String[] whereArgs) {
        // The order must match DeleteTask's casts: helper, table, whereClause, whereArgs.
        buildDeleteTask(this).execute(db, table, whereClause, whereArgs);
    }

    /**
     * Execute a non-SELECT statement in the background
     *
     * @param sql      SQL text
     * @param bindArgs Bind arguments
     */
     public void execSQL(String sql, Object[] bindArgs) {
        // The order must match ExecSQLTask's casts: helper, sql, bindArgs.
        buildExecSQLTask(this).execute(db, sql, bindArgs);
    }

    /**
     * Builds the AsyncTask for insert changes in the database - override this method to provide your own implementation
     *
     * @param loader A Cursor loader object
     * @return ContentChangingTask for the insert changes in the database
     */
    protected ContentChangingTask buildInsertTask(SQLiteCursorLoader loader) {
        // A new task is built on every call, since an AsyncTask instance can execute only once;
        // overrides must also return a fresh instance.
        return new InsertTask(loader);
    }
    /**
     * Builds the AsyncTask for update changes in the database - override this method to provide your own implementation
     * @param loader A Cursor loader object
     *
     * @return ContentChangingTask for the update changes in the database
     */
    protected ContentChangingTask buildUpdateTask(SQLiteCursorLoader loader) {
        return new UpdateTask(loader);
    }

    /**
     * Builds the AsyncTask for replace changes in the database - override this method to provide your own implementation
     * @param loader A Cursor loader object
     *
     * @return ContentChangingTask for the replace changes in the database
     */
    protected ContentChangingTask buildReplaceTask(SQLiteCursorLoader loader) {
        return new ReplaceTask(loader);
    }

    /**
     * Builds the AsyncTask for delete changes in the database - override this method to provide your own implementation
     * @param loader A Cursor loader object
     *
     * @return ContentChangingTask for the delete changes in the database
     */
    protected ContentChangingTask buildDeleteTask(SQLiteCursorLoader loader) {
        return new DeleteTask(loader);
    }

    /**
     * Builds the AsyncTask for execSQL changes in the database - override this method to provide your own implementation
     * @param loader A Cursor loader object
     *
     * @return ContentChangingTask for the execSQL changes in the database
     */
    protected ContentChangingTask buildExecSQLTask(SQLiteCursorLoader loader) {
        return new ExecSQLTask(loader);
    }

    /**
     * Helper hierarchy of tasks for supporting data changes through the
     * same general pattern.
     */
    protected static class ExecSQLTask extends ContentChangingTask {
        ExecSQLTask(SQLiteCursorLoader loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Object... params) {
            SQLiteOpenHelper db = (SQLiteOpenHelper) params[0];
            String sql = (String) params[1];
            Object[] bindArgs = params[2] == null ? new Object[0] : (Object[]) params[2];

            // The writable database is opened here, on the background thread.
            // SQLiteDatabase.execSQL rejects a null bindArgs, so pass an empty array when there
            // are none.
            db.getWritableDatabase().execSQL(sql, bindArgs);
            return (null);
        }
    }

    /**
     * params layout: [0] helper, [1] table, [2] whereClause, [3] whereArgs. A null whereClause
     * deletes every row.
     */
    protected static class DeleteTask extends ContentChangingTask {
        DeleteTask(SQLiteCursorLoader loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Object... params) {
            SQLiteOpenHelper db = (SQLiteOpenHelper) params[0];
            String table = (String) params[1];
            String whereClause = (String) params[2];
            String[] whereArgs = (String[]) params[3];

            // The deleted row count is discarded, so callers cannot tell whether any row matched.
            db.getWritableDatabase().delete(table, whereClause, whereArgs);
            return (null);
        }
    }

    /**
     * params layout: [0] helper, [1] table, [2] nullColumnHack, [3] values. Replace inserts the
     * row, or replaces a row that conflicts on a unique key.
     */
    protected static class ReplaceTask extends ContentChangingTask {
        ReplaceTask(SQLiteCursorLoader loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Object... params) {
            SQLiteOpenHelper db = (SQLiteOpenHelper) params[0];
            String table = (String) params[1];
            String nullColumnHack = (String) params[2];
            ContentValues values = (ContentValues) params[3];

            // SQLiteDatabase.replace logs errors and returns -1 instead of throwing; that result
            // is dropped here.
            db.getWritableDatabase().replace(table, nullColumnHack, values);
            return (null);
        }
    }

    /**
     * params layout: [0] helper, [1] table, [2] values, [3] whereClause, [4] whereArgs. A null
     * whereClause updates every row.
     */
    protected static class UpdateTask extends ContentChangingTask {
        UpdateTask(SQLiteCursorLoader loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Object... params) {
            SQLiteOpenHelper db = (SQLiteOpenHelper) params[0];
            String table = (String) params[1];
            ContentValues values = (ContentValues) params[2];
            String whereClause = (String) params[3];
            String[] whereArgs = (String[]) params[4];

            db.getWritableDatabase().update(table, values, whereClause, whereArgs);
            return (null);
        }
    }

    /**
     * params layout: [0] helper, [1] table, [2] nullColumnHack, [3] values.
     */
    protected static class InsertTask extends ContentChangingTask {
        InsertTask(SQLiteCursorLoader loader) {
            super(loader);
        }

        @Override
        protected Void doInBackground(Object... params) {
            SQLiteOpenHelper db = (SQLiteOpenHelper) params[0];
            String table = (String) params[1];
            String nullColumnHack = (String) params[2];
            ContentValues values = (ContentValues) params[3];

            // SQLiteDatabase.insert returns -1 on failure instead of throwing; the new row id is
            // dropped here.
            db.getWritableDatabase().insert(table, nullColumnHack, values);
            return (null);
        }
    }
}
