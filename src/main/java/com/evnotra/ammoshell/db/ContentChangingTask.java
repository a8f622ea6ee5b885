package com.evnotra.ammoshell.db;

import android.os.AsyncTask;

/**
 * A database write run off the main thread for a SQLiteCursorLoader. Subclasses do the write in
 * doInBackground; once it is done the loader is told that its content changed, so a started
 * loader queries again and delivers a fresh cursor.
 */
public abstract class ContentChangingTask extends AsyncTask<Object, Void, Void> {

    private final SQLiteCursorLoader mLoader;

    public ContentChangingTask(SQLiteCursorLoader loader) {
        mLoader = loader;
    }

    /**
     * Runs on the main thread, as Loader.onContentChanged requires.
     */
    @Override
    protected void onPostExecute(Void result) {
        mLoader.onContentChanged();
    }
}
