/*
 * Shows a question list for one menu item: a chapter, a taxonomy topic, a keyword search,
 * favorites, or a mock exam attempt or review. onCreate builds the provider parameters, sets up
 * the shared question endpoint and restores the saved filter and shuffle state. onResume runs
 * loadData, which calls fetchData on an IO thread to fetch, filter and shuffle the questions and
 * store progress on the menu item. displayData then rebuilds the footer and the shuffle header on
 * the main thread, turns the questions into styled rows on an IO thread and hands the rows to the
 * adapter. mQuestionOriginalItems, mQuestionItems, mSelectedFilterIds, mIsShuffled and
 * mMenuItem.userValues are shared by all of these steps. A deep link waits for a content-sync
 * broadcast before fetching, then opens the linked question.
 */
package com.evnotra.aao.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.appcompat.app.ActionBar;

import com.evnotra.aao.AAOApplication;
import com.evnotra.aao.R;
import com.evnotra.aao.RxDisposables;
import com.evnotra.aao.data.sync.ChestSyncNotifier;
import com.evnotra.aao.data.sync.provider.ChestMenuEndpoint;
import com.evnotra.aao.data.sync.provider.ChestMockExamAttemptEndpoint;
import com.evnotra.aao.data.sync.provider.ChestQuestionListEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGASet;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.adapter.ChestQuestionNativeListAdapter;
import com.evnotra.aao.ui.view.AGAQuestionListFooterView;
import com.evnotra.aao.ui.view.AGAQuestionListHeaderView;
import com.evnotra.aao.ui.view.AGAQuestionListShuffleView;
import com.evnotra.aao.ui.view.AGAQuestionMockListFooterView;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListScreen;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMPDFReference;
import com.evnotra.ammoshell.model.AMTopic;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMPdfAssetsViewerActivity;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListActivity;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Overrides the shell list screen's header, footer, navbar and bar-item hooks; the list adapter is
 * created in displayData(List), not in setupNativeListView.
 */
public class ChestQuestionListActivity extends AMNativeListActivity {

    //Header and footer views
    private AGAQuestionListShuffleView mShuffleHeaderView;
    /**
     * Set only when a non-mock footer is built; it is kept so the progress text can be refreshed
     * after filtering or a reset changes the counts.
     */
    private AGAQuestionListFooterView questionsFooterView;

    /**
     * Comes from readInputs. Its userValues map also holds the pdf link and the progressPart1,
     * progressPart2, purchased and total values that the header and footer views read.
     */
    private AGAMainMenu mMenuItem;
    /**
     * The same object as mScreenModel, cast to a list screen so its header and footer models can
     * be reached.
     */
    private AMListScreen mQuestionListScreenModel;

    /**
     * Filter ids for this menu item, restored from preferences in onCreate and replaced by the
     * filter screen's result.
     */
    private List<String> mSelectedFilterIds = new ArrayList<>();

    /**
     * Unfiltered questions as fetched; filtering and shuffling always start again from this list.
     * Shuffle indexes are recorded against its positions.
     */
    private List<ChestQuestion> mQuestionOriginalItems = new ArrayList<>();
    /**
     * The questions currently shown, after filtering and shuffling; rows and progress are computed
     * from it.
     */
    private List<ChestQuestion> mQuestionItems = new ArrayList<>();
    private boolean mIsShuffled;

    /**
     * The navbar's base right items, saved before handleNavbarItems adds Results or Sign In. They
     * are put back at the start of the next call and in onPause, so extra items are not added more
     * than once.
     */
    private AMBarItem[] tmpItems;

    /**
     * Starts true in onCreate and is set again by every activity result. Only an accepted filter
     * result clears it, because that result is applied in memory.
     */
    private boolean needFetch;

    /**
     * The endpoint's message-text map. Its lockoutMessage is passed to search and put into the
     * not-activated alert. Keyword lists set it to an empty map, so no message row is shown.
     */
    private HashMap<String, String> message;
    /**
     * Set only for mock exam lists; the adapter and the mock footer read it.
     */
    private HashMap<String, Object> mExamAttempt;

    /**
     * Both disposables are disposed in onPause, so a load that is still running is dropped and
     * then started again by the next onResume.
     */
    private Disposable loadDataDisposable;
    private Disposable displayDataDisposable;

    private boolean receiverRegistered;

    /**
     * Written on the main thread and read on the IO thread in loadData, so it is volatile.
     */
    private volatile String deepLinkQuestionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before the receiver is registered, so receiverRegistered stays false and
        // onDestroy skips unregistering.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }

