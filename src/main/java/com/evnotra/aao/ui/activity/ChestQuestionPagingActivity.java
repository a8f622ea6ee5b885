/*
 * Runs a swipeable question pager in three modes chosen by the menu item's contentType: plain
 * study, a timed mock exam, and mock exam review. readInputs pulls the questions, the exam attempt
 * and the start position out of the screen's input parameters. doStuffWhenPageSelected then
 * refreshes the nav bar, the footer and the answer state for each page shown. Answer taps reach
 * AnswerVariantListener and the footer toggle button, which save attempts, accumulate mock exam
 * timing in nanoseconds or submit the exam. For chapters, a background task loads credit rules
 * that later decide which claim credits dialog appears.
 */
package com.evnotra.aao.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.ChestSynchronizer;
import com.evnotra.aao.data.sync.provider.BendUserUtils;
import com.evnotra.aao.data.sync.provider.ChestCreditsEndpoit;
import com.evnotra.aao.data.sync.provider.ChestMockExamAttemptEndpoint;
import com.evnotra.aao.data.sync.provider.ChestMockExamsEndpoint;
import com.evnotra.aao.data.sync.provider.ChestSingleQuestionEndpoint;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.data.sync.provider.ChestUserExamAnswerEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticEventFactory;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAPagingDetailScreen;
import com.evnotra.aao.model.AGAUserAttempt;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.storage.ChestSharedPreferencesStorage;
import com.evnotra.aao.ui.adapter.AGAQuestionPagingViewPagerAdapter;
import com.evnotra.aao.ui.view.AGAPagingMockQuestionFooterView;
import com.evnotra.aao.ui.view.AGAPagingQuestionFooterView;
import com.evnotra.aao.ui.view.ChestQuestionPagingViewPagerItemView;
import com.evnotra.ammoshell.data.sync.provider.AMCustomPagesEndpoit;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;
import com.evnotra.ammoshell.utils.AMDialogHelper;
import com.evnotra.ammoshell.utils.SharedPreferencesHelper;
import com.crashlytics.android.Crashlytics;
import com.melronex.bend.BendUser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChestQuestionPagingActivity extends AMModelBaseActivity {
    /**
     * Request code for the notes screen opened from the footer; onActivityResult matches it to
     * apply the returned notes to the current question.
     */
    public static final int OPEN_NOTES = 9002;

    private AGAPagingDetailScreen mPagingDetailScreen;
    private AMContent<List<AMListSection>> mPagingQuestionsContent;
    private AMScreen mDetailsScreen;
    /**
     * Source list for the pager adapter. Page positions index into it, so every position-based
     * lookup in this class assumes it is not reordered after setup.
     */
    private List<ChestQuestion> mQuestionItems = new ArrayList<>();

    private ViewPager mViewPager;
    private AGAQuestionPagingViewPagerAdapter adapter;
    private AGAPagingQuestionFooterView mQuestionFooterView;
    private AGAPagingMockQuestionFooterView mMockProgressFooterView;
    private HashMap<String, Object> mExamAttempt; // Stores the examAttempt and all of the user's answers to the questions
    /**
     * Answers of the exam attempt, taken from "answers" or, when present, "answerResultsArray";
     * searched by "questionID" to restore a page's answer.
     */
    private List<HashMap<String, Object>> mAnswers;
    /**
     * Wall-clock milliseconds at which the current timing interval began; reset after each elapsed
     * span is folded into the attempt's totalDuration.
     */
    private long attemptStartTime = 0;
    /**
     * True once the attempt holds as many answers as there are questions; enables and shows the
     * mock exam submit button.
     */
    private boolean allAnswered;
    /**
     * Both maps are keyed by the page tag "shitty_hack_" plus position, so a study-mode answer
     * survives paging away and back.
     */
    private Map<String, Boolean> answerStatuses = new HashMap<>();
    private Map<String, Map<String, Object>> answers = new HashMap<>();

    private AGAMainMenu mMenuItem;
    private String mMockExamId;
    private int mStartPosition;
    private String mCollectionID;

    // AAO Specific
    private volatile boolean creditsAvailable = false;
    /**
     * IDs of every question on this screen, filled by setupCredits and used to fetch and count the
     * user's attempts for credit eligibility.
     */
    private List<String> questionIds = new ArrayList<>();
    /**
     * Thresholds derived in setupCredits: the attempt count needed before eligibility is judged,
     * and the percent correct that counts as a pass.
     */
    private int minAttemptedQuestions;
    private int minPercentCorrect;
    /**
     * claimProcess is "custom-page" or forced to "url"; claimUrl then holds either the custom page
     * ID or the claim URL.
     */
    private String claimProcess;
    private String claimUrl;
    /**
     * Set by the first scroll callback with a positive pixel offset and never reset afterwards.
     */
    private boolean isScrolled;
    private boolean wasDisplayedDialog;
    private String subject;
    private String mocProductCode;
    private String cmeProductCode;


    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mock exam mode: the toggle button submits the whole exam after a confirmation
            // dialog. Every other mode uses it to reveal or record the answer on the current page.
            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                AMDialogHelper.getInfoAlertDialog(ChestQuestionPagingActivity.this,
                        getString(R.string.submit_exam_title), getString(R.string.submit_exam_msg),
                        -1, getString(R.string.submit_lbl), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The exam is reloaded from storage, so the submission works on
                                // the saved attempt, not on mExamAttempt. occurredAt is stored in
                                // nanoseconds, as milliseconds times 1,000,000.
                                final HashMap examMap = ChestMockExamsEndpoint.getInstance(ChestQuestionPagingActivity.this).userExamWithID(mMockExamId);
                                ((HashMap) examMap.get("currentAttempt")).put("occurredAt", System.currentTimeMillis() * 1000000L);
                                // Totals must be summed into the current attempt before stats are
                                // prepared and before the attempt is moved to previousAttempt.
                                ChestQuestionPagingActivity.this.calculateAndSetTimes(examMap);
                                ChestMockExamAttemptEndpoint.getInstance(ChestQuestionPagingActivity.this).
                                        prepareStatsWithError((HashMap) examMap.get("currentAttempt"));
                                // Captured before the IDs rotate, because the results screen must
                                // show the attempt that was just submitted, not the fresh empty
                                // one.
                                final String lastAttemptID = examMap.get("currentAttemptID").toString();
                                // Handle multiple attempts: the current attempt becomes the previous one
                                // and a new attempt with a random ID becomes the current one
                                examMap.put("previousAttemptID", lastAttemptID);
                                examMap.put("previousAttempt", examMap.get("currentAttempt"));
                                // A UUID with its dashes stripped gives a 32-character hex ID for
                                // the new current attempt.
                                String newAttemptId = UUID.randomUUID().toString().replace("-", "");
                                examMap.put("currentAttemptID", newAttemptId);
                                examMap.put("currentAttempt", ChestUserAttemptsEndpoint.getInstance(ChestQuestionPagingActivity.this)
                                        .createUserExamAttemptWithID(newAttemptId, BendUserUtils.currentUserIdForDatabaseUsage(),
                                                ChestMockExamsEndpoint.examId(examMap)));
                                ChestMockExamsEndpoint.getInstance(ChestQuestionPagingActivity.this).saveExam(examMap);
                                // The results screen gets its attempt and exam IDs both in the URL
                                // query and in the parameter map.
                                final String resultUrl = "qa-mock-exam-results?attemptID=" + lastAttemptID + "&examID=" + mMockExamId;
                                AMScreenFactory.getInstance().openScreenUrl(ChestQuestionPagingActivity.this, resultUrl, new HashMap<String, Object>() {{
                                    put("attemptID", lastAttemptID);
                                    put("menu", mMenuItem);
                                    put("examID", mMockExamId);
                                }});
                                // RESULT_OK tells the caller that the exam was submitted;
                                // finishing closes the pager, since the attempt it showed is now
                                // the previous one.
                                ChestQuestionPagingActivity.this.setResult(RESULT_OK);
                                ChestQuestionPagingActivity.this.finish();
                            }
                        }, "CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            else {
                // Normal Toggle
                final ChestQuestionPagingViewPagerItemView pageView =
                        (ChestQuestionPagingViewPagerItemView) mViewPager.findViewWithTag("shitty_hack_" + mViewPager.getCurrentItem());
                // The page view is found by the tag the adapter assigns. This only works while the
                // current page is attached, which the offscreen page limit keeps true for nearby
                // pages.
                final String questionId = pageView.getQuestionId();
                final Map<String, Object> selectedAnswer = pageView.getSelectedAnswer();
                if (selectedAnswer != null) {
                    // Review mode: each tap flips answer visibility by passing the negation of the
                    // page's current visibility, using the stored answer for this question.
                    if (mMenuItem.contentType.equals("mockexamReview")) {
                        mQuestionFooterView.setAnswered(true);
                        for (HashMap<String, Object> answer : mAnswers) {
                            if (answer.get("questionID").equals(questionId)) {
                                pageView.setAnswered(answer, mExamAttempt, !pageView.getAnswerVisible());
                                break;
                            }
                        }
                    } else {
                        // A missing isCorrect is recorded as "0", so an unmarked answer counts as
                        // incorrect in saved attempts.
                        final AGAUserAttempt attempt = new AGAUserAttempt(pageView.getQuestionId(), selectedAnswer.get("_id").toString(),
                                (selectedAnswer.get("isCorrect") != null ? selectedAnswer.get("isCorrect").toString() : "0"), "");
                        // The attempt is persisted, and credit eligibility re-checked, only while
                        // the footer reports toggled. doStuffWhenPageSelected sets that state from
                        // the page's answer visibility.
                        if (mQuestionFooterView.getToggled()) {
                            ChestUserAttemptsEndpoint.getInstance(ChestQuestionPagingActivity.this).saveAttempts(attempt);
                            if (creditsAvailable) {
                                checkCreditEligibility();
                            }
                        }
                        pageView.selectAnswer(selectedAnswer, attempt);
                        // Remembered per page tag, so doStuffWhenPageSelected can restore the
                        // selection when the user returns to this page.
                        answerStatuses.put("shitty_hack_" + mViewPager.getCurrentItem(), true);
                        answers.put("shitty_hack_" + mViewPager.getCurrentItem(), selectedAnswer);
                    }
                }
                mQuestionFooterView.setAnswered(true);
                mQuestionFooterView.setAnswerId(selectedAnswer.get("_id").toString());
                // Analytics
                try {
                    // Analytics failures, for example an answer whose isCorrect is absent or not
                    // an integer, are logged to Crashlytics instead of interrupting the answer
                    // flow.
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("_id", selectedAnswer.get("_id"));
                    param.put("questionID", questionId);
                    // attempted reflects whether an attempt record already exists for this
                    // question at the time of the event.
                    param.put("attempted", ChestUserAttemptsEndpoint.getInstance(ChestQuestionPagingActivity.this).existingUserAttemptWithID(questionId) != null);
                    param.put("correct", Integer.parseInt(selectedAnswer.get("isCorrect").toString()) == 1);
                    ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent("Selected Question Answer", "qa", param)).flushAnalyticEvents(null);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity cannot be rebuilt from saved state, it hands off to the launcher
        // instead of running setup on missing inputs.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        setContentView(R.layout.activity_question_paging);
        // Order matters: inputs must be read before setupNavBar, which uses mMenuItem and the
        // content title, and views must be found before setupViews attaches the pager.
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
        if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
            // Only mock exams are timed; the clock starts when the screen opens and is folded into
            // totalDuration on answer taps and on back.
            attemptStartTime = System.currentTimeMillis();
        }
        // True only when a current user exists and the stored login is flagged anonymous.
        boolean isAnonymous = BendUser.getCurrentUser() == null ? false : (BendUser.getCurrentUser() != null && ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous() ? true : false);

        if (BendUser.getCurrentUser() == null) {
            creditsAvailable = false;
        }
        else {
            // Do not hit credits endpoint if anon user
            if ("chapter".equals(mMenuItem.contentType) && !isAnonymous) {
                // Credit rules are fetched only for chapter content and signed-in, non-anonymous
                // users; otherwise creditsAvailable stays false and no eligibility dialogs appear.
                loadData();
            }
        }
    } // onCreate

    @SuppressLint("StaticFieldLeak")
    private void loadData() {
        // Runs the credits query off the UI thread. creditsAvailable is volatile, so writes made
        // here are seen by the toggle listener on the UI thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The menu item's id serves as the collection ID for the credits lookup.
                String mCollectionId = mMenuItem.id;
                Map<String, Object> credits = ChestCreditsEndpoit.getInstance(ChestQuestionPagingActivity.this).
                        getCreditsForCollection(mCollectionId);
                creditsAvailable = false;
                if (credits != null) {
                    String cmeProcductCode = (credits.get("cmeProductCode") != null ? credits.get("cmeProductCode").toString() : null);
                    String moCProductCode = (credits.get("mocProductCode") != null ? credits.get("mocProductCode").toString() : null);
                    creditsAvailable = isUserEligible(cmeProcductCode, moCProductCode);
                    Log.i("QuestionPagingActivity","Credits available? " + creditsAvailable);
                    setupCredits(credits);
                }
                return null;
            }

            // Eligible when the user owns "full", or owns the CME or MOC product code (compared
            // ignoring case), or when the collection names neither code. Example: codes ["abc"]
            // with a CME code of "ABC" returns true.
            private boolean isUserEligible(String cmeProductCode, String moCProductCode) {
                BendUser user = BendUser.getCurrentUser();
                // A user without purchases carries no productCodes list.
                List<String> productCodes = user.get("productCodes") != null ? (List<String>) user.get("productCodes") : new ArrayList<String>();

                // A product code of "full" short-circuits both product code checks.
                if (productCodes.contains("full")) {
                    return true;
                }

                if (cmeProductCode != null) {
                    for (String p : productCodes) {
                        if (cmeProductCode.equalsIgnoreCase(p)) {
                            return true;
                        }
                    }
                }

                if (moCProductCode != null) {
                    for (String p : productCodes) {
                        if (moCProductCode.equalsIgnoreCase(p)) {
                            return true;
                        }
                    }
                }
                // Reached only when no owned code matched; the collection then counts as open only
                // if it requires no product code at all.
                return cmeProductCode == null && moCProductCode == null;
            }

            // Turns the raw credit record into thresholds. Numeric values must be stored as Long
            // for the casts to succeed.
            private void setupCredits(Map<String, Object> credits) {
                long minAttempted;
                if (credits.containsKey("minimumQuestionsAttempted")) {
                    minAttempted = (long) credits.get("minimumQuestionsAttempted");
                } else {
                    minAttempted = mQuestionItems.size();
                }
                long minCorrectPercentage;
                if (credits.containsKey("minimumPercentageCorrect")) {
                    minCorrectPercentage = (long) credits.get("minimumPercentageCorrect");
                } else {
                    minCorrectPercentage = 75;
                }

                // Clamped to the question count. With 10 questions, a minimum of 25 gives 10, and
                // a minimum of 0 or less gives 10 as well.
                minAttemptedQuestions = (minAttempted > 0
                        ? Math.min(mQuestionItems.size(), (int) minAttempted)
                        : mQuestionItems.size());
                // Covers a positive minimum combined with an empty list giving 0; the fallback is
                // then the list size again.
                if (minAttemptedQuestions == 0) minAttemptedQuestions = mQuestionItems.size();

                // Values outside 1 to 100 fall back to 75; for example, 150 or 0 both become 75.
                minPercentCorrect = (minCorrectPercentage > 0 && minCorrectPercentage <= 100
                        ? (int) minCorrectPercentage
                        : 75);

                claimProcess = (credits.containsKey("claimProcess") ? credits.get("claimProcess").toString() : null);
                // Any claimProcess other than "custom-page", including none at all, is normalized
                // to "url" with claimURL as the target.
                if ("custom-page".equals(claimProcess)) {
                    claimUrl = (credits.containsKey("claimPageID") ? credits.get("claimPageID").toString() : null);
                } else {
                    claimProcess = "url";
                    claimUrl = (credits.containsKey("claimURL") ? credits.get("claimURL").toString() : null);
                }
                subject = credits.containsKey("subject") ? credits.get("subject").toString() : "";

                for (ChestQuestion question : mQuestionItems) {
                    questionIds.add(question.id);
                }
                // Set last, after every threshold and questionIds are filled, so
                // checkCreditEligibility never runs against partly set values.
                creditsAvailable = true;
            }

        }.execute();
    }

    @Override
    protected void setupNavBar() {
        // Only a right nav item pointing at "qa-chapter-info" is rewritten; its URL is rebuilt for
        // the current mCollectionID, and the {screen.productID} placeholder is left in the string
        // as is.
        if (mScreenModel != null && mScreenModel.navbar != null && mScreenModel.navbar.rightItems != null &&
                mScreenModel.navbar.rightItems.length > 0 && mScreenModel.navbar.rightItems[0].screen.contains("qa-chapter-info")) {
            mScreenModel.navbar.rightItems[0].screen = "qa-chapter-info?title=Info%20Page&scope=qa&productID={screen.productID}&collectionID=" + mCollectionID;

            List<AMCustomPagesEndpoit.ShortInfo> infoPages = AMCustomPagesEndpoit.getInstance(this).getPagesForCollection(mCollectionID);

            // The info button is disabled when the collection has no info pages, whether the
            // lookup returned null or an empty list.
            String disabled = infoPages == null || infoPages.size() == 0 ? "true" : "false";
            mScreenModel.navbar.rightItems[0].__disabled = disabled;
        }
        // The base class builds the bar from the just-edited model, so the rewrite above must
        // happen first.
        super.setupNavBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
            getSupportActionBar().setTitle(mPagingQuestionsContent.title);
        }
        else {
            getSupportActionBar().setTitle(mPagingQuestionsContent.title);
        }
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        // The screen model must be an AGAPagingDetailScreen whose content is a section list with a
        // detail screen name; otherwise these casts fail.
        mPagingDetailScreen = (AGAPagingDetailScreen) mScreenModel;
        mPagingQuestionsContent = (AMContent<List<AMListSection>>) mPagingDetailScreen.getScreenContent();
        mDetailsScreen = AMScreenFactory.getInstance().getScreenDbModel(mPagingQuestionsContent.detailScreen.name);

        // Questions
        mQuestionItems = (List<ChestQuestion>) mInputCustomParameters.get("questions");

        // Exam attempt with the user's answers, if opened in mock exam mode
        mExamAttempt = (HashMap<String, Object>)mInputCustomParameters.get("examAttempt");
        // answers must be a List; equal sizes mean every question already has an answer, which
        // enables submission from the first page.
        if (mExamAttempt != null && mExamAttempt.get("answers") != null && mExamAttempt.get("answers") instanceof List) {
            mAnswers = (List<HashMap<String, Object>>)mExamAttempt.get("answers");
            // Now we know that the user has select at least one answer for every question, we can activate the submit button
            if (mAnswers.size() == mQuestionItems.size()) {
                allAnswered = true;
            }
        }
        // Review data wins: when answerResultsArray is an ArrayList, it replaces any answers list
        // read above.
        if (mExamAttempt != null && mExamAttempt.get("answerResultsArray") != null && mExamAttempt.get("answerResultsArray") instanceof ArrayList) {
            mAnswers = (List<HashMap<String, Object>>)mExamAttempt.get("answerResultsArray");
        }

        mMenuItem = (AGAMainMenu) mInputCustomParameters.get("menu");
        // A missing mockExamID becomes an empty string. "position" must be present, because
        // unboxing a null Integer throws.
        mMockExamId = mInputCustomParameters.get("mockExamID") != null ? mInputCustomParameters.get("mockExamID").toString() : "";
        mStartPosition = (Integer) mInputCustomParameters.get("position");
    }

    @Override
    protected void findViews() {
        super.findViews();
        mViewPager = (ViewPager) findViewById(R.id.activity_question_paging_viewpager);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setupViewPager();
    }


    private void setupViewPager() {
        // The adapter tags each page view "shitty_hack_" plus its position; every findViewWithTag
        // call in this class depends on that tag.
        adapter = new AGAQuestionPagingViewPagerAdapter(this, mQuestionItems, mPagingQuestionsContent, mDetailsScreen, mMenuItem);
        mViewPager.setAdapter(adapter);
        // The start page is set before the listener is attached, so the initial selection does not
        // reach onPageSelected and is handled by the post below.
        mViewPager.setCurrentItem(mStartPosition);
        // Keeps three pages on each side alive, so nearby page views stay findable by tag and keep
        // their selection state.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!isScrolled) {
                    isScrolled = positionOffsetPixels > 0;
                }
            }

            @Override
            public void onPageSelected(int position) {
                doStuffWhenPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Posting defers the first refresh until after the pager's layout pass, when the start
        // page view exists and findViewWithTag can find it.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                doStuffWhenPageSelected(mStartPosition);
            }
        });
    }

    /**
     * Updates the nav bar, footer and answer state for the selected page.
     *
     * @param position Current page position.
     */
    @SuppressLint("DefaultLocale")
    private void doStuffWhenPageSelected(int position) {

        // Each question may belong to a different collection, so the collection ID, nav bar and
        // options menu are refreshed on every page change.
        final ChestQuestion question = mQuestionItems.get(position);

        // Collection ID
        mCollectionID = ChestSingleQuestionEndpoint.getInstance(this).getCollectionIdForQuestion(question.id);
        setupNavBar();
        invalidateOptionsMenu();   // forces the right item to be rerun

        // The tagged view must be attached, because later steps call it without a null check.
        final ChestQuestionPagingViewPagerItemView pageView = (ChestQuestionPagingViewPagerItemView) mViewPager.findViewWithTag("shitty_hack_" + position);

        // The normal mock exam check runs first, so a contentType that contains both mock markers
        // takes the exam path.
        if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
            // From the second page onward, a skip-and-come-back hint is shown once per install
            // while unanswered questions remain; the preference flag records it.
            if (position >= 1) {
                SharedPreferencesHelper helper = new SharedPreferencesHelper(ChestQuestionPagingActivity.this);
                boolean wasDialogDisplayed = helper.getBooleanData("skip_and_come_back_msg");
                if (wasDialogDisplayed == false && !allAnswered) {
                    AMDialogHelper.getInfoAlertDialog(ChestQuestionPagingActivity.this,
                            getString(R.string.skip_and_come_back_title), getString(R.string.skip_and_come_back_msg),
                            -1, null, null, getString(R.string.got_it_lbl),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    helper.saveData("skip_and_come_back_msg", true);
                }
            }
        } else if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
            // Review mode - shows the user's answer for this question
            if (mQuestionFooterView != null) {
                // Review mode restores the stored answer for this question with the answer
                // visible, matching by questionID.
                mQuestionFooterView.setAnswered(true);
                String questionId = pageView.getQuestionId();
                for (HashMap<String, Object> answer : mAnswers) {
                    if (answer.get("questionID").equals(questionId)) {
                        pageView.setAnswered(answer, mExamAttempt, true);
                        break;
                    }
                }
            }
        } else {
            if (mQuestionFooterView != null) {
                // Study mode: a page answered earlier gets its saved selection back; any other
                // page resets the footer to unanswered.
                if (answerStatuses.get("shitty_hack_" + position) != null) {
                    mQuestionFooterView.setAnswered(true);
                    pageView.setSelectedAnswer(answers.get("shitty_hack_" + position));
                } else {
                    mQuestionFooterView.setAnswered(false);
                }
            }
        }

        if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
            if (mMockProgressFooterView != null) {
                // The submit button is enabled and shown only when allAnswered is true; the footer
                // is re-bound so its progress reflects the current attempt.
                mMockProgressFooterView.setToggleButtonEnabled(allAnswered);
                mMockProgressFooterView.setVisible(allAnswered);
                mMockProgressFooterView.setItem(((AGAPagingDetailScreen) mScreenModel).footer, mMenuItem, mExamAttempt);
            }
        } else if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
            if (mQuestionFooterView != null) {
                // Review has nothing to submit or reveal, so the toggle button is hidden.
                mQuestionFooterView.setToggleButtonHidden(true);
            }
        } else {
            if (mQuestionFooterView != null) {
                // In study mode the toggle is usable only while this page has a selected answer.
                mQuestionFooterView.setToggleButtonEnabled(pageView.getSelectedAnswer() != null);
            }
        }

        if (mQuestionFooterView != null) {
            // userFields values are parsed with Boolean.valueOf, so only a case-insensitive "true"
            // counts; missing fields or a null map give false.
            boolean isFavorite = question.userFields != null && question.userFields.get("isFavorite") != null ?
                    Boolean.valueOf(question.userFields.get("isFavorite").toString()) : false;
            boolean hasNotes = question.userFields != null && question.userFields.get("hasNotes") != null ?
                    Boolean.valueOf(question.userFields.get("hasNotes").toString()) : false;
            Log.v("AGA", "Selected page:" + position + " question " + question.id + " is favorited " + isFavorite);
            mQuestionFooterView.setIsFavorite(isFavorite);
            mQuestionFooterView.setHasNotes(hasNotes);
            // Syncs the footer's toggled state with this page's answer visibility; the toggle
            // listener reads it to decide whether to save an attempt.
            mQuestionFooterView.setToggled(pageView.getAnswerVisible());
        }

        // A fresh listener is bound to this page on every selection, so answer taps always refer
        // to the page now shown.
        AnswerVariantListener listener = new AnswerVariantListener();
        listener.itemView = pageView;
        pageView.setAnswerVariantListener(listener);

        if (mQuestionFooterView != null) {
            mQuestionFooterView.setQuestion(question);
        }

        // Position is zero-based; position 2 of 10 questions shows "Question 3 of 10", replacing
        // the title set by setupNavBar.
        getSupportActionBar().setTitle(String.format("Question %d of %d", position + 1, mQuestionItems.size()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exact normal mock type only: the elapsed milliseconds since attemptStartTime are
        // converted to nanoseconds, added to the stored totalDuration, and saved. The attempt is
        // reloaded by _id first, so other saved fields are not overwritten.
        if (mMenuItem.contentType.equals(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
            mExamAttempt = ChestMockExamAttemptEndpoint.getInstance(this).existingExamAttemptWithID(mExamAttempt.get("_id").toString());
            // BigInteger parses whatever string form totalDuration was stored in; longValue then
            // brings it back to long for the sum.
            BigInteger previousTotalDuration = new BigInteger(mExamAttempt.get("totalDuration") != null ? mExamAttempt.get("totalDuration").toString() : "0");
            long currentTotalDuration = System.currentTimeMillis() - this.attemptStartTime;
            mExamAttempt.put("totalDuration", previousTotalDuration.longValue() + (currentTotalDuration * 1000000L));
            this.attemptStartTime = System.currentTimeMillis();
            ChestMockExamAttemptEndpoint.getInstance(this).saveMockExamAttempt(mExamAttempt);
        }
    }

    @Override
    protected void setupFooter() {
        if (mPagingDetailScreen.footer != null) {
            View view = getMockProgressFooterView();
            if (view != null) {
                // Index -1 appends the footer after the layout's existing children, placing it at
                // the bottom.
                mRootLayout.addView(view, -1);
            }
        }
    }

    @Override
    protected View getMockProgressFooterView() {
        if (mPagingDetailScreen.footer != null) {
            // Mock exams get the progress footer with submit. Every other mode falls through to
            // the question footer with notes and favorite buttons.
            if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                mMockProgressFooterView = new AGAPagingMockQuestionFooterView(this, null);
                mMockProgressFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                // The question count is written into the menu item as countString before setItem
                // binds it, so the footer can show the total.
                mMenuItem.countString = String.valueOf(mQuestionItems.size());
                mMockProgressFooterView.setItem(((AGAPagingDetailScreen) mScreenModel).footer, mMenuItem, mExamAttempt);
                mMockProgressFooterView.setToogleButtonClickListener(toggleClickListener);
                // Added mockexam back button click listener
                mMockProgressFooterView.setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mock navigation stops at the first and last pages and does not check
                        // whether questions are disabled.
                        if (mViewPager.getCurrentItem() > 0) {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                        }
                    }
                });
                // Added mockexam forward button click listener
                mMockProgressFooterView.setForwardButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1) {
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        }
                    }
                });
                // The attempt's "answers" must be an ArrayList here; submission starts enabled and
                // visible only when every question has an answer.
                mMockProgressFooterView.setToggleButtonEnabled(mQuestionItems.size() == ((ArrayList<HashMap<String, Object>>) mExamAttempt.get("answers")).size());
                mMockProgressFooterView.setVisible(mQuestionItems.size() == ((ArrayList<HashMap<String, Object>>) mExamAttempt.get("answers")).size());
                return mMockProgressFooterView;
            }
            mQuestionFooterView = new AGAPagingQuestionFooterView(this, null);
            mQuestionFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            mQuestionFooterView.setItem(mPagingDetailScreen.footer, mMenuItem);
            mQuestionFooterView.setBackButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Study navigation refuses to move onto a disabled neighbour, so the user
                    // stays put instead of skipping over it.
                    if (mViewPager.getCurrentItem() > 0 && !mQuestionItems.get(mViewPager.getCurrentItem() - 1).disabled) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    }
                }
            });
            mQuestionFooterView.setForwardButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1 && !mQuestionItems.get(mViewPager.getCurrentItem() + 1).disabled) {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    }
                }
            });
            mQuestionFooterView.setNotesButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = mViewPager.getCurrentItem();
                    final ChestQuestion curQuestion = mQuestionItems.get(position);
                    final String url = "qa-note-list?title=Notes&questionID=" + curQuestion.id;
                    // Opened for a result with OPEN_NOTES; outside review mode, the current
                    // collectionID is passed along as well.
                    AMScreenFactory.getInstance().openScreenUrlWithResult(ChestQuestionPagingActivity.this, url, new HashMap<String, Object>() {{
                        put("questionID", curQuestion.id);
                        put("menu", mMenuItem);
                        if (!mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) put("collectionID", mCollectionID);
                    }}, OPEN_NOTES);
                }
            });
            mQuestionFooterView.setFavButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id = mQuestionItems.get(mViewPager.getCurrentItem()).id;
                    // createOrUpdateFavorite toggles the stored favorite; the state is read back
                    // afterwards so the analytics event name matches the result.
                    ChestUserAttemptsEndpoint.getInstance(ChestQuestionPagingActivity.this).createOrUpdateFavorite(id);
                    boolean isFavorite = ChestUserAttemptsEndpoint.getInstance(ChestQuestionPagingActivity.this).isFavoriteExistsWithID(id);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("questionID", id);
                    params.put("isFavorite", isFavorite);
                    ChestSynchronizer.getInstance().addAnalyticEvent(ChestAnalyticEventFactory.buildEvent(isFavorite ? "Marked Favorite" : "Unmarked Favorite", "qa", params)).flushAnalyticEvents(null);
                }
            });
            // Starts disabled; doStuffWhenPageSelected and AnswerVariantListener enable it once
            // the page has a selected answer.
            mQuestionFooterView.setToggleButtonEnabled(false);
            mQuestionFooterView.setToogleButtonClickListener(toggleClickListener);
            return mQuestionFooterView;
        }   // if --> mPagingDetailScreen.footer != null

        return null;
    }

    /**
     * Sums each answer's "duration" (nanoseconds, stored as Long) into the attempt's totalDuration
     * and stores their integer mean. Example: durations 2, 3 and 4 give a total of 9 and 3 per
     * question.
     */
    private void calculateAndSetTimes(Map<String, Object> middleManExam) {

        Map<String, Object> currentAttempt = (Map<String, Object>) middleManExam.get("currentAttempt");
        List<Map<String, Object>> mockUserAttempts = (List<Map<String, Object>>) currentAttempt.get("answers");
        long duration = 0;

        for (Map<String, Object> userAttempt : mockUserAttempts) {

            long nsDuration = (long) userAttempt.get("duration");
            duration += nsDuration;
        }

        currentAttempt.put("durationPerQuestion", duration / mockUserAttempts.size());
        currentAttempt.put("totalDuration", duration);
    }

    private void checkCreditEligibility() {
        // Eligibility is judged only once the user has attempts for at least minAttemptedQuestions
        // of this screen's questions.
        Map<String, HashMap<String, Object>> attempts = ChestUserAttemptsEndpoint.getInstance(this).existingUserAttemptsWithIDs(questionIds);
        if (attempts.size() >= minAttemptedQuestions) {
            int correctCount = countCorrectAttempts(attempts);
            // The percentage divides by the minimum, not by the attempt count. Example: minimum 8
            // with 6 correct gives 600 / 8 = 75, which passes the default of 75.
            int percentCorrect = correctCount * 100 / minAttemptedQuestions;
            String chapterID = mMenuItem.id;
            String sectionTitle = mMenuItem.title;
            if (percentCorrect >= minPercentCorrect) {
                showEligibleClaimCreditsDialog(chapterID, sectionTitle, percentCorrect);
            } else {
                showNonEligibleClaimCreditsDialog(chapterID, sectionTitle);
            }
        }
    }

    /**
     * Counts only this screen's questions whose stored attempt has an answerResult of exactly "1".
     */
    private int countCorrectAttempts(Map<String, HashMap<String, Object>> attempts) {
        int count = 0;
        for (String questionId : questionIds) {
            HashMap<String, Object> attempt = attempts.get(questionId);
            if (attempt != null && attempt.get("answerResult") != null && attempt.get("answerResult").toString().equals("1")) {
                count++;
            }
        }
        return count;
    }

    private void showEligibleClaimCreditsDialog(final String chapterID, final String sectionTitle, final int percentCorrect) {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this);
        // Keyed per chapter, so the eligible dialog appears once for each chapter; the flag is
        // saved before the dialog is shown.
        String eligibleConfirmationKey = "eligible_claim_credits_dialog_" + chapterID;
        boolean isNotFirstConfirmation = sharedPreferencesHelper.getBooleanData(eligibleConfirmationKey);
        if (isNotFirstConfirmation == false) {
            sharedPreferencesHelper.saveData(eligibleConfirmationKey, true);

            AlertDialog dialog = new AlertDialog.Builder(ChestQuestionPagingActivity.this)
                    .setTitle(getString(R.string.claim_credits_dialog_title))
                    .setMessage(getString(R.string.eligible_claim_credits_dialog_messsage, percentCorrect, sectionTitle))
                    .setCancelable(true)
                    .setNegativeButton(R.string.claim_credits_dialog_later_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(R.string.claim_credits_dialog_claim_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            claimCredits(chapterID, sectionTitle);
                        }
                    }).create();

            showAlertDialog(dialog);
        }
    }


    private void showNonEligibleClaimCreditsDialog(final String chapterID, final String sectionTitle) {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this);
        String nonEeligibleConfirmationKey = "non_eligible_claim_credits_dialog_" + chapterID;
        String eligibleConfirmationKey = "eligible_claim_credits_dialog_" + chapterID;

        boolean isNotFirstConfirmation = sharedPreferencesHelper.getBooleanData(nonEeligibleConfirmationKey);
        // Reset the eligible dialog flag
        sharedPreferencesHelper.removeData(eligibleConfirmationKey);
        if (isNotFirstConfirmation == false) {
            sharedPreferencesHelper.saveData(nonEeligibleConfirmationKey, true);

            AlertDialog dialog = new AlertDialog.Builder(ChestQuestionPagingActivity.this)
                    .setTitle(getString(R.string.claim_credits_dialog_title))
                    .setMessage(getString(R.string.non_eligible_claim_credits_dialog_message, sectionTitle))
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            showAlertDialog(dialog);
        }
    }

    private void showAlertDialog(AlertDialog dialog) {
        // Buttons exist only after show(), so the colors must be applied afterwards. The negative
        // button is absent in the single-button dialog, hence the null check.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#00588a"));
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#9b9b9b"));
        }
    }

    private void claimCredits(final String id, final String title) {
        // A missing claimProcess shows a toast; the credits form screen is opened in either case.
        if (claimProcess == null) {
            Toast.makeText(this, "No credit claim process defined!", Toast.LENGTH_LONG).show();
        }
        claimCreditsForm(title, id);
    }

    private void claimCreditsCustomPage(final String title, final String id) {
        // The title is URL-encoded for the query string; claimUrl is inserted as the custom page
        // ID as stored.
        String url = String.format("custom-html-screen?title=%1$s&customPageID=%2$s", Uri.encode(title), claimUrl);
        AMScreenFactory.getInstance().openScreenUrl(this, url, new HashMap<String, Object>() {{
            put("{item.title|urlencode}", title);
            put("title", title);
            put("{item._id}", id);
            put("{item.subject|urlencode}", subject);
        }});
    }

    private void claimCreditsForm(final String title, final String id) {
        String url = String.format("qa-credits-detail?title=%1$s", Uri.encode(title));
        // The parameter map is keyed by template placeholders such as {item._id}, alongside a
        // plain title entry.
        AMScreenFactory.getInstance().openScreenUrl(this, url, new HashMap<String, Object>() {{
            put("{item.title|urlencode}", title);
            put("title", title);
            put("{item._id}", id);
            put("{item.subject|urlencode}", subject);
        }});
    }

    private void claimCreditsUrl(String title) {
        // Both the title and the claim URL are encoded because the target URL is itself carried as
        // the src query parameter.
        String url = String.format("webview-fit?title=%1$s&src=%2$s", Uri.encode(title), Uri.encode(claimUrl));
        AMScreenFactory.getInstance().openScreenUrl(this, url, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Notes come back only with RESULT_OK and a "notes" extra; an empty list clears hasNotes.
        // The current question's userFields must be non-null.
        if (requestCode == OPEN_NOTES && resultCode == RESULT_OK && data != null && data.hasExtra("notes")) {
            // Refreshing the current page afterwards updates the footer's notes indicator from the
            // new hasNotes value.
            mQuestionItems.get(mViewPager.getCurrentItem()).userFields.put("notes", data.getSerializableExtra("notes"));
            mQuestionItems.get(mViewPager.getCurrentItem()).userFields.put("hasNotes", !((List<?>) data.getSerializableExtra("notes")).isEmpty());
            doStuffWhenPageSelected(mViewPager.getCurrentItem());
        }
    }

    private void showMockExamStudyModeDialog() {
        AMDialogHelper.getInfoAlertDialog(ChestQuestionPagingActivity.this,
                getString(R.string.mock_exams_and_study_mode_title), getString(R.string.mock_exams_and_study_mode_msg),
                -1, null, null, getString(R.string.got_it_lbl),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        // Records that the mock exam and study mode explanation was shown, so
        // shouldShowMockExamDialog returns false from then on.
        new SharedPreferencesHelper(ChestQuestionPagingActivity.this).saveData("mock_exams_and_study_mode_msg", true);
    }

    private boolean shouldShowMockExamDialog() {
        SharedPreferencesHelper helper = new SharedPreferencesHelper(ChestQuestionPagingActivity.this);
        boolean wasDialogDisplayed = helper.getBooleanData("mock_exams_and_study_mode_msg");
        // True exactly when the attempt holds one answer, so the explanation comes right after the
        // first question is answered.
        boolean onlyOnePageViewed = mExamAttempt != null && mExamAttempt.get("answers") != null &&
                ((ArrayList<HashMap<String, Object>>) mExamAttempt.get("answers")).size() == 1;
        return !wasDialogDisplayed && onlyOnePageViewed;
    }

    /**
     * Bound to one page view at a time by doStuffWhenPageSelected. In review mode, taps do
     * nothing; in a mock exam they save timing, the answer and the attempt; in study mode they
     * update the footer toggle.
     */
    class AnswerVariantListener implements View.OnClickListener {
        ChestQuestionPagingViewPagerItemView itemView;

        @Override
        public void onClick(View v) {
            if (! mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
                if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                    // Reloads the attempt, folds the elapsed time into totalDuration, and restarts
                    // the clock, the same bookkeeping done in onBackPressed.
                    mExamAttempt = ChestMockExamAttemptEndpoint.getInstance(ChestQuestionPagingActivity.this).existingExamAttemptWithID(mExamAttempt.get("_id").toString());
                    BigInteger previousTotalDuration = new BigInteger(mExamAttempt.get("totalDuration") != null ? mExamAttempt.get("totalDuration").toString() : "0");
                    long currentTotalDuration = System.currentTimeMillis() - ChestQuestionPagingActivity.this.attemptStartTime;
                    mExamAttempt.put("totalDuration", previousTotalDuration.longValue() + (currentTotalDuration * 1000000L));
                    ChestQuestionPagingActivity.this.attemptStartTime = System.currentTimeMillis();
                    if (mExamAttempt != null && mExamAttempt.get("answers") != null && mExamAttempt.get("answers") instanceof List) {
                        String questionId = itemView.getQuestionId();
                        mAnswers = (List<HashMap<String, Object>>) mExamAttempt.get("answers");
                        for (HashMap<String, Object> answer : mAnswers) {
                            if (questionId.equals(answer.get("questionID"))) {
                                // The question's duration is replaced, not added to, with the
                                // nanoseconds since the last clock restart, then written through
                                // the exam answer endpoint.
                                answer.put("duration", currentTotalDuration * 1000000L);
                                ChestUserExamAnswerEndpoint.getInstance(ChestQuestionPagingActivity.this).updateAnswer(answer);
                                break;
                            }
                        }
                    }
                    // Now we know that the user has select at least one answer for every question, we can activate the submit button
                    if (mAnswers.size() == mQuestionItems.size()) {
                        allAnswered = true;
                        if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                            mMockProgressFooterView.setToggleButtonEnabled(allAnswered);
                            mMockProgressFooterView.setVisible(allAnswered);
                        }
                    }
                    ChestMockExamAttemptEndpoint.getInstance(ChestQuestionPagingActivity.this).saveMockExamAttempt(mExamAttempt);
                    Map<String, Object> selectedAnswer = itemView.getSelectedAnswer();
                    // The mock answer is also stored as a regular user attempt, with a missing
                    // isCorrect recorded as "0".
                    AGAUserAttempt attempt = new AGAUserAttempt(itemView.getQuestionId(), selectedAnswer.get("_id").toString(),
                            (selectedAnswer.get("isCorrect") != null ? selectedAnswer.get("isCorrect").toString() : "0"), "");
                    ChestUserAttemptsEndpoint.getInstance(ChestQuestionPagingActivity.this).saveAttempts(attempt);
                    mMockProgressFooterView.setItem(((AGAPagingDetailScreen) mScreenModel).footer, mMenuItem, mExamAttempt);
                }
                if (mMenuItem.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                    SharedPreferencesHelper helper = new SharedPreferencesHelper(ChestQuestionPagingActivity.this);
                    boolean wasDialogDisplayed = helper.getBooleanData("mock_exam_study_mode_msg");
                    mMockProgressFooterView.setToggleButtonEnabled(allAnswered);
                    // Two preference keys gate this dialog: this listener's own flag and the one
                    // checked inside shouldShowMockExamDialog; both must still be unset.
                    if (!wasDialogDisplayed && shouldShowMockExamDialog()) {
                        showMockExamStudyModeDialog();
                        helper.saveData("mock_exam_study_mode_msg", true);
                    }
                } else {
                    mQuestionFooterView.setToggleButtonEnabled(itemView.getSelectedAnswer() != null);
                    // The footer button is updated with the selected answer's _id, or with null
                    // when the page has no selection.
                    mQuestionFooterView.updateButton(itemView.getSelectedAnswer() != null ? itemView.getSelectedAnswer().get("_id").toString() : null);
                }
            }
        }
    }

    @Override
    public void analyticSendViewed(AMScreen amScreen, int position) {
        // Forwards the viewed-screen analytics config and page position to the shared analytics
        // helper.
        ChestAnalyticsHelper.sendViewed(amScreen.getScreenContent().analytics, position);
    }
}  // class ChestQuestionPagingActivity extends AMModelBaseActivity
