/*
 * Lets the user search questions by typed text and open the matching results. Intent extras pick a
 * collection or taxonomy search provider over a bundled SQLite asset database. Each change to the
 * query in the action-bar SearchView restarts a single loader, and the cursor it returns feeds
 * SearchCursorAdapter, which binds each row through ViewHolder and turns underlined title runs
 * into RoundedBackgroundSpan highlights. The screen model and item style are fetched in the
 * background after setup; rows need the item style, and the locked-question alert reads the screen
 * model. Tapping an enabled row gathers every enabled question in the cursor and opens the paging
 * screen; tapping a disabled row shows an alert.
 */
package com.evnotra.aao.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.text.style.UnderlineSpan;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAProgressItemStyle;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.fts.CollectionSearchProvider;
import com.evnotra.aao.ui.activity.fts.SearchProvider;
import com.evnotra.aao.ui.activity.fts.TaxonomySearchProvider;
import com.evnotra.ammoshell.db.AMDatabaseTool;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.evnotra.ammoshell.utils.AMDialogHelper;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.evnotra.ammoshell.utils.AMUiHelper;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity for searching questions
 */
public final class ChestQuestionSearchActivity extends AMModelBaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Unique ID for question search
     */
    private static final int LOADER_ID = 0xcafebabe;

    /**
     * Intent extra keys read by readIntent; the collection, topic, parent topic, product and set
     * values are passed straight into the chosen search provider.
     */
    public static final String PARAM_COLLECTION_ID = "com.evnotra.chest.COLLECTION_ID";
    public static final String PARAM_PARENT_TOPIC_ID = "com.evnotra.chest.PARENT_TOPIC_ID";
    public static final String PARAM_PRODUCT_ID = "com.evnotra.chest.PRODUCT_ID";
    public static final String PARAM_PRODUCT_LOCKOUT_MESSAGE = "com.evnotra.chest.PRODUCT_LOCKOUT_MESSAGE";

    /**
     * Holds VALUE_SEARCH_COLLECTION or VALUE_SEARCH_TAXONOMY; when the extra is missing,
     * readIntent stores -1, and setupSearchProvider then falls through to the taxonomy provider.
     */
    public static final String PARAM_SEARCH_TYPE = "com.evnotra.chest.SEARCH_TYPE";
    public static final String PARAM_SET_IDS = "com.evnotra.chest.SET_IDS";

    public static final String PARAM_TOPIC_ID = "com.evnotra.chest.TOPIC_ID";

    /**
     * Bundle key carrying the quoted search condition from performSearch to onCreateLoader.
     */
    private static final String SEARCH_ARGS_KEY = "com.evnotra.chest.SEARCH_PATTERN";

    /**
     * Only an exact match with this value selects CollectionSearchProvider; any other value,
     * including -1, selects TaxonomySearchProvider.
     */
    public static final int VALUE_SEARCH_COLLECTION = 0;

    public static final int VALUE_SEARCH_TAXONOMY = 1;

    /**
     * Stays null until the first loader result arrives, so every use outside onLoadFinished has to
     * cope with there being no adapter yet.
     */
    private CursorAdapter adapter;
    private String collectionId;
    private SQLiteAssetHelper dbHelper;
    /**
     * Filled on a background thread by loadData and handed to SearchCursorAdapter when the first
     * results come in.
     */
    private AMItemStyle itemStyle;
    private ListView listView;
    private LoaderManager loaderManager;
    private String parentTopicId;
    private String productId;
    private String productLockoutMessage;
    private ProgressBar progressBar;
    /**
     * Built once in setupSearchProvider; onCreateLoader returns no loader while this is still
     * null.
     */
    private SearchProvider searchProvider;
    private int searchType;
    private String setIds;
    private String topicId;

    /**
     * Method initialize activity and runs at activity creation
     *
     * @param savedInstanceState Activity state which can be restored on view re-creation
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the saved state cannot be restored, the activity hands control to the launcher and
        // returns before any view or provider is set up.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }

        // The order matters: intent values must be read before setupSearchProvider builds the
        // provider from them, and views must be found before setupViews and the loader callbacks
        // touch listView and progressBar.
        setContentView(R.layout.activity_nativelist);
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
        setupSearchProvider();
        loadData();
    }

    private void setupSearchProvider() {
        // Opens the database from the asset path given by getDatabaseAssetPath; the same helper
        // backs both provider kinds.
        dbHelper = AMDatabaseTool.createDatabaseHelperFromAsset(this, getDatabaseAssetPath());
        searchProvider = searchType == VALUE_SEARCH_COLLECTION ?
                new CollectionSearchProvider(this, dbHelper, setIds, productId, collectionId)
                :
                new TaxonomySearchProvider(this, dbHelper, setIds, productId, topicId, parentTopicId);

        // Taken here, inside onCreate, so it already exists when the options menu is created and
        // the first query reaches performSearch.
        loaderManager = LoaderManager.getInstance(this);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadData() {
        // Runs the screen-model lookups off the main thread, and only when the inherited
        // mScreenModel is still empty, so a model already present is kept.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                if (mScreenModel == null) {
                    mScreenModel = AMScreenFactory.getInstance().getScreenDbModel("qa-question-list");
                    // The item style is fetched only together with the screen model, so it stays
                    // null whenever a screen model already existed.
                    itemStyle = AMScreenFactory.getInstance().getItemStyleDbModel("question");
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void readIntent() {
        super.readIntent();

        final Intent intent = getIntent();

        // Defaults to -1 when the extra is absent, which later selects the taxonomy provider.
        searchType = intent.getIntExtra(PARAM_SEARCH_TYPE, -1);
        setIds = intent.getStringExtra(PARAM_SET_IDS);
        productId = intent.getStringExtra(PARAM_PRODUCT_ID);
        collectionId = intent.getStringExtra(PARAM_COLLECTION_ID);
        productLockoutMessage = intent.getStringExtra(PARAM_PRODUCT_LOCKOUT_MESSAGE);
        topicId = intent.getStringExtra(PARAM_TOPIC_ID);
        parentTopicId = intent.getStringExtra(PARAM_PARENT_TOPIC_ID);
        searchType = intent.getIntExtra(PARAM_SEARCH_TYPE, -1);
    }

    /**
     * Returns null when there are no arguments or no provider; otherwise it shows the progress bar
     * on the UI thread and asks the provider for a CursorLoader built from the quoted pattern.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Loader<Cursor> loader = null;

        if (args != null && searchProvider != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            String conditions = args.getString(SEARCH_ARGS_KEY);
            loader = searchProvider.createCursorLoader(conditions);
        }

        return loader;
    }

    /**
     * Hides the progress bar, then either creates the adapter on the first result or swaps in the
     * new cursor; changeCursor also closes the cursor it replaces.
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        progressBar.setVisibility(View.GONE);

        if (adapter == null) {
            adapter = new SearchCursorAdapter(this, cursor, itemStyle);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(cursor);
        }
    }

    /**
     * Drops the adapter's cursor so the list no longer holds one the loader is about to release.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        progressBar.setVisibility(View.GONE);
        adapter.changeCursor(null);
    }

    /**
     * Send analytics data about current screen
     *
     * @param pageModel Screen model, which should sent to analytics
     * @param pageIndex Page number which opened
     */
    @Override
    public void analyticSendViewed(final AMScreen pageModel, final int pageIndex) {
        // Forwards only the analytics section of the screen content along with the page index.
        ChestAnalyticsHelper.sendViewed(pageModel.getScreenContent().analytics, pageIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.question_search_menu, menu);
        // The SearchView exists only once the menu has been inflated, so the search listeners are
        // attached here and not in onCreate.
        setupSearchMenu(menu);

        return true;
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        // Clears the title so the expanded SearchView takes the action bar, with only the up arrow
        // beside it.
        actionBar.setTitle(null);
    }

    @Override
    protected void findViews() {
        super.findViews();
        listView = (ListView) findViewById(R.id.activity_native_listview);
        progressBar = (ProgressBar) findViewById(R.id.activity_native_progress);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // Inflated without a parent and then added to the list's parent, so the ListView can
        // switch to it as its empty view.
        View noResultsView = LayoutInflater
                .from(this)
                .inflate(R.layout.view_question_search_no_results, null);
        ViewGroup listViewParent = (ViewGroup) listView.getParent();
        ColorDrawable dividerDrawable = new ColorDrawable(getResources().getColor(R.color.separator_color));

        listViewParent.addView(noResultsView);
        listView.setEmptyView(noResultsView);
        listView.setDivider(dividerDrawable);
        // Divider height is in pixels: 2 px using the separator colour resource.
        listView.setDividerHeight(2);
        // Starts hidden so "no results" does not show before any search has been made;
        // performSearch hides it again whenever the query is cleared.
        noResultsView.setVisibility(View.INVISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
                // A CursorAdapter returns its cursor moved to the given position, so the row read
                // here is the tapped one.
                final Cursor cursor = (Cursor) adapter.getItem(position);

                if (cursor != null) {
                    HashMap<String, Object> map = readRowIntoMap(cursor);
                    ChestQuestion q = ChestQuestion.fromMap(map);

                    // Disabled questions do not open; the user gets the not-activated alert
                    // instead.
                    if (q.disabled) {
                        showContentLockedMessage();
                    } else {
                        startQuestionListActivity(cursor, position);
                    }
                }
            }
        });
    }

    /**
     * Builds the alert text from the screen model's "QAQuestionNotActivatedAlert" entry, falling
     * back to string resources for each key that is missing and for both keys when there is no
     * screen model yet.
     */
    private void showContentLockedMessage() {
        String title;
        String message;

        if (mScreenModel != null) {
            Map alert =
                    (Map) this.mScreenModel
                            .getScreenContent()
                            .alerts
                            .get("QAQuestionNotActivatedAlert");
            // Title and message are resolved on their own, so an alert that defines only a message
            // still gets the default title.
            title = alert != null && alert.containsKey("title")
                    ? alert.get("title").toString()
                    : getString(R.string.question_not_activated_title);
            message = alert != null && alert.containsKey("message")
                    ? alert.get("message").toString()
                    : getString(R.string.question_not_activated_message);
        } else {
            title = getString(R.string.question_not_activated_title);
            message = getString(R.string.question_not_activated_message);
        }

        // A single OK button that only dismisses; the -1 and the two nulls leave out the dialog's
        // other optional parts.
        AMDialogHelper
                .getInfoAlertDialog(this,
                        title,
                        message,
                        -1,
                        null,
                        null,
                        getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Collects the questions on the main thread, fills the menu item in the background and then
     * opens the paging screen with the list, the menu and the tapped position.
     */
    @SuppressLint("StaticFieldLeak")
    private void startQuestionListActivity(final Cursor cursor, final int position) {
        new AsyncTask<Void, Void, Void>() {

            private final List<ChestQuestion> questions = new ArrayList<>();
            private final AGAMainMenu menuItem = new AGAMainMenu();
            // Screen URL template; the brace placeholders with item and screen prefixes, some with
            // a urlencode filter, are handed unresolved to openScreenUrl.
            private final String screen =
                    "qa-paging-list?_id={item._id}&contentType={item.contentType}&itemType={item.itemType}" +
                            "&collectionID={item.collectionID}&topics={item.topics|urlencode}" +
                            "&examID={screen.examID}&attemptID={screen.attemptID}&attempted={item.attempted}" +
                            "&productID={screen.productID}&title={item.title|urlencode}";

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);

                // Walks every row of the result cursor from the first one, so the paging screen
                // gets all enabled matches and not only the tapped one; the cursor is left past
                // its last row, and the adapter repositions it for each row it binds.
                cursor.moveToFirst();

                do {
                    HashMap<String, Object> map = readRowIntoMap(cursor);
                    ChestQuestion q = ChestQuestion.fromMap(map);

                    if (!q.disabled) {
                        questions.add(ChestQuestion.fromMap(readRowIntoMap(cursor)));
                    }
                } while (cursor.moveToNext());
            }

            @Override
            protected Void doInBackground(final Void... params) {
                // Menu metadata passed to the paging screen, with skipCredits stored as a user
                // value set to false.
                menuItem.contentType = "chapter";
                menuItem.enabled = true;
                menuItem.title = "Questions";
                menuItem.userValues.put("skipCredits", false);

                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                progressBar.setVisibility(View.GONE);
                AMScreenFactory.getInstance().openScreenUrl(
                        ChestQuestionSearchActivity.this,
                        this.screen,
                        new HashMap<String, Object>() {{
                            // Passes a copy of the collected list, together with the menu item and
                            // the tapped list position, as the screen's parameters.
                            put("questions", new ArrayList<>(questions));
                            put("menu", menuItem);
                            put("position", position);
                        }});
            }
        }.execute();
    }

    /**
     * Copies every column of the cursor's current row into a map keyed by column name, the form
     * ChestQuestion.fromMap reads.
     */
    private HashMap<String, Object> readRowIntoMap(final Cursor cursor) {
        final ContentValues values = new ContentValues();
        final HashMap<String, Object> questionMap = new HashMap<>();

        DatabaseUtils.cursorRowToContentValues(cursor, values);

        for (Map.Entry<String, Object> entry : values.valueSet()) {
            questionMap.put(entry.getKey(), entry.getValue());
        }

        return questionMap;
    }

    /**
     * An empty query clears the list without showing "no results"; a non-empty one becomes a
     * quoted term with a trailing asterisk, for example heart becomes 'heart*', which the provider
     * receives as its condition.
     */
    private void performSearch(@NonNull final String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            if (adapter != null) {
                adapter.changeCursor(null);
            }

            listView.getEmptyView().setVisibility(View.INVISIBLE);
        } else {
            final String daoPattern = String.format("'%s*'", pattern);
            final Bundle args = new Bundle();
            args.putString(SEARCH_ARGS_KEY, daoPattern);

            // Destroying first is needed because initLoader would reuse an existing loader with
            // the same id and ignore the new arguments, leaving the results stuck on the old
            // pattern.
            loaderManager.destroyLoader(LOADER_ID);
            loaderManager.initLoader(LOADER_ID, args, ChestQuestionSearchActivity.this);
        }
    }

    private void setupSearchMenu(@NonNull final Menu menu) {
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Opens the search field expanded as soon as the menu appears.
        searchView.setIconified(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing with an empty field leaves the screen; with text present, returning true
                // keeps the SearchView from collapsing.
                if (TextUtils.isEmpty(searchView.getQuery())) {
                    onBackPressed();
                }
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submit and every keystroke both run a search; returning false keeps the
                // SearchView's default handling.
                performSearch(query);

                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                performSearch(newText);

                return false;
            }
        });
    }

    /**
     * Asset path of the bundled database opened by setupSearchProvider.
     */
    protected String getDatabaseAssetPath() {
        return AMScreenFactory.DB_PATH;
    }

    /**
     * Draws a span's text over a rounded filled rectangle in its own text colour; highLightText
     * puts these in place of underline spans.
     */
    public static final class RoundedBackgroundSpan extends ReplacementSpan {

        private static int CORNER_RADIUS = 8;

        private final int backgroundColor = Color.parseColor("#f3f785");

        private final int textColor;

        RoundedBackgroundSpan(int text) {
            textColor = text;
        }

        @Override
        public int getSize(@NonNull final Paint paint,
                           final CharSequence text,
                           final int start,
                           final int end,
                           final Paint.FontMetricsInt fontMetricsInt) {
            // Takes exactly the width of the plain text and leaves the font metrics untouched, so
            // the highlight changes neither line width nor line height.
            return Math.round(paint.measureText(text, start, end));
        }

        @Override
        public void draw(@NonNull final Canvas canvas,
                         final CharSequence text,
                         final int start,
                         final int end,
                         final float x,
                         final int top,
                         final int y,
                         final int bottom,
                         final Paint paint) {
            // The rectangle runs from x to x plus the text width and spans the full line from top
            // to bottom; for example, text 40 px wide drawn at x = 10 gets a rectangle from 10 to
            // 50.
            final float rectWidth = measureText(paint, text, start, end) + x;
            final RectF rect = new RectF(x, top, rectWidth, bottom);

            paint.setColor(backgroundColor);
            // The background is painted first so the text drawn next sits on top of it; corners
            // use an 8 px radius on both axes.
            canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint);
            paint.setColor(textColor);
            canvas.drawText(text, start, end, x, y, paint);
        }

        private float measureText(final Paint paint,
                                  final CharSequence text,
                                  final int start,
                                  final int end) {
            return paint.measureText(text, start, end);
        }
    }

    /**
     * Caches a row's views and binds one cursor row; the column constants are fixed positions in
     * the provider's result set and must follow its column order.
     */
    private static final class ViewHolder {
        private static final int COL_ASSESSMENT = 20;
        private static final int COL_COLLECTION = 15;
        private static final int COL_CORRECT = 21;

        //text color for disabled questions
        private static final int DISABLED_COLOR = Color.parseColor("#a8a8a8");

        //question is disabled or not
        private static final int COL_DISABLED = 24;
        private static final int COL_FAVORITE = 19;
        private static final int COL_NOTES = 23;
        private static final int COL_NUMBER = 6;

        //progress item style
        private final AGAProgressItemStyle progressItemStyle;

        private static final int COL_SET = 16;
        private static final int COL_TITLE = 13;
        private static final int SUBTITLE_COLOR = Color.parseColor("#656565");
        private final AMItemStyle itemStyle;

        private final TextView titleTextView;
        private final TextView numberTextView;
        private final TextView categoryTextView;

        private final View answerMarkerView;
        private final ImageView notesImageView;
        private final ImageView assessmentImageView;
        private final View selectionView;
        private final View rootView;
        private final Drawable answerMarkerDefaultBackground;
        private final ColorStateList titleDefaultColors;
        private final ColorStateList numberDefaultColors;

        /**
         * Reads the labelled-progress item style through the factory to get the tints for the
         * assessment icon, and records the title, number and marker defaults so recycled rows can
         * be put back to them.
         */
        ViewHolder(@NonNull final View rootView, @NonNull final AMItemStyle itemStyle) {

            this.progressItemStyle = new AGAProgressItemStyle(AMScreenFactory.getInstance()
                    .getItemStyleDbModel("qa-home-list-progress-labeled"));

            this.itemStyle = itemStyle;

            this.rootView = rootView;

            this.titleTextView = (TextView) rootView.findViewById(R.id.view_question_preview_title);
            this.numberTextView = (TextView) rootView.findViewById(R.id.view_question_preview_number);
            this.categoryTextView = (TextView) rootView.findViewById(R.id.view_question_preview_category);
            this.titleDefaultColors = titleTextView.getTextColors();
            this.numberDefaultColors = numberTextView.getTextColors();

            this.answerMarkerView = rootView.findViewById(R.id.view_question_preview_answer_marker);
            this.answerMarkerDefaultBackground = answerMarkerView.getBackground();

            this.notesImageView = (ImageView) rootView.findViewById(R.id.view_question_preview_notes);
            this.assessmentImageView = (ImageView) rootView.findViewById(R.id.view_question_preview_assesment);

            this.selectionView = rootView.findViewById(R.id.view_feed_selection_view);
        }

        @SuppressLint("SetTextI18n")
        void bind(@NonNull final Cursor cursor) {
            final String number = cursor.getString(COL_NUMBER);
            final String title = cursor.getString(COL_TITLE);
            final String collectionTitle = cursor.getString(COL_COLLECTION);
            final String setTitle = cursor.getString(COL_SET);
            final String assessment = cursor.getString(COL_ASSESSMENT);
            // Three states: a NULL column means no answer and restores the default marker, 1 means
            // correct, and any other value means incorrect.
            final Boolean isCorrect = cursor.isNull(COL_CORRECT) ? null : cursor.getInt(COL_CORRECT) == 1;
            final boolean isFavorite = cursor.getInt(COL_FAVORITE) == 1;
            final boolean hasNotes = cursor.getInt(COL_NOTES) == 1;
            final boolean isDisabled = cursor.getInt(COL_DISABLED) == 1;
            // Category line joins collection and set titles with an em dash, for example
            // Cardiology — Set 2.
            final String categoryText = String.format("%s \u2014 %s", collectionTitle, setTitle);
            final Context context = numberTextView.getContext();

            //apply parsed values
            numberTextView.setText(number);
            titleTextView.setText(highLightText(title, isDisabled));
            categoryTextView.setText(categoryText);

            //mark the answer as correct or incorrect
            if (isCorrect != null) {
                answerMarkerView.setBackgroundResource(
                        isCorrect ? R.color.answer_correct : R.color.answer_incorrect);
            } else {
                answerMarkerView.setBackground(answerMarkerDefaultBackground);
            }

            // Favourite and notes map to one label image: both together get the combined image,
            // one alone gets its own, and neither hides the view and clears the image so a
            // recycled row shows nothing.
            if (hasNotes && isFavorite) {
                notesImageView.setVisibility(View.VISIBLE);
                AMURLUtils.loadImage(context,
                        notesImageView,
                        "documents:///assets/label-favorite-note-added.png");
            } else if (isFavorite) {
                notesImageView.setVisibility(View.VISIBLE);
                AMURLUtils.loadImage(context,
                        notesImageView,
                        "documents:///assets/label-favorite.png");
            } else if (hasNotes) {
                notesImageView.setVisibility(View.VISIBLE);
                AMURLUtils.loadImage(context,
                        notesImageView,
                        "documents:///assets/label-note-added.png");
            } else {
                notesImageView.setVisibility(View.GONE);
                notesImageView.setImageDrawable(null);
            }

            if (assessment != null) {
                // A fresh Drawable is made from the shared image's constant state, so this row's
                // instance is kept apart from the shared one.
                Drawable drawable = AMURLUtils.getImage(
                        context, "documents:///assets/label-black.png").getConstantState().newDrawable();
                this.assessmentImageView.setImageDrawable(drawable);

                // The known assessment codes show the label tinted with the matching colour from
                // the progress item style.
                switch (assessment) {
                    case "dntKnow":
                        assessmentImageView.setVisibility(View.VISIBLE);
                        assessmentImageView.setColorFilter(
                                AMJSONTypesConvertor.getColor(progressItemStyle.tintDontKnow));
                        break;
                    case "smwtKnow":
                        assessmentImageView.setVisibility(View.VISIBLE);
                        assessmentImageView.setColorFilter(
                                AMJSONTypesConvertor.getColor(progressItemStyle.tintSomewhatKnow));
                        break;
                    case "know":
                        assessmentImageView.setVisibility(View.VISIBLE);
                        assessmentImageView.setColorFilter(
                                AMJSONTypesConvertor.getColor(progressItemStyle.tintKnow));
                        break;
                }
            } else {
                assessmentImageView.setVisibility(View.GONE);
            }

            // Disabled rows get a fixed grey, and enabled rows get back the captured default
            // colours, because a recycled view may still carry the grey from an earlier row.
            if (isDisabled) {
                this.titleTextView.setTextColor(AMJSONTypesConvertor.getColor("#ADADAD"));
                this.numberTextView.setTextColor(AMJSONTypesConvertor.getColor("#ADADAD"));
            } else {
                this.titleTextView.setTextColor(titleDefaultColors);
                this.numberTextView.setTextColor(numberDefaultColors);
            }

            // Style is applied on every bind, after the data, so margins and backgrounds come from
            // the item style whatever state the recycled view was in.
            applyStyle();
        }

        private void applyStyle() {

            // Without a configured background colour the row is made transparent, not left with a
            // colour from an earlier bind.
            if (this.itemStyle.backgroundColor != null) {
                this.rootView.setBackgroundColor(AMJSONTypesConvertor.getColor(this.itemStyle.backgroundColor));
            } else {
                this.rootView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (this.selectionView != null) {
                // Focused but not pressed, and pressed, both show the selected colour, while every
                // other state matches the wildcard and stays transparent; without a selected
                // colour the drawable has no states and draws nothing.
                StateListDrawable drawable = new StateListDrawable();

                if (this.itemStyle.selectedBackgroundColor != null) {
                    ColorDrawable colorDrawable = new ColorDrawable(
                            AMJSONTypesConvertor.getColor(this.itemStyle.selectedBackgroundColor));
                    drawable.addState(
                            new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, colorDrawable);
                    drawable.addState(
                            new int[]{android.R.attr.state_pressed}, colorDrawable);
                    drawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
                }

                this.selectionView.setBackground(drawable);
            }

            // Title margins in the style are converted from dip to pixels before the text style is
            // applied.
            if (this.itemStyle.title != null) {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) this.titleTextView.getLayoutParams();
                Context context = this.titleTextView.getContext();

                layoutParams.leftMargin =
                        AMJSONTypesConvertor.getDimensionPXInDIP(context, this.itemStyle.title.marginLeft);
                layoutParams.rightMargin =
                        AMJSONTypesConvertor.getDimensionPXInDIP(context, this.itemStyle.title.marginRight);
                layoutParams.bottomMargin =
                        AMJSONTypesConvertor.getDimensionPXInDIP(context, this.itemStyle.title.marginBottom);
                layoutParams.topMargin =
                        AMJSONTypesConvertor.getDimensionPXInDIP(context, this.itemStyle.title.marginTop);

                AMUiHelper.applyTextViewStyle(this.titleTextView, this.itemStyle.title, null);
            }
        }

        /**
         * Parses the title as HTML and replaces each underline span with a RoundedBackgroundSpan
         * over the same range, coloured for disabled or enabled rows, so underlined runs render as
         * highlighted chips.
         */
        @NonNull
        private Spanned highLightText(@NonNull final String text, final boolean isDisabled) {
            @SuppressWarnings("ResourceType")
            final SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(text);
            final int length = builder.length();

            for (UnderlineSpan span : builder.getSpans(0, length, UnderlineSpan.class)) {
                builder.setSpan(
                        new RoundedBackgroundSpan(isDisabled ? DISABLED_COLOR : SUBTITLE_COLOR),
                        builder.getSpanStart(span),
                        builder.getSpanEnd(span),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                // The underline is removed so the text is not both underlined and highlighted.
                builder.removeSpan(span);
            }

            return builder;
        }
    }

    /**
     * Binds search results to rows through ViewHolder, creating one holder per inflated view and
     * reusing it on every later bind.
     */
    private static final class SearchCursorAdapter extends CursorAdapter {
        private final AMItemStyle itemStyle;

        private final LayoutInflater inflater;
        @LayoutRes
        private final int itemResId;

        SearchCursorAdapter(@NonNull final Context context,
                            @NonNull final Cursor cursor,
                            @NonNull final AMItemStyle itemStyle) {
            // The false flag turns off auto-requery; a new cursor reaches the adapter only through
            // changeCursor.
            super(context, cursor, false);
            this.itemStyle = itemStyle;
            inflater = LayoutInflater.from(context);
            itemResId = R.layout.view_question_search_item;
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            // Inflated without a parent, then given a ViewHolder as its tag so bindView can skip
            // the view lookups.
            final View view = inflater.inflate(itemResId, null);
            view.setTag(new ViewHolder(view, itemStyle));

            return view;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            // The tag is always the ViewHolder set in newView, because this adapter inflates every
            // row view itself.
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(cursor);
        }
    }
}