        // Registered before the first load, so a ContentSyncEnd sent while a deep-link load is
        // waiting still sets syncDone.
        registerReceiver(synchronizationReceiver,
                new IntentFilter(ChestSyncNotifier.FILTER), RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;

        // Parameters passed in by the caller are used as they are and are added to below.
        // Otherwise a new map is built, and it gets a collectionID only for a chapter with a
        // non-empty id.
        Map params = (Map) this.mInputCustomParameters.get("provider_params");
        if (params == null) {
            params = new HashMap();
            if (mMenuItem != null && TextUtils.equals("chapter", mMenuItem.contentType) && !TextUtils.isEmpty(mMenuItem.id)) {
                params.put("collectionID", mMenuItem.id);
            }
        }

        // The assessment value is added as a string, whichever map was chosen.
        if (mMenuItem != null && mMenuItem.userValues != null) {
            if (mMenuItem.userValues.get("assessment") != null) {
                params.put("assessment", mMenuItem.userValues.get("assessment").toString());
            }
        }

        // Taxonomy lists are scoped by topic, using the menu id as the topic id.
        if ("taxonomy".equals(mMenuItem.contentType)) {
            params.put("topicIds", mMenuItem.id);
        }

        // Mock exams and keyword lists load from other sources in fetchData. Only the other types
        // set up this shared endpoint, which then serves fetchData and the search's getSetIds.
        if (!mMenuItem.contentType.contains("mockexamNormal") && !mMenuItem.contentType.contains("mockexamReview") && !mMenuItem.contentType.contains("keyword")) {
            ChestQuestionListEndpoint endpoint = ChestQuestionListEndpoint.getInstance(this);
            endpoint.setProductId(ChestMenuEndpoint.getInstance(this).getProductId());
            endpoint.setParameters(params);
            // The PDF link is stored on the menu item for setupHeader and getHeaderView. When the
            // endpoint reports none, it is removed so an earlier link is not shown.
            if (endpoint.getPdfLinkIfNeeded() != null) {
                mMenuItem.userValues.put("pdf", endpoint.getPdfLinkIfNeeded());
            } else {
                mMenuItem.userValues.remove("pdf");
            }
        }

        // Runs after the pdf value has been worked out above, because the header depends on it.
        setupHeader();

        mSelectedFilterIds = ChestSharedPreferencesStorage.getInstance().getFilterIdsForDDSEPMenuItem(mMenuItem.id);

        // A stored index list counts as shuffled only if it is non-empty and does not start with
        // 0. For example, [2,0,1] restores the shuffle, while [0,2,1] or an empty list does not.
        if (mMenuItem.id != null && !mMenuItem.contentType.contains("keyword")) {
            if (ChestSharedPreferencesStorage.getInstance().getShuffleIndexesForDDSEPMenuItem(mMenuItem.id).size() > 0
                    && !ChestSharedPreferencesStorage.getInstance().getShuffleIndexesForDDSEPMenuItem(mMenuItem.id).get(0).equals(0)) {
                mIsShuffled = true;
            }
        }

        // Makes the first onResume load the list.
        needFetch = true;

        if (mMenuItem.contentType.equals("favorites")) {
            getSupportActionBar().setTitle("Favorites");
        }

        // Must run before onResume, because loadData checks deepLinkQuestionId to decide whether
        // to wait for sync.
        checkForQuestionDeepLink();
    }

    /**
     * Reads the deeplinkItemId query parameter from the dataSrc URI. If it is present, loadData
     * waits for a content sync and the question is opened once the rows are shown.
     */
    private void checkForQuestionDeepLink() {
        if (mInputQueryParameters == null) {
            return;
        }

        if (!mInputQueryParameters.containsKey("dataSrc")) {
            return;
        }

        Uri uri = Uri.parse(mInputQueryParameters.get("dataSrc").toString());
        deepLinkQuestionId = uri.getQueryParameter("deeplinkItemId");
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the list, unless the filter result just cleared needFetch and
        // already re-filtered the list in memory.
        if (needFetch) {
            loadData(); //populates mQuestionItems via the endpoint, then displays data on the list
        }
        handleNavbarItems(); //updates the right menu items for the current content type

        // Invalidating the menu makes buildRightMenuItems run again with the updated navbar items.
        if (getSupportActionBar() != null) {
            getSupportActionBar().invalidateOptionsMenu();
        }
    }

