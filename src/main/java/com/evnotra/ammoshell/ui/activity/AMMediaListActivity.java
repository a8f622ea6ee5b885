/*
 * Lists the media items of the data set named in the screen's query parameters. On every resume an
 * AsyncTask fetches the items for dataSet in the background, then stores them and rebuilds the
 * list on the UI thread. setupNativeListView adds the header view only once, then wraps mediaItems
 * in an AMMediaAdapter styled with the "AMMediaCell" item style.
 */
package com.evnotra.ammoshell.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AbsListView;

import com.evnotra.ammoshell.data.sync.provider.AMAppDataEndpoint;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;
import com.evnotra.ammoshell.ui.adapter.AMMediaAdapter;
import com.evnotra.ammoshell.ui.models.AMMediaModel;
import com.evnotra.ammoshell.ui.view.AMHeaderNotificationView;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import java.util.List;

public class AMMediaListActivity extends AMNativeListActivity {
    private String dataSet;
    private String productID;
    private List<AMMediaModel.AMMediaItem> mediaItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        if (mInputQueryParameters != null) {
            // Both keys must be present: if get yields null for either one, toString throws a
            // NullPointerException.
            dataSet = mInputQueryParameters.get("dataSet").toString();
            productID = mInputQueryParameters.get("productID").toString();
        }
    }

    /**
     * The data is reloaded on every resume, so the list is refetched when the user returns to this
     * screen.
     */
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        new LoadTask().execute();
    }

    class LoadTask extends AsyncTask<Void, Void, List<AMMediaModel.AMMediaItem>> {

        @Override
        protected List<AMMediaModel.AMMediaItem> doInBackground(Void... params) {
            return new AMAppDataEndpoint(AMMediaListActivity.this).mediaItems(dataSet);
        }

        @Override
        protected void onPostExecute(List<AMMediaModel.AMMediaItem> items) {
            super.onPostExecute(items);
            mediaItems = items;
            setupNativeListView();
        }
    }

    @Override
    protected void setupNativeListView() {
        if (mContentModel != null) {
            // The header-count check keeps the repeated calls made on each resume from stacking
            // extra headers.
            if (mContentModel.header != null && mNativeListView.getHeaderViewsCount() == 0) {
                AMHeaderNotificationView header = new AMHeaderNotificationView(this, null);
                mNativeListView.addHeaderView(header);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                        , AMJSONTypesConvertor.getDimensionPXInDIP(this, mContentModel.headerHeight));
                header.setLayoutParams(params);
                header.setItem(mContentModel.header, mContentModel.header.style);
            }

            AMItemStyle style = AMScreenFactory.getInstance().getItemStyleDbModel("AMMediaCell");
            mListAdapter = new AMMediaAdapter(this, mediaItems, style);

        }
        // If mContentModel is null, the adapter is left as it was and is set again unchanged.
        mNativeListView.setAdapter(mListAdapter);
    }

}
