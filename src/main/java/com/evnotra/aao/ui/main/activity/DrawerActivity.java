/*
 * Hosts a navigation drawer whose entries come from the screen model's `AMMultiContentArray`.
 * Position 0 is an empty header, and each content tab follows from position 1, which is shown
 * first. A drawer tap, a tab-selected broadcast and the back button all end up in
 * `replaceFragment`. That method tags the fragment with its simple class name and records its
 * class in `mLastFragmentClass`. Sync broadcasts look up the current fragment by that tag and call
 * its `onResume` to refresh it. Both receivers are registered in `onStart` and unregistered in
 * `onStop`.
 */
package com.evnotra.aao.ui.main.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSyncNotifier;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.ui.main.DrawerFactory;
import com.evnotra.aao.ui.main.model.DrawerItem;
import com.evnotra.aao.ui.main.presenter.DrawerAdapter;
import com.evnotra.aao.ui.main.view.HomeFragment;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMMultiContentArray;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.model.AMTab;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity with a drawer layout to handle fragment navigation
 */
public class DrawerActivity extends AMModelBaseActivity{

    private static final String TAG = "DrawerActivity";

    /**
     * Filled by `readInputs`; each element becomes one drawer entry.
     */
    private AMMultiContentArray mContentArray;
    /**
     * `mTitle` is shown while the drawer is closed and `mDrawerTitle` while it is open.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;

    protected DrawerLayout mDrawerLayout;
    protected ListView navigationList;
    protected FrameLayout mContentFrame;
    protected ProgressBar mProgressBar;
    private BroadcastReceiver mSyncReceiver;
    private BroadcastReceiver tabSelectedReceiver;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Class of the fragment placed last. Its simple name is also the fragment's tag, and back
     * handling compares it with `HomeFragment`.
     */
    private Class<? extends Fragment> mLastFragmentClass;