    @Override
    protected void buildRightMenuItems(Menu menu, AMBarItem[] rightItems, AMBarItem[] leftItems) {
        // Keyword lists get no right-side items. Elsewhere a search item is added.
        if (!mMenuItem.contentType.contains("keyword")) {
            super.buildRightMenuItems(menu, rightItems, leftItems);
            if (rightItems != null) {
                // The search item uses mRightMenuIds, which onOptionsItemSelected checks. It is
                // added only when the base class received right items.
                MenuItem menuItem = menu.add(Menu.NONE, mRightMenuIds, Menu.NONE, null);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_action_search);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens only when questions are loaded; an empty list or any other item falls
        // through to the base class.
        if (item.getItemId() == mRightMenuIds) {
            if (mQuestionItems != null) {
                if (!mQuestionItems.isEmpty()) {
                    Intent intent = new Intent(this, ChestQuestionSearchActivity.class);

                    ActionBar actionBar = getSupportActionBar();
                    // Uses the action bar title, or the activity title when there is none. A title
                    // of "All Questions" means the search is not limited to this collection.
                    CharSequence title1 = (actionBar == null || (actionBar.getTitle() == null)) ? getTitle() : actionBar.getTitle();

                    // The endpoint is a singleton, so these are the set ids from the parameters
                    // given to it in onCreate.
                    String setIds = ChestQuestionListEndpoint.getInstance(this).getSetIds();

                    intent.putExtra("com.evnotra.chest.PRODUCT_ID", ChestMenuEndpoint.getInstance(this).getProductId());
                    intent.putExtra("com.evnotra.chest.SET_IDS", setIds);
                    if (message != null && message.containsKey("lockoutMessage")) {
                        intent.putExtra("com.evnotra.chest.PRODUCT_LOCKOUT_MESSAGE", message.get("lockoutMessage"));
                    }

                    // The default search type is 0. Taxonomy lists change it to 1 below and send
                    // the topic ids instead of a collection id.
                    intent.putExtra("com.evnotra.chest.SEARCH_TYPE", 0);

                    if ("taxonomy".equals(mMenuItem.contentType)) {
                        // Taxonomy lists expect an AMTopic under "topic" in the custom parameters.
                        AMTopic topic = (AMTopic) mInputCustomParameters.get("topic");
                        intent.putExtra("com.evnotra.chest.TOPIC_ID", topic.get_id());
                        intent.putExtra("com.evnotra.chest.PARENT_TOPIC_ID", topic.getParent_id());
                        intent.putExtra("com.evnotra.chest.SEARCH_TYPE", 1);
                    } else {
                        if (!"All Questions".equals(title1)) {
                            intent.putExtra("com.evnotra.chest.COLLECTION_ID", mMenuItem.id);
                        }
                    }
                    startActivity(intent);
                    return true;
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleNavbarItems() {
        if (mScreenModel != null && mScreenModel.navbar != null && mScreenModel.navbar.rightItems != null) {
            // Starts again from the base items saved last time; otherwise Results or Sign In would
            // be added to an array that already holds them.
            if (this.tmpItems != null) {
                mScreenModel.navbar.rightItems = this.tmpItems;
            }
            AMBarItem[] tmpItems;

            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
                // One slot longer than the base items. Review mode fills the last slot with
                // Results; in other modes it stays null.
                tmpItems = new AMBarItem[mScreenModel.navbar.rightItems.length + 1];
            } else {
                tmpItems = new AMBarItem[mScreenModel.navbar.rightItems.length + 1];
            }
            // Copies each base item and sets its disabled flag: enabled for ordinary lists,
            // disabled for mock exams. These are the same objects as in the saved base array, so
            // the flag stays on them too.
            for (int i = 0; i < mScreenModel.navbar.rightItems.length; i++) {
                tmpItems[i] = mScreenModel.navbar.rightItems[i];
                if (!mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL) && !mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
                    if (mMenuItem.contentType.contains("taxonomy")) {
                        mScreenModel.navbar.rightItems[i].__disabled = "false";
                    } else {
                        mScreenModel.navbar.rightItems[i].__disabled = "false";
                    }
                } else {
                    mScreenModel.navbar.rightItems[i].__disabled = "true";
                }
            }
            // Keeps the base array for restoring later. Unless review or Sign In replaces it
            // below, the navbar keeps this array.
            this.tmpItems = mScreenModel.navbar.rightItems;
            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
                AMBarItem item = new AMBarItem();
                item.__disabled = "false";
                item.title = "Results";
                // The results screen URL carries the previous attempt id and the exam id (the menu
                // id).
                item.screen = "qa-mock-exam-results?attemptID=" + DBDataParser.getNotNull(mInputCustomParameters, "{item.previousAttemptID}") + "&examID=" + mMenuItem.id;
                tmpItems[tmpItems.length - 1] = item;
                mScreenModel.navbar.rightItems = tmpItems;
            }

            // For anonymous users, Sign In is put first and at most two other items are kept. For
            // example, base [a,b] gives [a,b,null], which becomes [Sign In,a,b]; base [a] gives
            // [a,null], which becomes [Sign In,a].
            if (ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous() && mContentModel.showSigninForAnonymous) {
                AMBarItem item = new AMBarItem();
                item.__disabled = "false";
                item.title = "Sign In";
                item.screen = "login";

                if (Arrays.asList(tmpItems).contains(item) == false) {
                    tmpItems = tmpItems[1] != null ? new AMBarItem[]{item, tmpItems[0], tmpItems[1]} : new AMBarItem[]{item, tmpItems[0]};
                    mScreenModel.navbar.rightItems = tmpItems;
                }
            }

            // A purchased value of "0" disables every item now in the navbar. calculateProgress
            // also writes the enabled-question count here, so an earlier load with no enabled
            // questions has the same effect.
            if (this.mMenuItem.userValues != null && this.mMenuItem.userValues.get("purchased") != null && this.mMenuItem.userValues.get("purchased").toString().equals("0")) {
                for (int i = 0; i < mScreenModel.navbar.rightItems.length; i++) {
                    mScreenModel.navbar.rightItems[i].__disabled = "true";
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Puts the base items back so the shared screen model does not keep this screen's extra
        // items.
        mScreenModel.navbar.rightItems = tmpItems;

        RxDisposables.disposeOf(loadDataDisposable, displayDataDisposable);
    }

    private void loadData() {
        // The progress bar stays visible until displayData's observer hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        loadDataDisposable = Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // For a deep link, starts a content sync and polls syncDone every 250 ms on the IO
                // thread. An interrupt, for example from disposal, restores the interrupt flag and
                // skips the fetch. syncDone is never reset, so later loads do not wait.
                if (deepLinkQuestionId != null) {
                    AAOApplication.getInstance().syncContent();
                    while (!syncDone) {
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
                // Runs on the IO thread. When it finishes, the completion action runs displayData
                // on the main thread with the fields it has set.
                fetchData();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                displayData();
            }
        });
    }

    private void displayData() {
        // Runs on the main thread before the rows are built. It can detach the adapter, which
        // makes displayData(List) create a new one with the shuffle header in place.
        prepareViewsForData();

        displayDataDisposable = Observable.fromCallable(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                // Builds the rows from mQuestionItems on an IO thread.
                return prepareDataForDisplay();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<List<Object>>() {
            @Override
            public void onNext(List<Object> listData) {
                ChestQuestionListActivity.this.displayData(listData);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the spinner is hidden; the list keeps whatever it showed before.
                Log.e("AAO_QLA", "Preparing question list failed", e);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                mProgressBar.setVisibility(View.GONE);
                // The deep-linked question is opened only after the adapter has rows. The id is
                // cleared so later reloads do not open it again.
                if (deepLinkQuestionId != null) {
                    openDeepLinkItem();
                    deepLinkQuestionId = null;
                }
            }
        });
    }

    private void openDeepLinkItem() {
        ChestQuestionNativeListAdapter qlAdapter = (ChestQuestionNativeListAdapter) mListAdapter;
        // getItemPosition returns -1 when the question is not in the adapter; then nothing happens
        // and the id is still cleared.
        int position = qlAdapter.getItemPosition(deepLinkQuestionId);
        if (position != -1) {
            mNativeListView.setSelection(position);
            // Builds a new row view for that position and clicks it. This relies on the row view
            // having its own click listener; the ListView's item-click handling is not used.
            View view = qlAdapter.getView(position, null, null);
            view.performClick();
        }

        deepLinkQuestionId = null;
    }

    private void calculateProgress(int questionsItemSize, int enabledQuestionsItemSize) {
        int correct = 0, incorrect = 0;

        // The enabled count is capped at the total number of questions.
        if (questionsItemSize <= enabledQuestionsItemSize) {
            enabledQuestionsItemSize = questionsItemSize;
        }

        // Correct and incorrect answers are counted over all current questions, disabled ones
        // included, from the answerResult values "1" and "0".
        for (ChestQuestion question : mQuestionItems) {
            if (question.userFields.get("answerResult") != null && question.userFields.get("answerResult").toString().equals("1")) {
                correct++;
            } else if (question.userFields.get("answerResult") != null && question.userFields.get("answerResult").toString().equals("0")) {
                incorrect++;
            }
        }

        if (mMenuItem.contentType.contains("mockexamReview")) {
            mMenuItem.userValues.put("purchased", questionsItemSize);
        }

        // Ratios use the enabled count. For example, 10 questions with 8 enabled, 4 correct and 2
        // incorrect give progressPart1 0.5, progressPart2 0.25, purchased 8 and total 10.
        mMenuItem.userValues.put("progressPart1", (double) correct / (double) enabledQuestionsItemSize);
        mMenuItem.userValues.put("progressPart2", (double) incorrect / (double) enabledQuestionsItemSize);
        mMenuItem.userValues.put("purchased", enabledQuestionsItemSize);
        mMenuItem.userValues.put("total", questionsItemSize);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen makes the next onResume reload the list; only an accepted filter
        // result below avoids this.
        needFetch = true;

        if (requestCode == 3001
                && resultCode == RESULT_OK) {
            needFetch = false;

            // The chosen filters are saved per menu id, so onCreate restores them next time.
            mSelectedFilterIds = data.getStringArrayListExtra("selected_filter_ids");
            ChestSharedPreferencesStorage.getInstance().setFiltersIdsForDDSEPMenuItem(mMenuItem.id, mSelectedFilterIds);

            // Filters are applied before displayData, so the rows come from the new list.
            filterQuestionItems();

            displayData();

            // Progress is recomputed after displayData has rebuilt the footer with the old values.
            // The footer is therefore given the new values again below.
            int enabledQuestionsItemSize = 0;

            for (ChestQuestion question : mQuestionItems) {
                if (question.disabled == false) {
                    enabledQuestionsItemSize++;
                }
            }

            calculateProgress(mQuestionItems.size(), enabledQuestionsItemSize);

            if (questionsFooterView != null) {
                questionsFooterView.setItem(mQuestionListScreenModel.footer, mMenuItem);
            }
        }
        // After an exam retake succeeds, this list closes.
        if (requestCode == ChestMockExamsActivity.EXAM_RETAKE && resultCode == RESULT_OK) {
            finish();
        }
        // Refreshes the navbar, because the purchased value may have changed.
        handleNavbarItems();

        if (getSupportActionBar() != null) {
            getSupportActionBar().invalidateOptionsMenu();
        }
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        if (this.mInputCustomParameters != null) {
            // The menu item normally comes from the custom parameters. Otherwise it is built from
            // the _id, contentType, title and showScreenHeader query parameters.
            mMenuItem = ((AGAMainMenu) this.mInputCustomParameters.get("menu"));
        }
        if ((mMenuItem == null) && (mInputQueryParameters != null)) {
            mMenuItem = new AGAMainMenu();
            mMenuItem.id = (String) this.mInputQueryParameters.get("_id").toString();
            mMenuItem.contentType = (String) this.mInputQueryParameters.get("contentType").toString();
            mMenuItem.title = this.mInputQueryParameters.get("title").toString();
            mMenuItem.userValues.put("showScreenHeader", this.mInputQueryParameters.get("showScreenHeader"));
        }
        // The menu item may still carry the PDF link of a list not yet destroyed; without it the
        // header is added only by onCreate's setupHeader, once the link is recomputed.
        mMenuItem.userValues.remove("pdf");

        // The base class's screen model is kept as a list screen for header and footer access.
        mQuestionListScreenModel = ((AMListScreen) this.mScreenModel);
    }

    @Override
    protected void setupNativeListView() {
        //Not used in this implementation
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up button, and uses the menu title or "Questions" when there is no menu
            // item.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(4f);
            if (mMenuItem != null) {
                actionBar.setTitle(mMenuItem.title);
            } else {
                actionBar.setTitle("Questions");
            }
        }
    }

    @Override
    protected void setupHeader() {
        // The PDF header is used only for a menu item with an id that is not a topic or a normal
        // mock exam, and whose pdf map has a non-empty pdfRemoteSrc. A link with only a local
        // source gets no header here, even though getHeaderView would build one.
        boolean addHeaderView =
                ((mMenuItem != null) && (mMenuItem.id != null) && (!TextUtils.equals("topic", mMenuItem.contentType))
                        && (!mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL))
                        && (mMenuItem.userValues.get("pdf") != null) && (((HashMap) (mMenuItem.userValues.get("pdf"))).get("pdfRemoteSrc") != null)
                        && (((HashMap) (mMenuItem.userValues.get("pdf"))).get("pdfRemoteSrc").toString().isEmpty() == false));
        if ((mQuestionListScreenModel.header != null) && (addHeaderView)) {
            View headerView = getHeaderView();
            if (headerView != null) {
                // Index 0 puts the header above the list in the root layout.
                mRootLayout.addView(headerView, 0);
            }
        }
    }

    @Override
    protected void setupFooter() {
        // Index -1 adds the footer as the last child. prepareViewsForData removes that last child
        // before calling this again, so footers do not pile up.
        if (mQuestionListScreenModel.footer != null) {
            View footerView = getMockProgressFooterView();
            if (footerView != null) {
                mRootLayout.addView(footerView, -1);
            }
        }
    }

    @Override
    protected View getHeaderView() {
        View view = null;
        // Builds the header only when the screen has a header model and the pdf map has a local or
        // a remote source.
        if ((mQuestionListScreenModel.header != null) && ((mMenuItem.userValues.get("pdf") != null) && ((((HashMap) (mMenuItem.userValues.get("pdf"))).get("pdfLocalSrc") != null)
                || (((HashMap) (mMenuItem.userValues.get("pdf"))).get("pdfRemoteSrc") != null)))) {
            AGAQuestionListHeaderView questionsHeaderView = new AGAQuestionListHeaderView(this, null);
            ViewGroup.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            questionsHeaderView.setLayoutParams(params);
            questionsHeaderView.setItem(mQuestionListScreenModel.header, mMenuItem);
            questionsHeaderView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    // Uses the remote source first, then the local one. Front matter is taken
                    // remote first, then local, and is null when neither is set.
                    String url = ((HashMap) (ChestQuestionListActivity.this.mMenuItem.userValues.get("pdf"))).get("pdfRemoteSrc") != null ?
                            ((HashMap) (ChestQuestionListActivity.this.mMenuItem.userValues.get("pdf"))).get("pdfRemoteSrc").toString()
                            : ((HashMap) (ChestQuestionListActivity.this.mMenuItem.userValues.get("pdf"))).get("pdfLocalSrc").toString();
                    String frontUrl = ((HashMap) (ChestQuestionListActivity.this.mMenuItem.userValues.get("pdf"))).get("frontMatterRemoteSrc") != null ?
                            ((HashMap) (ChestQuestionListActivity.this.mMenuItem.userValues.get("pdf"))).get("frontMatterRemoteSrc").toString()
                            : ((HashMap) (ChestQuestionListActivity.this.mMenuItem.userValues.get("pdf"))).get("frontMatterLocalSrc") != null ?
                            ((HashMap) (ChestQuestionListActivity.this.mMenuItem.userValues.get("pdf"))).get("frontMatterLocalSrc").toString()
                            : null;
                    // The file name is the last path segment; for example "docs/chapter1.pdf"
                    // gives "chapter1.pdf".
                    String[] urlPieces = url.split("/");
                    AMPDFReference ref = new AMPDFReference(0, urlPieces[urlPieces.length - 1], ChestQuestionListActivity.this.mMenuItem.title, url, frontUrl, true);
                    AMPdfAssetsViewerActivity.startWithPath(ChestQuestionListActivity.this, ref, 0);
                }
            });
            view = questionsHeaderView;
        }
        return view;
    }

    @Override
    protected View getMockProgressFooterView() {
        View view = null;
        if (mQuestionListScreenModel.footer != null) {
            // Normal mock exams get the mock footer with the question count and the attempt. Other
            // lists get the regular footer, which is kept in the field for later refreshes.
            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                AGAQuestionMockListFooterView questionsMockFooterView = new AGAQuestionMockListFooterView(this, null);
                ViewGroup.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                questionsMockFooterView.setLayoutParams(params);
                mMenuItem.countString = String.valueOf(mQuestionItems.size());
                questionsMockFooterView.setItem(mQuestionListScreenModel.footer.style, mMenuItem, mExamAttempt);

                view = questionsMockFooterView;
            } else {
                questionsFooterView = new AGAQuestionListFooterView(this, null);
                ViewGroup.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                questionsFooterView.setLayoutParams(params);
                questionsFooterView.setItem(mQuestionListScreenModel.footer, mMenuItem);

                view = questionsFooterView;
            }
        }
        return view;
    }

    @Override
    protected void fireBarItemAction(AMActionItem actionItem) {
        switch (actionItem.name) {
            // Each tap makes a new random order of the original list.
            case "shuffle":
                mIsShuffled = true;

                List<ChestQuestion> newVer = new ArrayList<>(mQuestionOriginalItems);
                Collections.shuffle(newVer);
                List<Integer> shuffledIndexes = new ArrayList<>();
                for (ChestQuestion question : newVer) {
                    // indexOf returns the first equal element, so each entry is that question's
                    // position in the original list. For example, [A,B,C] shuffled to [C,A,B]
                    // records [2,0,1].
                    shuffledIndexes.add(mQuestionOriginalItems.indexOf(question));
                }
                // The indexes are saved before filtering so that shuffledByIndexes, called from
                // filterQuestionItems, reads the new order.
                ChestSharedPreferencesStorage.getInstance().setShuffleIndexesForDDSEPMenuItem(mMenuItem.id, shuffledIndexes);
                filterQuestionItems();

                displayData();
                break;
        }
    }

    @Override
    protected Map<String, Object> getCustomParameters(String screenType) {
        // Every screen opened from a bar item gets the menu item and the current filter ids as a
        // new HashSet.
        return new HashMap<String, Object>() {{
            put("menu", mMenuItem);
            put("selected_filter_ids", new HashSet<>(mSelectedFilterIds));
        }};
    }

    private void resetShuffleAndFilters() {
        // Clears the filters and the shuffle both in memory and in saved preferences. With neither
        // set, prepareViewsForData takes the shuffle header away.
        mSelectedFilterIds.clear();
        mIsShuffled = false;
        // Restores the fetched order, disabled questions included.
        mQuestionItems = new ArrayList<>(mQuestionOriginalItems);
        ChestSharedPreferencesStorage.getInstance().setShuffleIndexesForDDSEPMenuItem(mMenuItem.id, null);
        ChestSharedPreferencesStorage.getInstance().setFiltersIdsForDDSEPMenuItem(mMenuItem.id, null);

        displayData();

        int enabledQuestionsItemSize = 0;

        for (ChestQuestion question : mQuestionItems) {
            if (question.disabled == false) {
                enabledQuestionsItemSize++;
            }
        }

        // Progress and the footer are refreshed after displayData rebuilds the footer, just as
        // after a filter result.
        calculateProgress(mQuestionItems.size(), enabledQuestionsItemSize);

        if (questionsFooterView != null) {
            questionsFooterView.setItem(mQuestionListScreenModel.footer, mMenuItem);
        }
    }

    @Override
    protected void onBarItemSelected(AMBarItem item) {
        if (item.screen != null) {
            // Filter screens open with result code 3001, which onActivityResult checks. Other
            // screens open without a result. An item without a screen runs its first action.
            if (item.screen.startsWith("qa-filter-list")) {
                AMScreenFactory.getInstance().openScreenUrlWithResult(this, item.screen, getCustomParameters(item.screen), 3001);
            } else {
                AMScreenFactory.getInstance().openScreenUrl(this, item.screen, getCustomParameters(item.screen));
            }
        } else if (item.actions != null && item.actions.length > 0) {
            fireBarItemAction(item.actions[0]);
        }
    }

    private void filterQuestionItems() {
        // With no filters, the list is the full original list, disabled questions included.
        if (mSelectedFilterIds.size() == 0) {
            mQuestionItems = new ArrayList(mQuestionOriginalItems);
        } else {
            // Each filter narrows what the one before it kept, so filters combine with AND. For
            // example, ["favorites","notes"] keeps favorite questions that also have notes.
            // Disabled questions are dropped as soon as any filter is set.
            ArrayList<ChestQuestion> tempQuestionItems = new ArrayList(mQuestionOriginalItems);

            for (String filterId : mSelectedFilterIds) {
                mQuestionItems.clear();

                for (ChestQuestion question : tempQuestionItems) {
                    if (question.disabled == false) {
                        // A question matches by collection id, a topic id in its list, or an equal
                        // assessment value. It also matches the special ids: favorites or notes
                        // with the string "true", attempted or not attempted, and correct or
                        // incorrect with Boolean values.
                        if (TextUtils.equals(question.collectionID, filterId)
                                || question.topics.contains(filterId)
                                || (question.userFields.get("assessment") != null && question.userFields.get("assessment").equals(filterId))
                                || (filterId.equals("favorites") && question.userFields.get("isFavorite") != null && question.userFields.get("isFavorite").toString().equals("true"))
                                || (filterId.equals("notes") && question.userFields.get("hasNotes") != null && question.userFields.get("hasNotes").toString().equals("true"))
                                || (filterId.equals("status_attempted") && question.userFields.get("attempted") != null && question.userFields.get("attempted").equals(true))
                                || (filterId.equals("status_not_attempted") && question.userFields.get("attempted") != null && question.userFields.get("attempted").equals(false))
                                || (filterId.equals("status_correctly") && question.userFields.get("attempted_correctly") != null && question.userFields.get("attempted_correctly").equals(true))
                                || (filterId.equals("status_incorrectly") && question.userFields.get("attempted_correctly") != null && question.userFields.get("attempted_correctly").equals(false))) {
                            mQuestionItems.add(question);
                        }
                    }
                }

                if (mSelectedFilterIds.size() >= 1) {
                    tempQuestionItems = new ArrayList(mQuestionItems);
                }
            }
        }
        // The shuffle is applied after filtering, on the filtered list.
        if (mIsShuffled) {
            mQuestionItems = shuffledByIndexes();
        }
    }

    private List<ChestQuestion> shuffledByIndexes() {
        List<ChestQuestion> newQuestions = new ArrayList();
        // Each saved index picks mQuestionItems.get(index). Indexes past the end and disabled
        // questions are skipped. For example, size 3 with [2,0,5,1] gives items 2, 0 and 1. An
        // empty saved list keeps the current order.
        List<Integer> shuffledIndexes = ChestSharedPreferencesStorage.getInstance().getShuffleIndexesForDDSEPMenuItem(mMenuItem.id);

        if (shuffledIndexes.size() > 0) {
            for (Integer index : shuffledIndexes) {
                if (mQuestionItems.size() > index) {
                    ChestQuestion question = mQuestionItems.get(index);
                    if (question.disabled == false) {
                        newQuestions.add(question);
                    }
                }
            }
        } else {
            newQuestions = new ArrayList(mQuestionItems);
        }

        return newQuestions;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The menu item is passed to other screens through getCustomParameters, so the PDF link is
        // taken off it here.
        if (mMenuItem != null && mMenuItem.userValues != null && mMenuItem.userValues.get("pdf") != null) {
            this.mMenuItem.userValues.remove("pdf");
        }

        // Unregisters only when onCreate got as far as registering.
        if (receiverRegistered) {
            unregisterReceiver(synchronizationReceiver);
        }
    }

    private void prepareViewsForData() {
        mProgressBar.setVisibility(View.VISIBLE);

        // The footer is the root layout's last child. It is swapped for a new one so the mock
        // count and progress match the current list.
        if (mRootLayout.getChildCount() > 0) {
            View lastView = mRootLayout.getChildAt(mRootLayout.getChildCount() - 1);
            if (lastView instanceof AGAQuestionListFooterView || lastView instanceof AGAQuestionMockListFooterView) {
                mRootLayout.removeView(lastView);
            }
        }
        setupFooter();

        if (questionsFooterView != null) {
            questionsFooterView.setItem(mQuestionListScreenModel.footer, mMenuItem);
        }

        // The shuffle header is removed every time and added back only while a shuffle or filter
        // is active.
        if (mContentModel != null) {
            if (mShuffleHeaderView != null) {
                mNativeListView.removeHeaderView(mShuffleHeaderView);
            }

            if (mIsShuffled || (mSelectedFilterIds.size() > 0)) {
                // The adapter is detached before the header is added. This also makes
                // displayData(List) build a new adapter.
                mNativeListView.setAdapter(null);

                if (mShuffleHeaderView == null) {
                    mShuffleHeaderView = new AGAQuestionListShuffleView(this, null);
                    // Full width (-1) and 40 dp high, using the style of the list header model;
                    // its close button resets the shuffle and filters.
                    ViewGroup.LayoutParams params = new AbsListView.LayoutParams(-1, AMJSONTypesConvertor.getDimensionPXInDIP(this, 40));
                    mShuffleHeaderView.setLayoutParams(params);
                    mShuffleHeaderView.setItem(mQuestionListScreenModel.header.style.toItemStyle());
                    mShuffleHeaderView.setCloseClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetShuffleAndFilters();
                        }
                    });
                }

                // The text depends on whether shuffle, filters or both are active.
                if (mIsShuffled && (mSelectedFilterIds.size() > 0)) {
                    mShuffleHeaderView.setText(getResources().getString(R.string.reset_shuffle_and_filters));
                } else if (mIsShuffled) {
                    mShuffleHeaderView.setText(getResources().getString(R.string.reset_shuffle));
                } else if (mSelectedFilterIds.size() > 0) {
                    mShuffleHeaderView.setText(getResources().getString(R.string.clear_filters));
                }

                // Added as a header that cannot be selected.
                mNativeListView.addHeaderView(mShuffleHeaderView, null, false);
            }
        }
    }

    private void fetchData() {
        // Mock exams load from the attempt endpoint. A review uses previousAttemptID from the
        // custom parameters; a normal exam uses attemptID from provider_params.
        if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL) || mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("mockExamID", mMenuItem.id);

            String mExamAttemptId;
            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
                mExamAttemptId = mInputCustomParameters.get("{item.previousAttemptID}").toString();
            } else {
                mExamAttemptId = (String) ((Map) mInputCustomParameters.get("provider_params")).get("{item.attemptID}");
            }

            params.put("mockExamAttemptID", mExamAttemptId);
            mQuestionItems = ChestMockExamAttemptEndpoint.getInstance(this).itemsUsingParameters(params);
            mExamAttempt = ChestMockExamAttemptEndpoint.getInstance(this).existingExamAttemptWithID(mExamAttemptId);
        } else if (mMenuItem.contentType.contains("keyword")) {
            Map map = ChestQuestionListEndpoint.getInstance(this).fetchQuestionsByKeyword(mMenuItem.id);
            message = new HashMap<>();
            mQuestionItems = (List<ChestQuestion>) map.get("questions");
        } else {
            // Content types that contain "question" load every question; other types load what the
            // onCreate parameters select.
            if (mMenuItem.contentType.contains("question")) {
                Map<String, Object> map = ChestQuestionListEndpoint.getInstance(this).setAllQuestions(true).fetchObjects();
                mQuestionItems = (List<ChestQuestion>) map.get("questions");
                message = (HashMap<String, String>) map.get("message-text");
            } else {
                Map<String, Object> map = ChestQuestionListEndpoint.getInstance(this).setAllQuestions(false).fetchObjects();
                mQuestionItems = (List<ChestQuestion>) map.get("questions");
                message = (HashMap<String, String>) map.get("message-text");
            }
        }

        // The snapshot is taken before filtering, so later filter or shuffle changes can start
        // again from the full list.
        mQuestionOriginalItems = new ArrayList(mQuestionItems);
        filterQuestionItems();

        int questionsItemSize = mQuestionItems.size();
        int enabledQuestionsItemSize = 0;

        // For a normal mock exam, progressPart1 is set to the number of saved answers, which is a
        // count and not a ratio, and calculateProgress is skipped.
        if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
            if (mExamAttempt.get("answers") != null && mExamAttempt.get("answers") instanceof List) {
                List answers = (List) mExamAttempt.get("answers");
                mMenuItem.userValues.put("progressPart1", answers.size());
            }
        } else {
            // Enabled questions are counted after filtering, so progress reflects the filtered
            // list.
            for (ChestQuestion question: mQuestionItems) {
                if (question.disabled == false) {
                    enabledQuestionsItemSize++;
                }
            }
            calculateProgress(questionsItemSize, enabledQuestionsItemSize);
        }
    }

    private List<Object> prepareDataForDisplay() {
        // Without a content model the result is an empty list, and displayData(List) still sets up
        // the adapter with it.
        if (this.mContentModel == null) {
            return Collections.emptyList();
        } else {
            AMContent sectionsList = this.mContentModel;
            List<Object> styledData = new ArrayList();

            // Sections are walked in content order, so the message row, when shown, comes before
            // the question rows.
            for (Object section : sectionsList.sections) {
                ChestQuestionNativeListAdapter.AGAQuestionPlusStyle plusStyle;

                // The message row is shown only when the list is not favorites, a message exists,
                // and no shuffle or filter is active.
                if ((TextUtils.equals("favorites", this.mMenuItem.contentType) == false)
                        && TextUtils.equals("message-text", ((AMListSection) section).itemStyle)
                        && (message != null) && (message.size() > 0) && (!mIsShuffled) && (mSelectedFilterIds.size() == 0)) {
                    ChestQuestionNativeListAdapter.AGAMessagePlusStyle style = new ChestQuestionNativeListAdapter.AGAMessagePlusStyle();
                    style.message = message;
                    if (((AMListSection) section).itemStyle != null) {
                        style.styleName = ((AMListSection) section).itemStyle;
                        style.style = AMScreenFactory.getInstance().getItemStyleDbModel(((AMListSection) section).itemStyle);
                        style.section = (AMListSection) section;
                    }
                    styledData.add(style);
                }
                TextUtils.equals("message", ((AMListSection) section).itemStyle);
                // A question section adds its questions grouped by set, in the order each set
                // first appears.
                if (TextUtils.equals("question", ((AMListSection) section).itemStyle)) {
                    Map<AGASet, LinkedList<ChestQuestion>> setToQuestions = listToSet(mQuestionItems);
                    for (Map.Entry<AGASet, LinkedList<ChestQuestion>> setEntry : setToQuestions.entrySet()) {
                        int counter = 0; //Used for returning a good position just for the objects related to the Question List Screen

                        // Set header rows are added only for ordinary lists, not for taxonomy,
                        // keyword, All Questions or mock exam lists.
                        if (!mMenuItem.contentType.contains("taxonomy") &&
                                !mMenuItem.contentType.contains("keyword") &&
                                !mMenuItem.title.equals("All Questions") &&
                                !mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW) &&
                                !mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                            ChestQuestionNativeListAdapter.AGAHeaderPlusStyle headerPlusStyle = new ChestQuestionNativeListAdapter.AGAHeaderPlusStyle();
                            // Uses the first and last questions of the group in list order. A set
                            // "Set A" holding questions 3 to 7 gives "Set A: Questions 3-7", and a
                            // single question 5 gives "Set A: Questions 5".
                            int firstQuestion = setEntry.getValue().getFirst().number;
                            int lastQuestion = setEntry.getValue().getLast().number;
                            StringBuilder stringBuilder = new StringBuilder(setEntry.getKey().getSetTitle());
                            stringBuilder.append(": ").append("Questions ");
                            if (firstQuestion == lastQuestion) {
                                stringBuilder.append(firstQuestion);
                            } else {
                                stringBuilder.append(firstQuestion).append("-").append(lastQuestion);
                            }
                            headerPlusStyle.header = stringBuilder.toString();
                            if (((AMListSection) section).itemStyle != null) {
                                headerPlusStyle.styleName = ((AMListSection) section).itemStyle;
                                headerPlusStyle.style = AMScreenFactory.getInstance().getItemStyleDbModel(((AMListSection) section).itemStyle);
                                headerPlusStyle.section = (AMListSection) section;
                            }
                            styledData.add(headerPlusStyle);
                            for (ChestQuestion question : setEntry.getValue()) {
                                plusStyle = buildQuestion(question, ((AMListSection) section), counter);
                                counter++; //When building a question object, increment the counter in order to keep track of the questions from this specific set
                                styledData.add(plusStyle);
                            }
                        } else { //We should build the questions without adding headers
                            for (ChestQuestion question : setEntry.getValue()) {
                                plusStyle = buildQuestion(question, ((AMListSection) section), counter);
                                counter++;
                                styledData.add(plusStyle);
                            }
                        }
                    }
                }
            }

            // When shuffled, only question rows are kept, so set headers and the message row are
            // dropped.
            return mIsShuffled ? filterSetHeadersFromShuffledItems(styledData) : styledData;
        }
    }

    /**
     * Keeps only the question rows, in their original order.
     */
    private List<Object> filterSetHeadersFromShuffledItems(List<Object> styledData) {
        List<Object> justQuestions = new ArrayList<>();

        for (Object object : styledData) {
            if (object instanceof ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) {
                justQuestions.add(object);
            }
        }

        return justQuestions;
    }

    private ChestQuestionNativeListAdapter.AGAQuestionPlusStyle buildQuestion(ChestQuestion question,
                                                                              AMListSection amListSection, int counter) {
        // position is the question's index within its set. It and the style fields are set only
        // when the section has an item style.
        ChestQuestionNativeListAdapter.AGAQuestionPlusStyle questionPlusStyle = new ChestQuestionNativeListAdapter.AGAQuestionPlusStyle();
        questionPlusStyle.question = question;

        if (amListSection.itemStyle != null) {
            questionPlusStyle.styleName = amListSection.itemStyle;
            questionPlusStyle.style = AMScreenFactory.getInstance()
                    .getItemStyleDbModel(amListSection.itemStyle);
            questionPlusStyle.section = amListSection;
            questionPlusStyle.position = counter;
        }

        return questionPlusStyle;
    }

    private void displayData(List<Object> data) {
        mProgressBar.setVisibility(View.GONE);
        // A leading message row is removed when its map has no "title".
        if (data != null && !data.isEmpty()) {
            if (data.get(0) instanceof ChestQuestionNativeListAdapter.AGAMessagePlusStyle) {
                ChestQuestionNativeListAdapter.AGAMessagePlusStyle messageStyle = (ChestQuestionNativeListAdapter.AGAMessagePlusStyle) data.get(0);
                if (!messageStyle.message.containsKey("title")) {
                    data.remove(0);
                }
            }
        }

        if (data != null) {
            // A new adapter is created the first time, or after prepareViewsForData has detached
            // it; otherwise the current adapter is updated in place.
            if (mNativeListView.getAdapter() == null) {
                Map alertsTmp = ((mScreenModel != null)
                        && (mScreenModel.getScreenContent() != null)
                        && (mScreenModel.getScreenContent().alerts != null))
                        ? mScreenModel.getScreenContent().alerts : null;

                // Puts the lockout message into the alert's text in place. This changes the screen
                // content's alert map, so the placeholder no longer exists after the first
                // replacement.
                if ((alertsTmp != null) && alertsTmp.containsKey("QAQuestionNotActivatedAlert")
                        && (message != null) && (message.get("lockoutMessage") != null)) {
                    Map alertMapObj = (Map)alertsTmp.get("QAQuestionNotActivatedAlert");
                    alertMapObj.put("message", alertMapObj.get("message").toString()
                            .replace("{screen.lockoutMessage}", message.get("lockoutMessage")));
                }

                // The adapter gets the rows together with the raw question list, the menu item,
                // the attempt and the alerts.
                mListAdapter = new ChestQuestionNativeListAdapter(this, data, mQuestionItems, mMenuItem, mExamAttempt, alertsTmp);
                mNativeListView.setAdapter(mListAdapter);
            } else {
                ((ChestQuestionNativeListAdapter) mListAdapter).setExamAttempts(mExamAttempt);
                ((ChestQuestionNativeListAdapter) mListAdapter).setItems(data, false);
                ((ChestQuestionNativeListAdapter) mListAdapter).setQuestionItems(mQuestionItems, false);
                ((ChestQuestionNativeListAdapter) mListAdapter).setQuestionMenuItem(mMenuItem, true);
            }
        }
    }

    /**
     * Questions with the same set share one list. Sets keep the order of the question list.
     */
    public static Map<AGASet, LinkedList<ChestQuestion>> listToSet(List<ChestQuestion> questionList) {
        // Keys are matched with AGASet's equals and hashCode, and the LinkedHashMap keeps the
        // order of first appearance. When q1 and q3 have equal set keys, [q1,q2,q3] gives that set
        // [q1,q3] first and q2's set second.
        Map<AGASet, LinkedList<ChestQuestion>> setToQuestions = new LinkedHashMap<>();

        for (ChestQuestion question : questionList) {
            AGASet set = new AGASet(question.setId, question.setTitle, question.setPosition);
            if (setToQuestions.containsKey(set)) {
                setToQuestions.get(set).add(question);
            } else {
                LinkedList<ChestQuestion> questions = new LinkedList<>();
                questions.add(question);
                setToQuestions.put(set, questions);
            }
        }

        return setToQuestions;
    }

    /**
     * Set by the receiver on the main thread and polled by loadData on an IO thread; it is never
     * reset to false.
     */
    private volatile boolean syncDone = false;

    private final BroadcastReceiver synchronizationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The event_type extra must be the name of an EventType constant, because valueOf
            // rejects any other value.
            ChestSyncNotifier.EventType type = ChestSyncNotifier.EventType.valueOf(intent.getStringExtra("event_type"));
            String collectionName = intent.getStringExtra("collection_name");
            Log.d("AAO_QLA",
                    String.format("Event type: %s\nCollection name: %s", type.toString(), collectionName == null ? "none" : collectionName));

            // Only the end of a content sync is acted on; other events are just logged.
            if (type == ChestSyncNotifier.EventType.ContentSyncEnd) {
                syncDone = true;
            }
        }
    };
}
