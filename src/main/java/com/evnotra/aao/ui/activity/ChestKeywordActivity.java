/*
 * Lists the current product's keywords alphabetically, with a letter row before each run of
 * keywords that share a first letter, plus fast scroll by letter and a search box. onCreate either
 * sends the user to the launcher or builds the views and starts a background query. The query's
 * result becomes the adapter in onPostExecute. Typing in the search box runs KeywordFilter, which
 * always filters the adapter's full list and hands the result back through setItems. That call
 * replaces the shown list and rebuilds the letter index. Tapping a keyword opens the question list
 * screen for that keyword.
 */
package com.evnotra.aao.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestQuestionListEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.ui.activity.widgets.IndexableListView;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChestKeywordActivity extends AMModelBaseActivity {
    private ProgressBar progressBar;
    private IndexableListView listView;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the saved state can't be restored, control goes to the launcher and returns before
        // any view is set up.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }

        // Order matters: setupViews looks up the progress bar and list, which loadData uses as
        // soon as it starts, so loadData must come last.
        setContentView(R.layout.activity_keywords);
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();

        loadData();
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Keywords");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.keyword_search_menu, menu);
        // The menu may be built before the data loads, which is why onQueryTextChange checks for a
        // missing adapter.
        setupSearchMenu(menu);
        return true;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        progressBar = (ProgressBar) findViewById(R.id.keyword_progress_bar);
        listView = (IndexableListView) findViewById(R.id.keyword_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is resolved through the adapter's filtered list, so it stays
                // correct while a filter is active. Letter rows are disabled in isEnabled, so
                // ListView does not deliver clicks for them.
                Keyword keyword = (Keyword) adapterView.getAdapter().getItem(i);
                ChestKeywordActivity.this.startQuestionListActivity(keyword);
            }
        });
    }

    private void startQuestionListActivity(Keyword keyword) {
        // The name is URI-encoded because it is free text that may hold spaces or '&'; the id is
        // inserted as is.
        String url = String.format("qa-question-list?title=%s&showScreenHeader=1&contentType=keyword&_id=%s",
                Uri.encode(keyword.getName()), keyword.getId());
        HashMap<String, Object> data = new HashMap<>();
        AMScreenFactory.getInstance().openScreenUrl(this, url, data);
    }

    private void setupSearchMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Type to filter the keywords...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                KeywordListAdapter adapter = (KeywordListAdapter) ChestKeywordActivity.this.listView.getAdapter();
                // The adapter is null until the keyword query has finished.
                if (adapter == null) {
                    return false;
                }
                // Filtering runs asynchronously, so the fast scroll setting below changes before
                // the new rows are published.
                adapter.getFilter().filter(newText);
                // Fast scroll is on only for an empty query, where the full letter index is shown.
                if (TextUtils.isEmpty(newText)) {
                    listView.setFastScrollEnabled(true);
                } else {
                    listView.setFastScrollEnabled(false);
                }
                return false;
            }
        });
    }

    private void loadData() {
        AsyncTask<Void, Void, List<Keyword>> task = new AsyncTask<Void, Void, List<Keyword>>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the query starts.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<Keyword> doInBackground(Void... voids) {
                // Runs on a background thread, so the database query stays off the UI thread.
                return fetchKeywords();
            }

            @Override
            protected void onPostExecute(List<Keyword> keywords) {
                progressBar.setVisibility(View.GONE);
                KeywordListAdapter keywordListAdapter = new KeywordListAdapter(ChestKeywordActivity.this,
                        keywords);
                listView.setAdapter(keywordListAdapter);
                // A new adapter always starts unfiltered, so fast scroll is turned back on.
                listView.setFastScrollEnabled(true);
                listView.setShrinked(false);
                listView.invalidate();
            }

            private List<Keyword> fetchKeywords() {
                SQLiteAssetHelper helper = AMDatabaseTool.createDatabaseHelperFromAsset(ChestKeywordActivity.this,
                        getDatabaseAssetPath());
                // The subquery counts each keyword's question links, and keywords with none are
                // left out. NOCASE ordering keeps "apple", "Avocado" and "banana" in that order,
                // so every first letter forms one unbroken run.
                String sql = "SELECT\n" +
                                "    _id,\n" +
                                "    name,\n" +
                                "    (SELECT COUNT(*) FROM qaQuestionKeyword WHERE keywordID = qaKeyword._id) AS count\n" +
                                "FROM qaKeyword\n" +
                                "WHERE productID = ? AND count > 0\n" +
                                "ORDER BY name COLLATE NOCASE";
                // The product id is passed as a bound string parameter.
                String productId = String.valueOf(
                        ChestQuestionListEndpoint.getInstance(ChestKeywordActivity.this).getProductId());
                SQLiteDatabase database = null;
                Cursor cursor = null;
                List<Keyword> keywordList;
                String lastLetter;
                try {
                    keywordList = new ArrayList<>();
                    lastLetter = "";
                    database = helper.getReadableDatabase();
                    cursor = database.rawQuery(sql, new String[]{productId});
                    while (cursor.moveToNext()) {
                        Keyword keyword = new Keyword();

                        String name = cursor.getString(1);
                        // The uppercase first character is the group key: "apple" and "Avocado"
                        // both give "A", so only one "A" row is added.
                        String letter = name.substring(0, 1).toUpperCase();
                        // A letter row goes before the first keyword of each new letter. Letter
                        // rows have only a name and the index flag, with no id and a count of 0.
                        if (!lastLetter.equals(letter)) {
                            Keyword groupKeyword = new Keyword();
                            groupKeyword.setName(letter);
                            groupKeyword.setIndex(true);
                            keywordList.add(groupKeyword);
                        }
                        keyword.setId(cursor.getString(0));
                        keyword.setName(name);
                        keyword.setCount(cursor.getInt(2));
                        keyword.setIndex(false);
                        keywordList.add(keyword);
                        lastLetter = letter;
                    }
                } finally {
                    // Both are closed even if the query throws; close skips nulls left by an early
                    // failure.
                    close(database);
                    close(cursor);
                }

                return keywordList;
            }

            // IOExceptions from close are ignored, so closing one resource can't keep the other
            // from being closed.
            private void close(Closeable closeable) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        };

        task.execute();
    }

    @Override
    public void analyticSendViewed(AMScreen amScreen, int lastItem) {
        // Passes the screen's analytics data and the last item seen to ChestAnalyticsHelper.
        ChestAnalyticsHelper.sendViewed(amScreen.getScreenContent().analytics, lastItem);
    }

    /**
     * Subclasses can override this to read keywords from another asset database.
     */
    protected String getDatabaseAssetPath() {
        return AMScreenFactory.DB_PATH;
    }

    /**
     * Filter calls performFiltering on a worker thread and publishResults on the UI thread.
     */
    private static final class KeywordFilter extends Filter {
        private final KeywordListAdapter adapter;

        KeywordFilter(KeywordListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence filterText) {
            FilterResults results = new FilterResults();
            // Each query starts again from the adapter's full list, not from the previous result.
            List<Keyword> allItems = adapter.items;
            // Case-insensitive substring match: "app" keeps "Apple" and "Pineapple". Letter rows
            // match only a query that is exactly their letter, such as "a", so any longer query
            // drops them all.
            String filter = filterText.toString().toLowerCase();
            if (filter.toString().length() > 0) {
                List<Keyword> filteredItems = new ArrayList<>();
                for (Keyword keyword : allItems) {
                    String name = keyword.getName().toLowerCase();
                    if (name.contains(filter)) {
                        filteredItems.add(keyword);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                // An empty query restores the full list.
                synchronized (this) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<Keyword> filteredList = (List<Keyword>) results.values;
            adapter.setItems(filteredList);
        }
    }

    private static final class KeywordListAdapter extends BaseAdapter
            implements Filterable, SectionIndexer {
        /**
         * Maps each letter to its row position in filtered, for fast scroll.
         */
        private final Map<String, Integer> sectionIndexes = new HashMap<>();
        /**
         * The full query result. The adapter never modifies it, and it is the source for every
         * filter pass.
         */
        private final List<Keyword> items;
        /**
         * The rows actually shown; all positions index into this list.
         */
        private final List<Keyword> filtered = new ArrayList<>();
        private final List<String> sections = new ArrayList<>();
        private final LayoutInflater inflater;
        private final Filter filter = new KeywordFilter(this);
        private final Context context;

        KeywordListAdapter(Context context, List<Keyword> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            filtered.addAll(items);
            updateSections();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make ListView recycle letter rows and keyword rows separately, so a
            // recycled view always carries the matching holder type. Type 0 is a letter row and
            // type 1 a keyword row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Keyword keyword = (Keyword) getItem(position);
            return keyword.isIndex() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return !((Keyword) getItem(position)).isIndex();
        }

        @Override
        public int getCount() {
            return filtered.size();
        }

        @Override
        public Object getItem(int position) {
            return filtered.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the id, so ids change whenever the filter changes.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            Keyword keyword = (Keyword) getItem(i);
            // A new view gets its holder as its tag from the ViewHolder constructor; a recycled
            // view reuses that tag.
            if (view == null) {
                view = inflateView(inflater, keyword);
                viewHolder = createViewHolder(view, keyword);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.bind(keyword);
            return view;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        public void setItems(List<Keyword> items) {
            this.filtered.clear();
            this.filtered.addAll(items);
            updateSections();
            notifyDataSetChanged();
        }

        @Override
        public Object[] getSections() {
            // Letters appear in list order, one per letter row.
            return sections.toArray(new String[sections.size()]);
        }

        @Override
        public int getPositionForSection(int i) {
            // Section i is looked up in the map by its letter. Both are rebuilt together in
            // updateSections, so every listed letter has a position.
            return sectionIndexes.get(sections.get(i));
        }

        @Override
        public int getSectionForPosition(int i) {
            // Every position reports section 0.
            return 0;
        }

        private View inflateView(LayoutInflater inflater, Keyword keyword) {
            View view;
            if (keyword.isIndex()) {
                view = inflater.inflate(R.layout.view_keyword_index_item, null);
            } else {
                view = inflater.inflate(R.layout.view_keyword_item, null);
            }
            return view;
        }

        private ViewHolder createViewHolder(View view, Keyword keyword) {
            return keyword.isIndex() ? new IndexViewHolder(context, view) : new KeywordViewHolder(context, view);
        }

        /**
         * Runs after every change to filtered, so the fast scroll letters and positions match the
         * rows on screen.
         */
        private void updateSections() {
            sections.clear();
            sectionIndexes.clear();
            for (int i = 0; i < filtered.size(); i++) {
                Keyword keyword = filtered.get(i);
                if (keyword.isIndex()) {
                    sections.add(keyword.getName());
                    sectionIndexes.put(keyword.getName(), i);
                }
            }
        }
    }

    private static final class KeywordViewHolder extends ViewHolder {
        private final TextView keywordNameView;
        private final TextView keywordCountView;

        KeywordViewHolder(Context context, View convertView) {
            super(context, convertView);
            this.keywordNameView = (TextView) convertView.findViewById(R.id.keyword_name);
            this.keywordCountView = (TextView) convertView.findViewById(R.id.keyword_count);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bind(Keyword keyword) {
            this.keywordNameView.setText(keyword.getName());
            this.keywordCountView.setText(Integer.toString(keyword.getCount()));
        }
    }

    private static final class IndexViewHolder extends ViewHolder {
        private final TextView keywordIndexView;

        IndexViewHolder(Context context, View convertView) {
            super(context, convertView);
            this.keywordIndexView = (TextView) convertView.findViewById(R.id.keyword_letter);
        }

        @Override
        public void bind(Keyword keyword) {
            keywordIndexView.setText(keyword.getName());
        }
    }

    private static abstract class ViewHolder {
        protected final Context context;

        ViewHolder(Context context, View convertView) {
            this.context = context;
            // The holder is stored as the view's tag, where getView reads it back for recycled
            // views.
            convertView.setTag(this);
        }

        public abstract void bind(Keyword keyword);
    }

    /**
     * Used for both keyword rows and letter rows; index tells them apart.
     */
    private static final class Keyword {
        private String id;
        private String name;
        private boolean index;
        private int count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isIndex() {
            return this.index;
        }

        public void setIndex(boolean index) {
            this.index = index;
        }
    }
}
