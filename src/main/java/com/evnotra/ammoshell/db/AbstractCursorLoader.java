package com.evnotra.ammoshell.db;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * A Loader of a Cursor that subclasses build in buildCursor, on the loader's background thread.
 * It keeps the last cursor it delivered, hands it again to a restarted loader, closes a cursor
 * once a newer one replaces it or the loader is reset, and reloads when its content changed.
 */
public abstract class AbstractCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mLastCursor;

    public AbstractCursorLoader(Context context) {
        super(context);
    }

    /**
     * Runs on a background thread.
     *
     * @return the cursor to deliver; may be null
     */
    protected abstract Cursor buildCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = buildCursor();
        if (cursor != null) {
            // Fills the cursor window here, so the query does not run later on the main thread.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // Nobody will read it any more.
            closeCursor(cursor);
            return;
        }

        Cursor previous = mLastCursor;
        mLastCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // Closed after the new one has been delivered, so the client never holds a closed cursor.
        if (previous != cursor) {
            closeCursor(previous);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLastCursor != null) {
            deliverResult(mLastCursor);
        }
        if (takeContentChanged() || mLastCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        closeCursor(cursor);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        closeCursor(mLastCursor);
        mLastCursor = null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix);
        writer.print("cursor=");
        writer.println(mLastCursor);
    }

    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
