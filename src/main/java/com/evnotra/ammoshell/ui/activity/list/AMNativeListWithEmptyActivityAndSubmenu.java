package com.evnotra.ammoshell.ui.activity.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.evnotra.ammoshell.ui.view.AMHeaderNotificationView;
import com.evnotra.ammoshell.ui.view.swipemenulistview.SwipeMenuListView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

/**
 * Activity that defines empty list layout with a swipe menu list
 * <p/>
 */
public abstract class AMNativeListWithEmptyActivityAndSubmenu extends AMModelBaseActivity {
    private static final String TAG = AMNativeListWithEmptyActivityAndSubmenu.class.getSimpleName();

    /**
     * {@link com.evnotra.ammoshell.model.AMContent} object that describes activity's content concrete type
     */
    protected AMContent mContentModel;

    /**
     * {@link BaseAdapter} instance that is set as adatper of type {@link android.widget.ListAdapter} to listview
     */
    protected BaseAdapter mListAdapter;

    /**
     * {@link SwipeMenuListView} instance that displays the content
     */
    protected SwipeMenuListView mNativeListView;

    /**
     * {@link android.widget.ProgressBar} of the screen
     */
    protected ProgressBar mProgressBar;

    /**
     * {@link android.widget.ImageView} the main image of the no data container
     */
    protected ImageView mNoDataImageView;

    /**
     * {@link android.widget.Button} the button action in the no data container
     */
    protected Button mNoDataActionButton;

    /**
     * {@link android.widget.TextView} the titel
     */
    protected TextView mNoDataTitle;

    /**
     * {@link android.widget.RelativeLayout } layout, empty container
     */
    protected RelativeLayout mNoDataContainer;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity cannot be restored it goes back to the launcher, and no view, menu or
        // adapter is set up.
        if(!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        // This layout must hold a SwipeMenuListView under activity_native_listview, or the cast in
        // findViews fails.
        setContentView(R.layout.activity_nativeist_with_empty_submenu);
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void readInputs() {
        super.readInputs();
        // Content is taken only when the screen model has at least one entry; otherwise
        // mContentModel stays null.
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
        mNativeListView = (SwipeMenuListView) findViewById(R.id.activity_native_listview);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_native_progress);
        mNoDataImageView = (ImageView) findViewById(R.id.no_data_img);
        mNoDataActionButton = (Button) findViewById(R.id.no_data_action);
        mNoDataTitle  = (TextView) findViewById(R.id.no_data_txv);
        mNoDataContainer = (RelativeLayout) findViewById(R.id.empty_container);
        // The menu creator gets the list right after it is found, before setupViews attaches an
        // adapter. mContentModel is already read because readInputs runs first.
        setMenuCreator(mNativeListView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        setupNativeListView();
    }

    /**
     * Setup of list view with header if content model has one and it's events
     */
    protected void setupNativeListView() {

        // setAdapter runs only inside this block, so without content the list gets no adapter and
        // the empty container is shown.
        if(mContentModel != null){

            // The slide header
            if(mContentModel.header != null){
                AMHeaderNotificationView headerView = new AMHeaderNotificationView(this, null);
                // The header is added before setAdapter, so it sits above the rows.
                mNativeListView.addHeaderView(headerView);
                AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AMJSONTypesConvertor.getDimensionPXInDIP(this, mContentModel.headerHeight));
                headerView.setLayoutParams(headerViewParams);
                headerView.setItem(mContentModel.header, mContentModel.header.style);
            }

            // Prepare the adapter
            mListAdapter = populateAdapter();

            // adapter
            mNativeListView.setAdapter(mListAdapter);
        }

        // Check
        checkVisibility();

    }

    /**
      * SwipeMenuListView should be the same as ListView
     * We just add some options
     */
    protected abstract void setMenuCreator(SwipeMenuListView list);
    /**
     * This Abstractmethod allow you to populate your adapter
     */
    protected abstract BaseAdapter populateAdapter();

    /**
     * This method display the empty container
     */
    public void showEmptyContent(){
        // The container and the list are shown as an exclusive pair; a header added to the list is
        // hidden with it.
        mNoDataContainer.setVisibility(View.VISIBLE);
        mNativeListView.setVisibility(View.GONE);
    }

    /**
     * This method hide the empty container
     */
    public void hideEmptyContent(){
        mNoDataContainer.setVisibility(View.GONE);
        mNativeListView.setVisibility(View.VISIBLE);
    }

    /**
     * This method check if the list is empty and decide which content we can show (List or no data container)
     */
    public void checkVisibility(){
        // A null adapter counts as empty. getCount covers adapter rows only, so a list with just a
        // header still shows the empty container. This runs once during setup, so call it again
        // after the adapter's data changes.
        if(mListAdapter == null || mListAdapter.getCount() == 0){
            showEmptyContent();
        } else {
            hideEmptyContent();
        }
    }
}
