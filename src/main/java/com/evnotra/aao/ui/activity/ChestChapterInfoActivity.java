/*
 * Shows the pages of one collection as swipeable tabs. When the saved state cannot be restored,
 * onCreate sends the user back to the launcher. Otherwise it builds the screen and reads
 * collectionID before loadData starts. loadData fetches the page list off the main thread, then on
 * the main thread either fills the pager with a ChapterInfoAdapter or closes the activity when
 * there is nothing to show.
 */
package com.evnotra.aao.ui.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.evnotra.aao.R;
import com.evnotra.aao.ui.adapter.ChapterInfoAdapter;
import com.evnotra.ammoshell.data.sync.provider.AMCustomPagesEndpoit;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.ui.activity.AMBaseActivity;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ChestChapterInfoActivity extends AMBaseActivity {

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private ChapterInfoAdapter chapterAdapter;
    private String collectionID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean canRestore = canRestoreActivity(savedInstanceState);
        if (!canRestore)
        {
            restoreToLauncherActivity();
        }
        else
        {
            setContentView(R.layout.chapter_info_activity);
            readIntent();
            // Sets collectionID, which the background step in loadData reads, so this call must
            // come before loadData.
            readInputs();
            setupNavBar();
            // find views
            this.pager = (ViewPager) findViewById(R.id.pager);
            this.tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            // setup views
            this.tabs.setShouldExpand(true);
            this.tabs.setBackgroundColor(ChestChapterInfoActivity.this.getResources().getColor(R.color.primaryColor));
            this.tabs.setTextColor(Color.WHITE);
            this.tabs.setIndicatorColor(Color.parseColor("#f9a51a"));
            this.tabs.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.m6));
            // The three callbacks are empty, so changing pages triggers nothing here.
            this.tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrollStateChanged(int state) {}
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageSelected(int position) {
                }
            });
            loadData();
        }
    }

    /**
     * doInBackground runs on a worker thread. onPostExecute runs on the main thread, where the
     * pager and tabs may be touched.
     */
    private void loadData() {
        new AsyncTask<Void, Void, List<AMCustomPagesEndpoit.ShortInfo>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<AMCustomPagesEndpoit.ShortInfo> doInBackground(Void... params) {
                // Without a collection id nothing is requested, and the null result makes
                // onPostExecute finish the activity.
                if (collectionID == null) {
                    return null;
                }
                return AMCustomPagesEndpoit.getInstance(ChestChapterInfoActivity.this).getPagesForCollection(collectionID);
            }

            @Override
            protected void onPostExecute(List<AMCustomPagesEndpoit.ShortInfo> pages) {
                super.onPostExecute(pages);
                // A null or empty list closes the screen instead of showing an empty pager.
                if (pages != null && pages.size() > 0)
                {
                    // The adapter starts with an empty list and gets the fetched pages through
                    // setPages before it is attached.
                    chapterAdapter = new ChapterInfoAdapter(getSupportFragmentManager(), ChestChapterInfoActivity.this, new ArrayList<>());
                    chapterAdapter.setPages(pages);
                    pager.setAdapter(chapterAdapter);
                    // The tab strip takes its tabs from the pager, so it is linked only after
                    // setAdapter.
                    tabs.setViewPager(pager);
                    // One page hides the strip (GONE). Two or more pages show it (VISIBLE).
                    tabs.setVisibility(pages.size() > 1 ? View.VISIBLE : View.GONE);
                }
                else
                {
                    finish();
                }
            }
        }.execute();
    }

    @Override protected void readInputs()
    {
        super.readInputs();
        // With no query parameters, collectionID stays null and loadData later finishes the
        // activity.
        if (mInputQueryParameters != null)
        {
            collectionID = mInputQueryParameters.get("collectionID").toString();
        }
    }

    @Override protected void setupNavBar()
    {
        super.setupNavBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    @Override
    protected void fireBarItemAction(AMActionItem actionItem) {

    }
}
