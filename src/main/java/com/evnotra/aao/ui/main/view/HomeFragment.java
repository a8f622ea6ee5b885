/*
 * Home screen fragment that loads its feed sections off the main thread and then builds the native
 * list. On an IO thread, loadSectionData runs setupSections, then fetchTweets for each visible
 * Twitter section, then updateSectionsData, each changing the section objects in mContentModel.
 * Only when all three finish does the main thread hide the progress bar and call
 * setupNativeListView, so the list sees the finished data.
 */
package com.evnotra.aao.ui.main.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evnotra.aao.RxDisposables;
import com.evnotra.aao.data.sync.provider.ChestMenuEndpoint;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.main.activity.MainNavigationActivity;
import com.evnotra.ammoshell.model.AMFeedData;
import com.evnotra.ammoshell.model.AMFeedSection;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.google.gson.Gson;
import com.melronex.bend.BendUser;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Tweet;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends ScreenFragment {
    /**
     * Handle of the load in flight. Disposing it in onPause drops the completion callbacks, so a
     * load cut short by a pause never sets up the list.
     */
    private Disposable loadDataDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadData() {
        loadSectionData();
    }

    @Override
    protected void setupNativeListView() {
        super.setupNativeListView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        RxDisposables.disposeOf(loadDataDisposable);
    }

    private void loadSectionData() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Runs on the IO scheduler because fetchTimeline and the endpoint queries block. Any
        // exception thrown here, such as a non-numeric purchased count, ends in onError and a
        // toast.
        loadDataDisposable = Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                setupSections();
                for (Object widget : mContentModel.sections) {
                    if (widget instanceof AMFeedSection) {
                        AMFeedSection section = (AMFeedSection) widget;
                        // setupSections has just hidden every QAFeedTweetContentCell section, so
                        // only visible AMTwitterPlainCell sections reach fetchTweets.
                        if ((TextUtils.equals("QAFeedTweetContentCell", section.className) ||
                                TextUtils.equals("AMTwitterPlainCell", section.className)) && !section.isHidden) {
                            fetchTweets(section);
                        }
                    }
                }
                updateSectionsData();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        mProgressBar.setVisibility(View.GONE);
                        setupNativeListView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), "Error loading main screen", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void fetchTweets(AMFeedSection section) {
        try {
            // The footer is read before section.data is replaced, so a footer already ending the
            // old data is carried into the new data.
            Map<String, Object> footer = getFooter(section);
            List<Tweet> tweetList = fetchTimeline();
            List tweetMap = new ArrayList();
            AMFeedData data = new AMFeedData();
            Gson gson = new Gson();
            // At most three tweets are kept, so a timeline of 20 gives three tweet maps plus the
            // footer, four items in all.
            for (int i = 0, size = Math.min(tweetList.size(), 3); i < size; i++) {
                Tweet tweet = tweetList.get(i);
                HashMap<String, Object> dataItem = new HashMap<>();
                dataItem.put("type", "tweet");
                dataItem.put("tweet", gson.toJson(tweet, Tweet.class));
                tweetMap.add(dataItem);
            }

            tweetMap.add(footer);
            data.items.addAll(tweetMap);
            section.data = data;
        } catch (IOException e) {
            Log.e("TwitterTimelineLoader", "Error fetching tweets", e);
            section.isHidden = true;
        }
    }

    private Map<String, Object> getFooter(AMFeedSection section) {
        Map<String, Object> footer;
        // With no existing items, a default "See All" footer linking to the full timeline is
        // built; otherwise the last existing item is reused unchanged as the footer.
        if (section.data == null || section.data.items == null || section.data.items.size() <= 0) {
            footer = new HashMap<>();
            footer.put("screen", "webbrowser?scope=widget&modal=1&src=https%3A%2F%2Ftwitter.com%2Fexamplefeed");
            footer.put("title", "See All");
            footer.put("type", "footer");
        } else {
            footer = (Map<String, Object>) section.data.items.get(section.data.items.size() - 1);
        }
        return footer;
    }

    private List<Tweet> fetchTimeline() throws IOException {
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        // Synchronous Retrofit call for up to 20 tweets of a fixed screen name; execute blocks the
        // calling thread.
        Call<List<Tweet>> call = twitterApiClient.getStatusesService().userTimeline(null,
                "@exampletimeline", 20, null, null, false, true, false,
                true);
        return call.execute().body();
    }

    private void updateSectionsData() {
        for (Object widget : mContentModel.sections) {
            if (widget instanceof AMFeedSection) {
                AMFeedSection section = (AMFeedSection) widget;
                // Progress sections get their data rebuilt from question and attempt counts. The
                // first path segment of dataSrc is the product id, which is set on the menu
                // endpoint before its chapter and question queries run.
                if ((TextUtils.equals("QAFeedProgressContentCell", section.className))) {
                    Uri uri = Uri.parse(section.dataSrc);
                    String productId = uri.getPathSegments().get(0);
                    ChestMenuEndpoint.getInstance(getActivity()).setProductId(productId);
                    List<HashMap<String, Object>> userAttempts = ChestUserAttemptsEndpoint.getInstance(getActivity())
                            .existingUserAttemptsForPurchasedQuestions();
                    List<AGAMainMenu> chapterTypeContents = ChestMenuEndpoint.getInstance(getActivity())
                            .chapterTypeContents();
                    String availableQuestions = ChestMenuEndpoint.getInstance(getActivity()).getAvailableQuestions();

                    List chapters = new ArrayList();
                    AMFeedData amFeedData = new AMFeedData();
                    List<Object> objectList = new ArrayList<>();
                    // Disabled chapters are skipped; each enabled one becomes a copy of its
                    // userValues plus title, screen, counts and progress fractions.
                    for (AGAMainMenu mainMenu : chapterTypeContents) {
                        if (!mainMenu.enabled) {
                            continue;
                        }

                        HashMap mainMenuMap = new HashMap(mainMenu.userValues);
                        mainMenuMap.put("title", mainMenu.title);
                        mainMenuMap.put("screen", mainMenu.screen);

                        int purchasedQuestions = Integer.valueOf(mainMenu.userValues.get("purchased").toString());

                        String chapterQuestions = ChestMenuEndpoint.getInstance(getActivity()).getChapterQuestions(mainMenu.id);
                        int chapterPositive = ChestUserAttemptsEndpoint.correctChapterAttemptCount(availableQuestions, chapterQuestions, userAttempts);
                        int chapterNegative = ChestUserAttemptsEndpoint.incorrectChapterAttemptCount(availableQuestions, chapterQuestions, userAttempts);
                        // The fractions split the purchased questions into correct, incorrect and
                        // unanswered: 10 purchased, 4 correct and 1 incorrect give 0.4, 0.1 and
                        // 0.5. A purchased count of 0 gives double division by zero, so Infinity
                        // or NaN rather than an exception.
                        double progress1 = (double) chapterPositive / purchasedQuestions;
                        double progress2 = (double) chapterNegative / purchasedQuestions;
                        double progress3 = (double) (purchasedQuestions - chapterPositive - chapterNegative) / purchasedQuestions;

                        mainMenuMap.put("correctCount", chapterPositive);
                        mainMenuMap.put("incorrectCount", chapterNegative);
                        mainMenuMap.put("progressPart1", progress1);
                        mainMenuMap.put("progressPart2", progress2);
                        mainMenuMap.put("progressPart3", progress3);
                        chapters.add(mainMenuMap);
                    }

                    // All chapter maps go into one list, which becomes the section's single data
                    // item.
                    objectList.add(chapters);
                    amFeedData.items.addAll(objectList);
                    section.data = amFeedData;
                }
            }
        }
    }

    private void setupSections() {
        // Requires the host to be a MainNavigationActivity, whose screen id selects the feed
        // widgets loaded through AMScreenFactory.
        String parentId = ((MainNavigationActivity) getActivity()).screenId();
        BendUser bendUser = BendUser.getCurrentUser();
        mContentModel.sections = AMScreenFactory.getInstance().getFeedWidgetDbModels(parentId, Integer.valueOf(0));
        // A user is treated as outside the ammo segment unless a current user exists with a
        // segments list containing "ammo"; no user or no segments key leaves this true.
        boolean notAmmoUser = true;
        if (bendUser != null && bendUser.containsKey("segments")) {
            notAmmoUser = !((List<String>) bendUser.get("segments")).contains("ammo");
        }

        for (int i = 0; i < mContentModel.sections.size(); i++) {
            Object widget = mContentModel.sections.get(i);

            if (widget instanceof AMFeedSection) {
                AMFeedSection section = (AMFeedSection) widget;
                if (TextUtils.equals("AMBannerCarouselCell", section.className)) {
                    // Both indexes come from the original title, before any cut. For "Welcome,
                    // {user.fullName}" the placeholder is at 9 and the comma at 7, so the first
                    // cut gives "Welcome, " and the second "Welcome". The length check skips a
                    // comma found after the placeholder, which the first cut already removed.
                    int fullNameIndex = -1;
                    int commaIndex = -1;
                    if (section.title != null && section.title.contains("{user.fullName")) {
                        fullNameIndex = section.title.indexOf("{user.fullName");
                    }

                    if (section.title != null && section.title.contains(",")) {
                        commaIndex = section.title.indexOf(",");
                    }

                    if (fullNameIndex > -1) {
                        section.title = section.title.substring(0, fullNameIndex);
                    }

                    if (commaIndex > -1 && commaIndex < section.title.length()) {
                        section.title = section.title.substring(0, commaIndex);
                    }

                    // For a signed-in, non-anonymous user with a non-empty name, a comma and the
                    // name are appended, so "Welcome" becomes "Welcome, " followed by the name.
                    if (bendUser != null) {
                        boolean anonymous = ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous();
                        Log.i("WTF", "Anonyous: " + anonymous);
                        if (!anonymous) {
                            String fullName = getUserFullName(bendUser);
                            Log.i("WTF", "User name: " + fullName);
                            if (!TextUtils.isEmpty(fullName)) {
                                section.title = section.title + String.format(", %s", fullName);
                            }
                        }
                    }
                }

                // Tweet content cells are always hidden, and the home survey only for users
                // outside the ammo segment.
                if (TextUtils.equals("QAFeedTweetContentCell", section.className) ||
                        (TextUtils.equals("home_survey", section.dataSet) && notAmmoUser)) {
                    section.isHidden = true;
                }
            }
        }
    }

    /**
     * Prefers the "fullName" key and falls back to "fullname". A user with neither yields null,
     * which TextUtils.isEmpty treats as empty.
     */
    private String getUserFullName(BendUser currentUser) {
        return currentUser.containsKey("fullName") ?
                (String) currentUser.get("fullName") :
                (String) currentUser.get("fullname");
    }
}