    /**
     * Index 0 is the header, and index i (i ≥ 1) holds content element i-1.
     */
    private ArrayList<DrawerItem> drawerItems;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity_layout);

        // The activity falls back to the launcher when it cannot be restored or was started
        // without extras.
        if( !canRestoreActivity(savedInstanceState) || getIntent() == null
                || getIntent().getExtras() == null ){
            restoreToLauncherActivity();
            return;
        }

        readIntent();
        readInputs();
        // Stays null when the screen model or its content is missing or empty.
        if( mContentArray == null ){
            restoreToLauncherActivity();
            return;
        }
        // The order matters. `findViews` must run before `setupViews`, which fills `drawerItems`
        // and sets `mTitle` before the initial fragment and the title use them. The deep link goes
        // last, so this screen already exists beneath the started activity.
        setupNavBar();
        findViews();
        setupViews();
        setInitialFragment();
        setActivityTitle();
        checkForAndPerformDeepLink();
    }

    private void checkForAndPerformDeepLink(){
        String deepLinkURL;
        // A non-empty "start_screen" extra is treated as a screen URL. The factory builds an
        // intent for it with an empty parameter map, and a null intent is skipped.
        if( !TextUtils.isEmpty( deepLinkURL = getIntent().getStringExtra(
                "start_screen" ) ) ){
            Map<String, Object> screenMap = new HashMap<>();
            Intent deepLinkIntent = AMScreenFactory.getInstance().setupActivityIntent( this,
                    deepLinkURL, screenMap );
            if( deepLinkIntent != null )
                startActivity( deepLinkIntent );


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new receiver is created on each start, to pair with the unregister in `onStop`.
        mSyncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "event_type" extra must hold the exact name of an `EventType` constant, or
                // `valueOf` throws.
                ChestSyncNotifier.EventType eventType = ChestSyncNotifier.EventType.valueOf(intent.getStringExtra("event_type"));
                String collectionName = intent.getStringExtra("collection_name");
                Log.i(TAG, "New updates in " + collectionName + " of type " + eventType.name() );
                if(eventType == ChestSyncNotifier.EventType.CollectionSyncEnd) {
                    switch (collectionName){
                        case "qaQuestion":
                            // The full-text index rebuild runs on a plain background thread, so
                            // the receiver returns quickly.
                            new Thread( new Runnable() {
                                @Override
                                public void run() {
                                    AAOApplication.getInstance().populateQaQuestionFts();
                                }
                            } ).start();
                            break;
                        case "dataSet":
                        case "globalStyle":
                        case "screenWidget":
                            // Changes to these collections refresh the visible fragment by calling
                            // its `onResume` directly, after finding it through the tag
                            // `replaceFragment` gave it.
                            Fragment homeFragment = getFragmentManager().findFragmentByTag(mLastFragmentClass.getSimpleName());
                            if(homeFragment!=null) {
                                homeFragment.onResume();
                            }
                            break;
                    }
                } else if(eventType == ChestSyncNotifier.EventType.SyncEnd) {
                    // The end of a whole sync refreshes the visible fragment in the same way.
                    Fragment homeFragment = getFragmentManager().findFragmentByTag(mLastFragmentClass.getSimpleName());
                    Log.i(TAG, "SyncEnd");
                    if(homeFragment!=null)
                        homeFragment.onResume();
                }
            }
        };
        tabSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of -1 maps to drawer position 0, which the check below rejects, so a
                // broadcast without an index is ignored. For example, tab index 2 selects drawer
                // position 3.
                int tabIndex = intent.getIntExtra( "com.evnotra.ammoshell.params.TAB_INDEX", -1 );
                // drawer position 0 is the header, so tabs start at 1
                int selectedIndex = tabIndex + 1;
                if(  selectedIndex > 0 )
                    selectTab(  selectedIndex );
            }
        };

        registerReceiver( mSyncReceiver, ChestSyncNotifier.FILTER );
        registerReceiver( tabSelectedReceiver,
                "com.evnotra.ammoshell.params.TAB_SELECTED_EVENT" );
    }

    /**
     * Wraps the single action in an `IntentFilter` and registers it with `RECEIVER_NOT_EXPORTED`,
     * so broadcasts from other apps are not delivered.
     */
    private void registerReceiver( BroadcastReceiver receiver, String action ){
        registerReceiver(
                receiver,
                new IntentFilter(
                        action ), RECEIVER_NOT_EXPORTED );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes both registrations made in `onStart`.
        unregisterReceiver(mSyncReceiver);
        unregisterReceiver( tabSelectedReceiver );
    }

    public void setInitialFragment() {
        DrawerFactory factory = DrawerFactory.getInstance();
        // Index 1 is the first real tab, because index 0 is the header.
        Fragment fragment = factory.instantiateFragment(drawerItems.get(1));
        replaceFragment(fragment);
    }


    public void replaceFragment(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The class is recorded before the commit, so the receivers and back handling already see
        // the new fragment.
        mLastFragmentClass = fragment.getClass();
        // The simple class name becomes the tag that the sync receiver later passes to
        // `findFragmentByTag`.
        fragmentTransaction.replace(R.id.content_frame, fragment, mLastFragmentClass.getSimpleName());
        // `commit` only schedules the transaction, so the fragment is attached later rather than
        // immediately.
        fragmentTransaction.commit();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        return mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        // Enables the home button, which the drawer toggle uses to open and close the drawer.
        if( getSupportActionBar() != null ){
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setHomeButtonEnabled( true );
        }

    }

    @Override
    protected void readInputs() {
        super.readInputs();
        // An early return leaves `mContentArray` null, and `onCreate` treats that as a reason to
        // leave.
        if( mScreenModel == null || mScreenModel.content == null
                || mScreenModel.content.size() <= 0 )
            return;

        // Assumes the content is a multi-content array.
        mContentArray = (AMMultiContentArray)mScreenModel.content;
    }

    /**
     * Bar item actions are ignored on this screen.
     */
    @Override
    protected void fireBarItemAction(AMActionItem item) {

    }



    @Override
    protected void findViews() {
        super.findViews();

        mDrawerLayout = findViewById(R.id.drawer);
        navigationList = findViewById(R.id.navigation_list);
        mContentFrame = findViewById(R.id.content_frame);


    }

    @Override
    protected void setupViews() {
        super.setupViews();

        drawerItems = new ArrayList<DrawerItem>();

        // add drawer header
        DrawerItem drawerHeader = new DrawerItem("",
                null, null, null);
        drawerItems.add(drawerHeader);


        for(AMContent item : mContentArray) {
            AMTab tab = item.tab;
            DrawerItem drawerItem = new DrawerItem(tab.name, tab.icon, tab.activeIcon, item);
            drawerItems.add(drawerItem);
        }

        // The adapter also gets the screen model's `tabBar`.
        DrawerAdapter adapter = new DrawerAdapter(drawerItems, this, mScreenModel.tabBar);
        navigationList.setAdapter(adapter);


        navigationList.setOnItemClickListener( new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Tapping the header only closes the drawer.
                if( pos == 0 ){
                    mDrawerLayout.closeDrawer(navigationList);
                    return;
                }

                mDrawerLayout.closeDrawer(navigationList);
                selectTab( pos );
            }
        });

        // The ListView and the adapter are both told about the checked position, so they stay in
        // step. The same pair of calls appears in `selectTab` and `onBackPressed`.
        navigationList.setItemChecked(1, true);
        adapter.setItemChecked(1);

        // Both titles start as the app name.
        mTitle = mDrawerTitle = getString(R.string.app_name);
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close){

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if( getSupportActionBar() != null )
                    getSupportActionBar().setTitle(mTitle);

                // Invalidating the options menu makes it rebuild for the drawer's new state.
                DrawerActivity.this.invalidateOptionsMenu();

            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if( getSupportActionBar() != null )
                    getSupportActionBar().setTitle(mDrawerTitle);
                DrawerActivity.this.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

            }
        };
        // The toggle now receives drawer events, which drive the title switches defined above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);


    }

    /**
     * `pos` is a drawer position, so 1 is the first tab. If the factory returns null, the check,
     * the title and the current fragment all stay as they were.
     */
    private void selectTab( int pos ){
        DrawerAdapter adapter = ((DrawerAdapter) navigationList.getAdapter());
        DrawerItem item = adapter.getItem(pos);
        DrawerFactory factory = DrawerFactory.getInstance();
        Fragment fragment = factory.instantiateFragment(item);

        if (fragment != null) {
            navigationList.setItemChecked(pos, true);
            adapter.setItemChecked(pos);
            // Position 1 shows the app name, and later positions show their content's title;
            // position 3, for example, uses the title of content element 2.
            mTitle = pos > 1 ? item.getContent().title : getString(R.string.app_name);
            setActivityTitle();
            replaceFragment(fragment);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Falls back to the window title when there is no support action bar.
     */
    private void setActivityTitle(){
        ActionBar supportActionBar = getSupportActionBar();
        if( supportActionBar != null )
            supportActionBar.setTitle( mTitle );
        else
            setTitle( mTitle );
    }


    @Override
    public void analyticSendViewed(AMScreen screen, int index) {
        // Forwards the screen content's analytics data together with the viewed index.
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, index);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before doing anything else.
        if (mDrawerLayout.isDrawerOpen(navigationList)) {
            mDrawerLayout.closeDrawer(navigationList);
        } else {
            // Only from `HomeFragment` does back leave the activity; from any other fragment it
            // returns to drawer position 1.
            if (mLastFragmentClass.equals(HomeFragment.class)) {
                super.onBackPressed();

            } else {
                // Select first item
                navigationList.setItemChecked(1, true);
                DrawerAdapter adapter = ((DrawerAdapter) navigationList.getAdapter());
                adapter.setItemChecked(1);
                DrawerFactory factory = DrawerFactory.getInstance();
                Fragment fragment = factory.instantiateFragment( drawerItems.get(1) );
                replaceFragment(fragment);

                // Set home's title
                if(drawerItems != null && drawerItems.size() > 1) {
                    // Here the title comes from the content title of position 1, while `selectTab`
                    // uses the app name for that position.
                    mTitle = drawerItems.get(1).getContent().title;
                    if( getSupportActionBar() != null )
                        getSupportActionBar().setTitle(mTitle);
                }
            }
        }
    }
}
