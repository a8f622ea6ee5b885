package com.evnotra.ammoshell.ui.activity.list;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.db.SQLiteCursorLoader;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.evnotra.ammoshell.ui.adapter.AMCursorNativeListAdapter;
import com.evnotra.ammoshell.ui.view.AMHeaderNotificationView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.List;

/**
 * Activity hosting {@link ListView} that operates on a cursor bound via
 * {@link com.evnotra.ammoshell.ui.adapter.AMCursorNativeListAdapter}
 */
public abstract class AMCursorNativeListActivity extends AMModelBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = AMCursorNativeListActivity.class.getSimpleName();

    /**
     * {@link com.readystatesoftware.sqliteasset.SQLiteAssetHelper} that i able to open created DB in assets folder
     */
    protected SQLiteAssetHelper mDbHelper;

    /**
     * Content model that holds data for activity presented
     */
    protected AMContent<List<AMListSection>> mListContentModel;

    /**
     * {@link AMCursorNativeListAdapter} instance that binds cursor to {@link ListView}
     */
    protected AMCursorNativeListAdapter mListAdapter;

    /**
     * {@link Cursor} object that holds requested data requested by {@link SQLiteCursorLoader}
     */
    protected Cursor mCursor;

    /**
     * {@link SQLiteCursorLoader} instance that requests data specified by {@link #getSqlQuery()}
     */
    protected SQLiteCursorLoader mSQLiteCursorLoader;

    /**
     * {@link ListView} that is used as container to display data obtained by {@link SQLiteCursorLoader} via
     * {@link #onCreateLoader(int, android.os.Bundle)}
     */
    protected ListView mNativeListView;

    /**
     * {@link ProgressBar} shown while the loader is querying data
     */
    protected ProgressBar mProgressBar;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity cannot be restored it is handed back to the launcher and nothing below
        // runs. Views, the helper and the loader are then never created, and every field stays
        // null.
        if(!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }

        // Order matters here. readInputs fills mListContentModel, which setupNavBar reads for the
        // title, and findViews must run before setupViews uses mNativeListView.
        setContentView(getActivityLayoutResource());
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
        // The helper must exist before initLoader, because onCreateLoader hands mDbHelper to the
        // new loader.
        mDbHelper = AMDatabaseTool.createDatabaseHelperFromAsset(this, getDatabaseAssetPath());
        // Loader id 0 is the only id used; forceLoad destroys and recreates this same id.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is only created by the first onLoadFinished, so it can still be null here.
        if(mListAdapter != null){
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Simple flow method that forces strong reset of loader by setting <code>null</code> cursor to loader in @{link
     * {@link #onLoaderReset(androidx.loader.content.Loader)}
     */
    protected void forceReset(){
        // Needs the adapter, so only call this after the first load has finished.
        mListAdapter.changeCursor(null);
    }

    /**
     * Simple flow method that forces reload of data sets in loader via destroying existing instance and creating new
     * one on forced origin
     */
    protected void forceLoad(){
        // initLoader reuses an existing loader with the same id. Without this destroy no new query
        // would run, and getSqlQuery would not be asked again.
        getSupportLoaderManager().destroyLoader(0);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Override this method to determine which layout resource you want to populate activity with
     *
     * @return int value of layout resource
     */
    @LayoutRes
    protected int getActivityLayoutResource(){
        return R.layout.activity_nativelist;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readInputs() {
        super.readInputs();
        // Content is taken only when the screen model has at least one entry; otherwise
        // mListContentModel stays null.
        if(mScreenModel != null && mScreenModel.content != null && mScreenModel.content.size() > 0){
            mListContentModel = mScreenModel.getScreenContent();
        }
    }

    /**
     * Override this method to specify database file located in assets folder
     *
     * @return path to database file in assets folder of application
     */
    protected abstract String getDatabaseAssetPath();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        if(getSupportActionBar() != null) {
            if(mListContentModel != null && mListContentModel.title != null){
                getSupportActionBar().setTitle(mListContentModel.title);
            }
            // Applied after the content title, so a title passed in the query parameters wins over
            // it.
            if(mInputQueryParameters != null && mInputQueryParameters.get("title") != null){
                getSupportActionBar().setTitle((String) mInputQueryParameters.get("title"));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    protected void findViews() {
        super.findViews();
        mNativeListView = (ListView) findViewById(R.id.activity_native_listview);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_native_progress);
    }

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    protected void setupViews() {
        super.setupViews();
        setupNativeListView();
    }

    /**
     * Setup of list view with header if content model has one
     */
    protected void setupNativeListView() {
        if(mListContentModel != null && mListContentModel.header != null){
            AMHeaderNotificationView headerView = new AMHeaderNotificationView(this, null);
            // The header is added here, before onLoadFinished sets the adapter, so it sits above
            // the rows.
            mNativeListView.addHeaderView(headerView);
            AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AMJSONTypesConvertor.getDimensionPXInDIP(this, mListContentModel.headerHeight));
            headerView.setLayoutParams(headerViewParams);
            headerView.setItem(mListContentModel.header, mListContentModel.header.style);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        String query = getSqlQuery();
        if(query != null){

            // runOnUiThread runs the body at once when already on the UI thread. mProgressBar is
            // set by then because findViews runs before initLoader.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            });

            return new SQLiteCursorLoader(AMCursorNativeListActivity.this,
                    mDbHelper, query, null);
        } else {
            return new Loader<Cursor>(AMCursorNativeListActivity.this);
        }
    }

    /**
     * Override this method to provide the SQL query that returns the rows displayed in the list
     *
     * @return SQL query for data retrieval from database
     */
    protected abstract String getSqlQuery();

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {

        mProgressBar.setVisibility(View.GONE);
        mSQLiteCursorLoader = (SQLiteCursorLoader)loader;
        mCursor = data;

        if(mListAdapter == null){
            // The first result builds the adapter from section 0 and its item style. So
            // mListContentModel must hold at least one section and a matching itemStyle entry.
            // Later results only swap the cursor.
            if(mListContentModel != null){
                mListAdapter = new AMCursorNativeListAdapter(this, mCursor, getListItemLayoutResource(),
                        mListContentModel.itemStyle.get(mListContentModel.sections.get(0).itemStyle), mListContentModel.sections.get(0));
                mNativeListView.setAdapter(mListAdapter);
            }
        } else {
            mListAdapter.changeCursor(this.mCursor);
        }
    }

    /**
     * Get layout resource for row in displayed list
     *
     * @return int id value of layout resource for row inflation
     */
    @LayoutRes
    protected abstract int getListItemLayoutResource();

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        mProgressBar.setVisibility(View.GONE);
        // Drops the cursor from the adapter once the loader's data is no longer valid, when the
        // adapter exists.
        if(mListAdapter != null){
            mListAdapter.changeCursor(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is not created when the activity could not be restored
        if(mDbHelper != null){
            mDbHelper.close();
        }
    }

}
