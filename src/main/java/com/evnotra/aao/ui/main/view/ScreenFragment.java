/*
 * A Fragment that shows its content model as a ListView, reading an optional name and a serialized
 * AMContent from its arguments in onCreate. Each onResume calls loadData, which is empty here, and
 * then setupViews. On the first pass the list gets an optional header and an adapter from a
 * wrapper picked by getWrapper. On later passes the same adapter only gets its items replaced, and
 * feed sections are filtered by visibility and data source. When the user is anonymous and the
 * model asks for it, the options menu gets a Sign In item that opens the login screen.
 */
package com.evnotra.aao.ui.main.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.evnotra.aao.R;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.adapter.AMAbstractListAdapter;
import com.evnotra.ammoshell.ui.view.AMHeaderNotificationView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.wrapper.AMContentWrapper;
import com.evnotra.ammoshell.wrapper.AMListContentWrapper;

import java.util.ArrayList;
import java.util.Iterator;

public class ScreenFragment extends Fragment {
    /**
     * Argument keys: NAME_KEY holds a String, and CONTENT_KEY holds a Serializable that is cast to
     * AMContent.
     */
    public static final String NAME_KEY = "name";
    public static final String CONTENT_KEY = "content";

    protected String name;
    protected String screen;
    protected AMContent mContentModel;

    protected LinearLayout mRootLayout;
    protected ListView mNativeListView;
    protected BaseAdapter mListAdapter;
    protected ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // A key is copied only when it is present, so a missing key leaves its field null
            // rather than overwriting it.
            if (args.getString(NAME_KEY) != null) {
                name = args.getString(NAME_KEY);
            }
            if (args.getSerializable(CONTENT_KEY) != null) {
                mContentModel = (AMContent) args.getSerializable(CONTENT_KEY);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and findViews then caches the list, root and
        // progress views from it.
        View view = inflater.inflate(R.layout.feed_fragment_layout, null);
        findViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadData runs before setupViews, so an override can fill or replace mContentModel before
        // the list is built from it.
        loadData();
        setupViews();
    }

    protected void setupNavBar() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // All three checks must pass: the stored user is anonymous, a content model exists, and
        // the model sets showSigninForAnonymous.
        if (ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous() && mContentModel != null && mContentModel.showSigninForAnonymous) {
            inflater.inflate(R.menu.login_menu, menu);
            MenuItem loginItem = menu.add("Sign In");
            loginItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            loginItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    AMScreenFactory.getInstance().openScreenUrlWithResult(getActivity(), "login", null, 1111);
                    return true;
                }
            });

        }
    }

    // ////////SETUP VIEW
    protected void findViews(View view) {
        mRootLayout = (LinearLayout) view.findViewById(R.id.activity_model_root);
        mNativeListView = (ListView) view.findViewById(R.id.activity_native_listview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.activity_native_progress);
    }

    protected void setupViews() {
        setupNativeListView();
    }

    /**
     * Builds the list on the first call and refreshes it on each later call, since onResume calls
     * it every time the fragment resumes.
     */
    protected void setupNativeListView() {
        if (mContentModel != null) {
            // the header is added only once, before the list view gets its adapter
            if (mContentModel.header != null && mNativeListView.getAdapter() == null) {
                AMHeaderNotificationView headerView = new AMHeaderNotificationView(getActivity(), null);
                mNativeListView.addHeaderView(headerView);
                headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AMJSONTypesConvertor.getDimensionPXInDIP(getActivity(), mContentModel.headerHeight)));
                headerView.setItem(mContentModel.header, mContentModel.header.style);
            }

            // The adapter is created once and then reused on every resume, and its kind is fixed
            // by getWrapper at that moment.
            if (mListAdapter == null) {
                AMContentWrapper wrapper = getWrapper(mContentModel);
                if (wrapper != null) {
                    mListAdapter = wrapper.wrapAdapter(getActivity(), mContentModel);
                }
            }
        }

        // On the first pass the adapter is attached, even when it is null because there was no
        // content model. After that, only the adapter's items change.
        if(mNativeListView.getAdapter() == null)
        {
            mNativeListView.setAdapter(mListAdapter);
        }
        else if((mContentModel.sections != null && mContentModel.sections.size() > 0 && mContentModel.sections.get(0) instanceof AMFeedSection) || mContentModel.type.equals("feed")){
            ArrayList sectionsToDisplay = new ArrayList<>();
            if (mContentModel.sections != null)
            for (Iterator iterator = mContentModel.sections.iterator(); iterator.hasNext();) {
                AMFeedSection section = (AMFeedSection) iterator.next();
                // A section is kept only when it is neither hidden nor hidden temporarily, and it
                // either has keepVisibleIfEmpty set or has data, an sqlQuery or a dataSrc. For
                // example, a visible section with all three sources null and keepVisibleIfEmpty
                // false is dropped.
                if(section != null && !section.isHidden && !section.isHiddenTemporarily && (section.keepVisibleIfEmpty || section.data != null || section.sqlQuery != null || section.dataSrc != null)){
                    sectionsToDisplay.add(section);
                }
            }
            ((AMAbstractListAdapter) mListAdapter).setItems(sectionsToDisplay);
        }
        else{
            ((AMAbstractListAdapter)mListAdapter).setItems(mContentModel.sections);
        }
    }

    /**
     * The model counts as a feed when its first section is an AMFeedSection or its type is "feed".
     * Any other model gets a plain AMListContentWrapper.
     */
    private AMContentWrapper getWrapper(AMContent contentModel) {
        if ((contentModel.sections != null && contentModel.sections.size() > 0 && contentModel.sections.get(0) instanceof AMFeedSection) || contentModel.type.equals("feed")) {
            return new ChestFeedContentWrapper();
        } else {
            return new AMListContentWrapper();
        }
    }

    // //////LOAD AND PARSE DATA
    protected void loadData() {
    }
}
