/*
 * Builds a list screen from the screen model handed to the activity. onCreate first checks that
 * the activity can be restored, then runs a fixed sequence: read the intent and inputs, title the
 * action bar, look up views, and set up the list. readInputs fills mContentModel, which
 * setupNavBar and setupNativeListView both read, so it must run before them. The list gets an
 * optional header, and its adapter comes from a wrapper that AMContentWrapperFactory picks for the
 * content model. onResume asks that adapter to redraw.
 */
package com.evnotra.ammoshell.ui.activity.list;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.evnotra.ammoshell.ui.view.AMHeaderNotificationView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.wrapper.AMContentWrapper;
import com.evnotra.ammoshell.wrapper.AMContentWrapperFactory;

/**
 * Activity hosting {@link ListView} that is populated with implementation of {@link BaseAdapter}
 */
public class AMNativeListActivity extends AMModelBaseActivity {
    private static final String TAG = AMNativeListActivity.class.getSimpleName();

    /**
     * {@link AMContent} object that describes activity's content concrete type
     */
    protected AMContent mContentModel;

    /**
     * {@link ListView} instace that displays the content
     */
    protected ListView mNativeListView;

    /**
     * {@link BaseAdapter} set to the list view
     */
    protected BaseAdapter mListAdapter;

    /**
     * {@link ProgressBar} of the screen
     */
    protected ProgressBar mProgressBar;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the saved state can't be restored, the activity goes back to the launcher and
        // returns before any layout or view lookup, so every view field stays null.
        if(!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        setContentView(R.layout.activity_nativelist);
        readIntent();
        // Must come before setupNavBar and setupViews, since both read the mContentModel set here.
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter can be null when there is no content or no wrapper was found. Notifying
        // makes the list redraw from the adapter's current data each time the screen returns.
        if(mListAdapter != null){
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readInputs() {
        super.readInputs();
        // The content model is taken only when the screen has at least one content entry.
        // Otherwise mContentModel stays null, and the list gets no header and no adapter.
        if(mScreenModel != null && mScreenModel.content != null && mScreenModel.content.size() > 0){
            mContentModel = mScreenModel.getScreenContent();
        }
    }

    /**
     * Navigation bar setup with title
     */
    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        if(getSupportActionBar() != null) {
            if(mContentModel != null && mContentModel.title != null){
                getSupportActionBar().setTitle(mContentModel.title);
            }
            // This runs after the content title, so a "title" query parameter overrides the
            // model's title when both are present.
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
     * Setup of list view with header if content model has one and it's events
     */
    @SuppressWarnings("unchecked")
    protected void setupNativeListView() {
        if(mContentModel != null) {
            if(mContentModel.header != null){
                AMHeaderNotificationView headerView = new AMHeaderNotificationView(this, null);
                // The header is added before setAdapter at the end of this method. ListView on
                // Android versions before 4.4 rejects addHeaderView once an adapter is set.
                mNativeListView.addHeaderView(headerView);
                AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AMJSONTypesConvertor.getDimensionPXInDIP(this, mContentModel.headerHeight));
                headerView.setLayoutParams(headerViewParams);
                headerView.setItem(mContentModel.header, mContentModel.header.style);
            }

            // A null wrapper leaves mListAdapter null, so the list shows only the header if there
            // is one.
            AMContentWrapper wrapper = AMContentWrapperFactory.getWrapper(mContentModel);
            if(wrapper != null){
                mListAdapter = wrapper.wrapAdapter(this, mContentModel);
            }
        }
        // This runs even when mContentModel is null, in which case the list receives a null
        // adapter and shows no rows.
        mNativeListView.setAdapter(mListAdapter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void analyticSendViewed(AMScreen screen, int position) {
    }
}
