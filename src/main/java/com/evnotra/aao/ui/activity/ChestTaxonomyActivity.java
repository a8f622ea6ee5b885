/*
 * Shows the topics of one taxonomy as a native list. readInputs takes the taxonomy ID and name
 * from the "provider_params" map of the custom input parameters. Each onResume starts
 * LoadDataAsyncTask, which fetches the topics from ChestMenuEndpoint off the main thread. A
 * non-null result is stored in mTopics and chained into DisplayAsyncTask, which picks the item
 * style from the content model's sections and then creates or refreshes the adapter. A null result
 * closes the screen.
 */
package com.evnotra.aao.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestMenuEndpoint;
import com.evnotra.aao.ui.adapter.ChestTopicsNativeListAdapter;
import com.evnotra.ammoshell.model.AMDeepTopicsList;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMTopic;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.HashMap;
import java.util.List;

public class ChestTaxonomyActivity extends AMNativeListActivity {
    private static final String TAG = ChestTaxonomyActivity.class.getSimpleName();
    private String taxonomyID;
    private String taxonomyName;
    /**
     * The adapter reports menu clicks here; the listener only records the clicked topic and its
     * screen ID in fields.
     */
    private ChestTopicsNativeListAdapter.MenuClickListener menuClickListener = new ChestTopicsNativeListAdapter.MenuClickListener() {
        @Override
        public void onClick(AMTopic topic, String currentScreenID) {
            clickedTopic = topic;
            clickedScreen = currentScreenID;
        }
    };
    /**
     * Starts as an empty list rather than null, so DisplayAsyncTask's size check is safe before
     * any load has finished.
     */
    private AMDeepTopicsList mTopics = new AMDeepTopicsList();


    private AMTopic clickedTopic;
    private String clickedScreen;
    private String styleName;
    private AMItemStyle style;
    private AMListSection section;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When saved state can't be restored, the user is sent to the launcher and setup stops
        // here, so the title and progress bar are not touched on an activity that is leaving.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(taxonomyName);
    }


    @Override
    protected void readInputs() {
        super.readInputs();
        if (mInputCustomParameters != null) {
            // Unchecked cast. When the map exists, both keys must be present, because toString is
            // called on each value.
            HashMap<String, Object> summary = (HashMap<String, Object>) mInputCustomParameters.get("provider_params");
            if (summary != null) {
                taxonomyID = summary.get("taxonomyID").toString();
                taxonomyName = summary.get("taxonomyName").toString();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The data is fetched again on every resume, so coming back to this screen refreshes the
        // list.
        loadData();
    }


    private void loadData() {
        new LoadDataAsyncTask().execute();
    }


    class LoadDataAsyncTask extends AsyncTask<Void, Void, AMDeepTopicsList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected AMDeepTopicsList doInBackground(Void... voids) {
            // Runs on a background thread, using the taxonomyID read in readInputs.
            return ChestMenuEndpoint.getInstance(ChestTaxonomyActivity.this).taxonomyTopicsContents(taxonomyID);
        }

        @Override
        protected void onPostExecute(final AMDeepTopicsList topics) {
            super.onPostExecute(topics);
            mProgressBar.setVisibility(View.GONE);
            // Display is chained only after mTopics is assigned, so DisplayAsyncTask sees the new
            // list.
            if (topics != null) {
                mTopics = topics;
                new DisplayAsyncTask().execute();
            } else {
                finish();
            }
        }
    }

    class DisplayAsyncTask extends AsyncTask<Void, Void, AMDeepTopicsList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final AMDeepTopicsList amDeepTopicsList) {
            super.onPostExecute(amDeepTopicsList);
            mProgressBar.setVisibility(View.GONE);
            // The first run creates the adapter with the style fields just resolved. Later runs
            // only swap the items, so a style change after the first display is not passed on.
            if (mNativeListView.getAdapter() == null) {
                mListAdapter = new ChestTopicsNativeListAdapter(ChestTaxonomyActivity.this, amDeepTopicsList, menuClickListener, styleName, style, section);
                mNativeListView.setAdapter(mListAdapter);
            } else ((ChestTopicsNativeListAdapter) mListAdapter).setItems(amDeepTopicsList);
        }

        @Override
        protected AMDeepTopicsList doInBackground(Void... voids) {
            // Style lookup runs only when a content model exists and topics were loaded. Every
            // section with an itemStyle overwrites the three fields, so the last one wins:
            // sections with styles null, "card", "row" leave styleName as "row".
            if (mContentModel != null && mTopics.size() > 0) {
                // These fields are written on the background thread and read in onPostExecute on
                // the main thread, which runs after doInBackground returns.
                for (AMListSection section : (List<AMListSection>) mContentModel.sections) {
                    if (section.itemStyle != null) {
                        styleName = section.itemStyle;
                        style = AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle);
                        ChestTaxonomyActivity.this.section = section;
                    }
                }
                return mTopics;
            }
            return mTopics;
        }

    }

    /**
     * Left empty; the list's adapter is attached only in DisplayAsyncTask.
     */
    @Override
    protected void setupNativeListView() {

    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void setupHeader() {
        View header = getHeaderView();
        // A 32dp header height, converted to pixels for this display.
        int height = AMJSONTypesConvertor.getDimensionPXInDIP(this, 32.0F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        if (header != null) {
            // Index 0 puts the header before every other child of the root layout.
            mRootLayout.addView(header, 0, layoutParams);
        }
    }

    @Override
    protected View getHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.taxonomy_header_view, null);
    }


}
