/*
 * Shows a list of question filters, grouped into sections named by the screen's content model, and
 * returns the chosen filter ids to the caller. onCreate reads mMenuItem, which readInputs fills
 * from the "menu" custom parameter, so it must be set before onCreate runs past super. onCreate
 * then loads topic and chapter rows from a ChestFilterEndpoint, and setupNativeListView turns each
 * section into a header followed by its styled rows. The "apply" bar action sends the adapter's
 * selected ids back as an OK result.
 */
package com.evnotra.aao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evnotra.aao.data.sync.provider.ChestFilterEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.ui.adapter.AGAQuestionFilterNativeListAdapter;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMFilterListSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChestQuestionFilterActivity extends AMNativeListActivity {

    /**
     * Filled in readInputs. Its title names the action bar and its sections decide which filter
     * groups appear and in what order.
     */
    private AMContent<List<AMFilterListSection>> mFilterListContent;
    private AGAQuestionFilterNativeListAdapter mFilterListAdapter;
    private AGAMainMenu mMenuItem;
    /**
     * Rows for the "topics" section. onCreate replaces this list and leaves it empty when the
     * parent item is itself a topic.
     */
    private List<HashMap<String, Object>> mTopics = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> mChapters = new ArrayList<HashMap<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here, after the fall back to the launcher, keeps the code below from reading
        // mMenuItem on a screen that can't be restored.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);

        ChestFilterEndpoint filterEndpoint = ChestFilterEndpoint.getInstance(this);

        // The content type of the menu item that opened this screen. "topic" leaves the topic rows
        // empty and "chapter" leaves the chapter rows empty, so the matching section gets no rows
        // and is dropped.
        String parentContentType = mMenuItem.contentType;
        if (parentContentType.equals("topic")) {
            mTopics = new ArrayList<HashMap<String, Object>>();
        } else {
            // setupNativeListView checks these lists for null and for emptiness before using them.
            mTopics = filterEndpoint.fetchTopics();
        }

        if (parentContentType.equals("chapter")) {
            mChapters = new ArrayList<HashMap<String, Object>>();
        } else {
            mChapters = filterEndpoint.fetchChapters();
        }

        // Runs synchronously, so the progress bar is visible only while the fetches and the list
        // build happen.
        setupNativeListView();

        mProgressBar.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void readInputs() {
        super.readInputs();
        // Unchecked cast: the base class's content model is assumed to carry a list of filter
        // sections.
        mFilterListContent = (AMContent<List<AMFilterListSection>>) mContentModel;
        mMenuItem = (AGAMainMenu) mInputCustomParameters.get("menu");
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mFilterListContent.title);
    }

    @Override
    protected void setupNativeListView() {
        if (mFilterListContent != null && mFilterListContent.sections != null) {
            // A flat list mixing AMFilterListSection headers and AGAQuestionFilterPlusStyle rows,
            // each header placed directly before its own rows.
            ArrayList<Object> sectionsFilters = new ArrayList<Object>();
            for (AMFilterListSection section : mFilterListContent.sections) {
                ArrayList<Map<String, Object>> sectionsFiltersWithStyles = new ArrayList<Map<String, Object>>();
                // filterName picks the row source. A name matching none of these branches yields
                // no rows, so that section is skipped.
                if (TextUtils.equals("assessments", section.filterName)) {
                    // The three knowledge-level rows are left out when the parent item's content
                    // type is "assessment".
                    if (!mMenuItem.contentType.equals("assessment")) {
                        sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                            put("title", "Don't Know");
                            put("thumbnailSrc", "documents:///assets/label_dont_know.png");
                            put("contentType", "assessment");
                            put("_id", "dntKnow");
                        }});
                        sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                            put("title", "Somewhat Know");
                            put("thumbnailSrc", "documents:///assets/label_somehow_know.png");
                            put("contentType", "assessment");
                            put("_id", "smwtKnow");
                        }});
                        sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                            put("title", "Know");
                            put("thumbnailSrc", "documents:///assets/label_know.png");
                            put("contentType", "assessment");
                            put("_id", "know");
                        }});
                    }
                } else if (TextUtils.equals("chapters", section.filterName)) {
                    // Skipped when the fetched list is null or empty, or when the content type is
                    // "chapters".
                    if (mChapters != null && mChapters.size() > 0 && !mMenuItem.contentType.equals("chapters")) {
                        sectionsFiltersWithStyles.addAll(mChapters);
                    }
                } else if (TextUtils.equals("topics", section.filterName)) {
                    if (mTopics != null && mTopics.size() > 0) {
                        sectionsFiltersWithStyles.addAll(mTopics);
                    }
                } else if (TextUtils.equals("results", section.filterName)) {
                    // The results section always gets these four fixed status rows, whatever the
                    // menu item is.
                    sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                        put("title", "Attempted");
                        put("contentType", "status");
                        put("_id", "status_attempted");
                    }});
                    sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                        put("title", "Answered incorrectly");
                        put("contentType", "status");
                        put("_id", "status_incorrectly");
                    }});
                    sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                        put("title", "Answered correctly");
                        put("contentType", "status");
                        put("_id", "status_correctly");
                    }});
                    sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                        put("title", "Not yet attempted");
                        put("contentType", "status");
                        put("_id", "status_not_attempted");
                    }});
                } else if (TextUtils.equals("other", section.filterName)) {
                    sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                        put("title", "Favorited");
                        put("contentType", "favorites");
                        put("_id", "favorites");
                    }});
                    sectionsFiltersWithStyles.add(new HashMap<String, Object>() {{
                        put("title", "Questions with notes");
                        put("contentType", "notes");
                        put("_id", "notes");
                    }});
                }

                // Headers are added only for sections that have rows. For example, under a "topic"
                // menu item the topics section has 0 rows, so neither its header nor any rows
                // appear.
                if (sectionsFiltersWithStyles.size() > 0) {
                    sectionsFilters.add(section);
                    sectionsFilters.addAll(buildSectionFilters(sectionsFiltersWithStyles, section));
                }
            }

            // The adapter gets the flat list, the menu item and the preselected ids from the
            // "selected_filter_ids" parameter. The listener does nothing, so selections are read
            // only when "apply" fires.
            mFilterListAdapter = new AGAQuestionFilterNativeListAdapter(this, sectionsFilters, mMenuItem, (Set<String>) mInputCustomParameters.get("selected_filter_ids"), new AGAQuestionFilterNativeListAdapter.ISelectionListener() {
                @Override
                public void onSelectionChanged(Map<String, Object> filter, boolean isSelected) {

                }
            });
        }
        mNativeListView.setAdapter(mFilterListAdapter);
    }

    /**
     * Wraps each filter map in a row object. When the section names an itemStyle, both that name
     * and the style model looked up from AMScreenFactory are attached. Otherwise the style fields
     * keep their defaults.
     */
    private List<AGAQuestionFilterNativeListAdapter.AGAQuestionFilterPlusStyle> buildSectionFilters(List<Map<String, Object>> filters, AMFilterListSection section) {
        List<AGAQuestionFilterNativeListAdapter.AGAQuestionFilterPlusStyle> result = new ArrayList<AGAQuestionFilterNativeListAdapter.AGAQuestionFilterPlusStyle>();
        for (Map<String, Object> filterInfo : filters) {
            AGAQuestionFilterNativeListAdapter.AGAQuestionFilterPlusStyle item = new AGAQuestionFilterNativeListAdapter.AGAQuestionFilterPlusStyle();
            item.filter = filterInfo;
            if (section.itemStyle != null) {
                item.styleName = section.itemStyle;
                item.style = AMScreenFactory.getInstance().getItemStyleDbModel(section.itemStyle);
            }
            result.add(item);
        }
        return result;
    }

    @Override
    protected void fireBarItemAction(AMActionItem action) {
        // The selected ids are copied into an ArrayList for the extra, under the same
        // "selected_filter_ids" key the screen received them by. "cancel" leaves through
        // onBackPressed without setting a result here.
        if (TextUtils.equals("apply", action.name)) {
            Intent output = new Intent();
            output.putStringArrayListExtra("selected_filter_ids", new ArrayList<String>(mFilterListAdapter.getSelectedFilters()));
            setResult(RESULT_OK, output);
            finish();
        } else if (TextUtils.equals("cancel", action.name)) {
            onBackPressed();
        }
    }
}
