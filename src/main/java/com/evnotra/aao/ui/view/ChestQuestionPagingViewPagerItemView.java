/*
 * A pager page that shows one question and, on demand, its answer panel. setItem reads the
 * question row and its answer variant rows synchronously from a local endpoint, then applyItem
 * fills the question and rationale WebViews, the correct-answer title and the reference rows, and
 * builds one variant view, plus an optional stat bar, for each variant. Clicking a variant selects
 * it, stores it in mSelectedAnswer, records an exam attempt in normal mock-exam mode and forwards
 * the click to the listener from setAnswerVariantListener. selectAnswer cross-fades between the
 * question and answer panels, while setAnswered switches instantly to a given state. Both read the
 * answer style that setItem sets, so setItem has to run first.
 */
package com.evnotra.aao.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestSingleQuestionEndpoint;
import com.evnotra.aao.data.sync.provider.ChestTallyEndpoint;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.model.AGADetailContent;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.AGAPagingDetailScreen;
import com.evnotra.aao.model.AGAUserAttempt;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.ammoshell.anim.EndAnimationListener;
import com.evnotra.ammoshell.model.AMAnswerTally;
import com.evnotra.ammoshell.model.AMContent;
import com.evnotra.ammoshell.model.AMItemStyle;
import com.evnotra.ammoshell.model.AMListSection;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChestQuestionPagingViewPagerItemView extends FrameLayout {
    private WebView mQuestionWebView;
    private WebView mAnswerWebView;
    private View mQuestionRootView;
    private View mAnswerRootView;
    private LinearLayout mAnswerStatsContainer;
    private LinearLayout mVariantsLayout;
    private AGAQuestionPagingAnswerAssessmentView mAssessmentView;
    private ImageView mAnswerLogoImageView;
    private TextView mAnswerCorrectTitleTextView;
    private TextView mAnswerTitleTextView;
    private View mAnswerAttemptRootView;
    private View.OnClickListener mAnswerVariantListener;
    /**
     * Variant views in the same order as mVariants, holding both the compact and the full kind.
     * buildAnswers rebuilds the list. The click handler uses it to clear the selection, and
     * setSelectedAnswer and setAnswered use it to match variant ids.
     */
    private ArrayList<AGAQuestionShortAnswerVariantView> mVariantViews = new ArrayList<>();

    /**
     * The variant map that is currently selected. A click, an "isSelected" flag in the data,
     * setSelectedAnswer or setAnswered sets it, and it stays null until one of them does.
     */
    private Map<String, Object> mSelectedAnswer;
    private ChestQuestion mQuestion;
    private AGAMainMenu mMenu;
    /**
     * Every row after the first one the endpoint returns. It is a subList view, so it is backed by
     * that returned list.
     */
    private List<HashMap<String, Object>> mVariants;
    private Map<String, Object> mQuestionDetails;
    private String mQuestionId;
    /**
     * Cached total from mTallies. Stat bars are built only when this is above zero.
     */
    private int totalTallies;
    private AMItemStyle mAnswerItemStyle;
    private LinearLayout mReferencesContainerView;

    private AMAnswerTally mTallies;
    private AGADetailContent<List<AMListSection>> mDetailedContent;
    private Map<String, Object> mCorrectAnswer;
    /**
     * True while the answer panel is the one shown. selectAnswer flips it and setAnswered sets it
     * outright.
     */
    private boolean mAnswerVisible;
    private HashMap<String, Object> mAttempt;
    private ProgressBar mProgressBar;
    /**
     * The question row's "correctAnswer" value as a string. It is null until a row that has that
     * key is loaded.
     */
    private String correctAnswer;

    public ChestQuestionPagingViewPagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the layout's children directly under this FrameLayout,
        // so findViews can look them up on this view.
        factory.inflate(R.layout.view_question_paging_viewpager_item, this);

        findViews();
        setupViews();
    }

    private void findViews() {
        mQuestionWebView = findViewById(R.id.view_question_paging_viewpager_item_question_webview);
        mAnswerWebView = findViewById(R.id.view_question_paging_viewpager_item_answer_webview);
        mQuestionRootView = findViewById(R.id.view_question_paging_viewpager_item_question_root_scrollview);
        mAnswerRootView = findViewById(R.id.view_question_paging_viewpager_item_answer_root_layout);
        mAnswerStatsContainer = findViewById(R.id.view_question_view_pager_item_answer_stats);
        mVariantsLayout = findViewById(R.id.view_question_paging_viewpager_item_answer_variants);
        mReferencesContainerView = findViewById(R.id.view_question_paging_viewpager_item_answer_references);
        mProgressBar = findViewById(R.id.progress);
        mAssessmentView = findViewById(R.id.view_question_view_pager_item_answer_assessment);
        mAnswerLogoImageView = findViewById(R.id.view_question_paging_viewpager_item_answer_logo);
        mAnswerCorrectTitleTextView = findViewById(R.id.view_question_paging_viewpager_item_answer_correct_layout_title);
        mAnswerTitleTextView = findViewById(R.id.view_question_paging_viewpager_item_answer_title);
        mAnswerAttemptRootView = findViewById(R.id.view_question_paging_viewpager_item_answer_attempt_root_layout);
    }

    public Map<String, Object> getSelectedAnswer() {
        return mSelectedAnswer;
    }

    private void applyItemStyle() {
    }

    private void setupViews() {
    }



    public boolean getAnswerVisible() {
        return mAnswerVisible;
    }

    public void selectAnswer(Map<String, Object> variant, AGAUserAttempt attempt) {
        // Counts as correct only when the value prints as "1". A missing key counts as incorrect,
        // and so does a Boolean true, because it prints as "true".
        boolean isCorrect = variant.get("isCorrect") != null && variant.get("isCorrect").toString().equals("1");

        mAnswerAttemptRootView.setBackgroundResource(isCorrect ? R.color.answer_correct : R.color.answer_incorrect);
        mAnswerTitleTextView.setText(getResources().getString(R.string.attempt_answer, variant.get("letter"), getResources().getString(isCorrect ? R.string.correct : R.string.incorrect)));

        // The badge icon URL comes from the answer item style's userInfo. That style is resolved
        // in setItem, so it must already be set here.
        AMURLUtils.loadImage(getContext(), mAnswerLogoImageView, (String) (isCorrect ? mAnswerItemStyle.userInfo.get("miniBadgeCorrectIcon") : mAnswerItemStyle.userInfo.get("miniBadgeIncorrectIcon")));
        mAttempt = attempt.toDictionary();
        // This toggles rather than sets the flag: a second call shows the question panel again.
        mAnswerVisible = !mAnswerVisible;

        View fadeInView = mAnswerVisible ? mAnswerRootView : mQuestionRootView;
        View fadeOutView = !mAnswerVisible ? mAnswerRootView : mQuestionRootView;

        // The incoming panel starts fully transparent before it is made visible, so the 300 ms
        // fade runs from 0 to 1. The outgoing panel is set to GONE only when its own fade ends, so
        // both panels overlap during the transition.
        fadeInView.setAlpha(0f);
        fadeInView.setVisibility(VISIBLE);
        fadeInView.animate().setDuration(300).alpha(1f).setListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeInView.setVisibility(VISIBLE);
            }
        });

        fadeOutView.animate().setDuration(300).alpha(0f).setListener(new EndAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOutView.setVisibility(GONE);
            }
        });
    }

    /**
     * Loads the question synchronously from the local endpoint. The first returned row is the
     * question itself and any further rows are its answer variants. Nothing is applied when the
     * endpoint returns null or an empty list.
     */
    public void setItem(
            AGAMainMenu menu,
            final ChestQuestion question,
            final String questionId,
            final AMContent<List<AMListSection>> content,
            AMScreen screen) {
        // The id stored and used for tallies, attempts and collections is question.id. The
        // questionId parameter is used only as the query key below.
        mQuestionId = question.id;
        mQuestion = question;
        mMenu = menu;

        // The screen must be an AGAPagingDetailScreen. The answer style is looked up by the
        // item-style key of section index 1, so the content needs at least two sections.
        mDetailedContent = (AGADetailContent) ((AGAPagingDetailScreen) screen).getScreenContent();
        mAnswerItemStyle = mDetailedContent.itemStyle.get(mDetailedContent.sections.get(1).itemStyle);
        mTallies =  ChestTallyEndpoint.getInstance(getContext()).getTallyById(mQuestionId);
        totalTallies = mTallies.total();

        mProgressBar.setVisibility(View.VISIBLE);
        // The question panel stays transparent until the question WebView reports onPageFinished
        // and fades it back in.
        mQuestionRootView.setAlpha(0f);

        // The query always sends questionID and contentType. examID (the menu id) is added only
        // for the normal and review mock-exam content types.
        List<HashMap<String, Object>> questions = ChestSingleQuestionEndpoint.getInstance(getContext()).getObjectsWithParameters(new HashMap<String, String>() {{
            put("questionID", questionId);
            put("contentType", menu.contentType);
            if (menu.contentType.equals(ChestMockExamsActivity.MOCK_EXAM_NORMAL) || menu.contentType.equals(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
                put("examID", menu.id);
            }
        }});

        mProgressBar.setVisibility(View.GONE);

        if (questions != null && !questions.isEmpty()) {
            if (questions.size() > 0) {
                mQuestionDetails = questions.get(0);
                if (questions.size() > 1) {
                    // Rows 1 to n-1 are the variants. For example, 5 rows give the question plus 4
                    // variants.
                    mVariants = questions.subList(+1, questions.size());
                    if (mQuestionDetails.containsKey("correctAnswer")) {
                        correctAnswer = mQuestionDetails.get("correctAnswer").toString();
                    }
                    // If several variants are flagged "1", the last one becomes mCorrectAnswer.
                    for (Map<String, Object> var : mVariants) {
                        if (var.get("isCorrect") != null && var.get("isCorrect").toString().equals("1")) {
                            mCorrectAnswer = var;
                        }
                    }
                } else {
                    // A lone question row yields no variants, so buildAnswers creates no variant
                    // views.
                    mVariants = new ArrayList<>();
                }
            }
            applyItem();
        }
    }

    public void setAnswerVariantListener(View.OnClickListener listener) {
        this.mAnswerVariantListener = listener;
    }


    private CharSequence trimCharSequence(CharSequence s) {
        int start = 0, end = s.length() - 1;
        while (start < s.length() && (Character.isWhitespace(s.charAt(start)) || Character.isSpaceChar(s.charAt(start)))) {
            start++;
        }
        while (end > start && (Character.isWhitespace(s.charAt(end)) || Character.isSpaceChar(s.charAt(end)))) {
            end--;
        }
        // end points at the last kept character, and subSequence's end is exclusive, hence the
        // pre-increment.
        return (end < start) ? "" : s.subSequence(start, ++end);
    }

    private void applyItem() {
        // The stored attempt for this question, if any, is passed to the assessment view together
        // with the rationale style's assessment settings.
        mAttempt = ChestUserAttemptsEndpoint.getInstance(getContext()).existingUserAttemptWithID(mQuestionId);

        mAssessmentView.setItem(mDetailedContent.detailItem.rationaleStyle.assessment, mQuestionId, mQuestion, mAttempt);

        // The answer WebView's client returns true for every navigation, so no link ever loads
        // inside the WebView. Only fullscreen-image-viewer links act, and they open the image
        // screen instead.
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("screen://fullscreen-image-viewer")) {
                    String screenUrl = url.replaceAll("screen://", "");
                    List<HashMap<String, Object>> questionImages = (List<HashMap<String, Object>>) mQuestionDetails.get("questionImages");
                    List<HashMap<String, Object>> explanationImages = (List<HashMap<String, Object>>) mQuestionDetails.get("answerImages");

                    // The link is decoded before parsing so that its "url" query parameter can be
                    // read as the tapped image's source.
                    Uri uri = Uri.parse(Uri.decode(url));

                    String imageUrl = uri.getQueryParameter("url");

                    HashMap<String, Object> args = new HashMap<>();
                    ArrayList<String> list = new ArrayList<>();
                    // The gallery lists every question image, then every explanation image. The
                    // start index is matched only among the explanation images and is offset by
                    // the question-image count. For example, with 2 question images, tapping the
                    // 2nd explanation image starts at 3. Without a match it starts at 0. The loop
                    // expects both "questionImages" and "answerImages" lists in the row.
                    int position = 0, i = 0;
                    for (HashMap<String, Object> image : questionImages) {
                        String imageSrc = image.get("src").toString();
                        list.add(imageSrc);
                        i++;
                    }
                    for (HashMap<String, Object> image : explanationImages) {
                        String imageSrc = image.get("src").toString();
                        list.add(imageSrc);
                        if (TextUtils.equals(imageUrl, imageSrc)) {
                            position = i;
                        }
                        i++;
                    }

                    args.put("urls", list);
                    args.put("start_position", position);

                    AMScreenFactory.getInstance().openScreenUrl(getContext(), screenUrl, args);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

        };

        // Any pending load is stopped first, because this page can be refilled for another
        // question. The rationale HTML loads with no base URL.
        mAnswerWebView.stopLoading();
        mAnswerWebView.loadDataWithBaseURL(null, (String) mQuestionDetails.get("rationale"), "text/html", "UTF-8", null);
        mAnswerWebView.setWebViewClient(client);

        if (mCorrectAnswer != null) {
            // The title shows the letter plus the answer HTML as styled text. For example, letter
            // "B" with answer "<b>Retina</b>" shows "B. Retina".
            mAnswerCorrectTitleTextView.setText(mCorrectAnswer.get("letter") + ". " + Html.fromHtml((String) mCorrectAnswer.get("answer")));
        }

        // Old reference rows are cleared so that a repeated call does not stack them.
        mReferencesContainerView.removeAllViews();
        if (mQuestionDetails.get("references") != null && mQuestionDetails.get("references") instanceof List && ((List) mQuestionDetails.get("references")).size() != 0) {
            List<HashMap<String, Object>> references = (List<HashMap<String, Object>>) mQuestionDetails.get("references");

            for (int i = 0; i < references.size(); i++) {
                View childLayout = View.inflate(getContext(), R.layout.view_question_reference_item, null);
                TextView referenceTitle = childLayout.findViewById(R.id.reference_title);

                HashMap<String, Object> reference = references.get(i);
                // A reference title is converted from HTML and then trimmed. A reference whose
                // title ends up empty adds no row at all.
                CharSequence title = reference.get("title") != null ? trimCharSequence(Html.fromHtml(reference.get("title").toString().trim())) : "";

                if (!TextUtils.isEmpty(title)) {
                    referenceTitle.setText(title);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // The first screen whose src is not a bare link prefix (one ending in "src=",
                    // "/pubmed/" or "dx.doi.org/") makes the row tappable and shows its arrow. The
                    // break keeps only that first link. A row with no usable screen is still
                    // added, but it does nothing when tapped.
                    if (reference.get("screens") != null && reference.get("screens") instanceof ArrayList) {
                        for (Map<String, Object> screen : (ArrayList<Map<String, Object>>) reference.get("screens")) {
                            String src = screen.containsKey("src") ? screen.get("src").toString().trim() : "";
                            if (!src.endsWith("src=") && !src.endsWith("/pubmed/") && !src.endsWith("dx.doi.org/")) {
                                childLayout.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
                                childLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AMScreenFactory.getInstance().openScreenUrl(getContext(), src, null);
                                    }
                                });
                                break;
                            }
                        }
                    }
                    mReferencesContainerView.addView(childLayout, params);
                }
            }
        }

        mQuestionWebView.stopLoading();
        mQuestionWebView.loadDataWithBaseURL(null, (String) mQuestionDetails.get("question"), "text/html", "UTF-8", null);


        // The question WebView's client handles image links the same way, but the gallery holds
        // only the question images. Once the page finishes, it fades the question panel from the
        // alpha 0 set in setItem up to 1 over 300 ms.
        WebViewClient questionClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("screen://fullscreen-image-viewer")) {
                    String screenUrl = url.replaceAll("screen://", "");

                    Uri uri = Uri.parse(Uri.decode(url));

                    String imageUrl = uri.getQueryParameter("url");

                    List<HashMap<String, Object>> questionImages = (List<HashMap<String, Object>>) mQuestionDetails.get("questionImages");
                    ArrayList<String> list = new ArrayList<>();
                    int position = 0;
                    int i = 0;
                    for (HashMap<String, Object> image : questionImages) {
                        String imageSrc = image.get("src").toString();
                        list.add(imageSrc);
                        if (TextUtils.equals(imageUrl, imageSrc)) {
                            position = i;
                        }
                        i++;
                    }

                    HashMap<String, Object> args = new HashMap<>();
                    args.put("urls", list);
                    args.put("start_position", position);

                    AMScreenFactory.getInstance().openScreenUrl(getContext(), screenUrl, args);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mQuestionRootView.animate().setDuration(300).alpha(1f);
            }
        };

        mQuestionWebView.setWebViewClient(questionClient);

        // Old variant views and stat bars are cleared first so that a second setItem does not
        // stack a second set.
        mVariantsLayout.removeAllViews();
        mAnswerStatsContainer.removeAllViews();
        // buildAnswers fills mVariantViews, and setVariantViews then adds them to the cleared
        // layout, so the order matters.
        buildAnswers();
        setVariantViews();
        applyItemStyle();
    }

    /**
     * Each view gets weight 1, so in the horizontal compact layout the variants share the width
     * equally.
     */
    private void setVariantViews() {
        for (AGAQuestionShortAnswerVariantView mVariantView : mVariantViews) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            mVariantsLayout.addView(mVariantView, params);
        }
    }

    private void buildAnswers() {
        // A "content" item has no answers: the variant area is hidden and no views are built.
        if (mQuestion.itemType.equals("content")) {
            mVariantsLayout.setVisibility(GONE);
            return;
        } else {
            mVariantsLayout.setVisibility(VISIBLE);
        }
        // Compact answers use a horizontal row of short variant views. Otherwise the layout is
        // vertical with full AGAQuestionAnswerVariantView items.
        if (mQuestion.compactAnswers) {
            mVariantsLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            mVariantsLayout.setOrientation(LinearLayout.VERTICAL);
        }

        AGAQuestionShortAnswerVariantView variantView;

        mVariantViews.clear();

        // The tally at index i belongs to the variant at position i. The index advances for every
        // variant, review mode included, so the two stay aligned.
        int tallyIndex = 0;

        for (final Map<String, Object> variant : mVariants) {
            if (mQuestion.compactAnswers) {
                variantView = new AGAQuestionShortAnswerVariantView(getContext(), null);
            } else {
                variantView = new AGAQuestionAnswerVariantView(getContext(), null);
            }
            variantView.setModel(variant, mAnswerItemStyle);
            // A variant flagged "isSelected" starts preselected. The flag must hold a Boolean for
            // the cast.
            if (variant.get("isSelected") != null && (boolean) variant.get("isSelected")) {
                variantView.setSelected(true);
                mSelectedAnswer = variant;
            }
            HashMap<String, Object> mQuestionCollection = ChestSingleQuestionEndpoint.getInstance(getContext()).getCollectionForQuestion(mQuestionId);
            // Stats are shown only when the question's collection has "showAnswerStats" printing
            // as "1".
            final boolean showAnswerStats = mQuestionCollection != null && mQuestionCollection.get("showAnswerStats") != null && mQuestionCollection.get("showAnswerStats").toString().equals("1");

            // In review mode (content type containing MOCK_EXAM_REVIEW) variants get no click
            // listener and the stats area is hidden, so the answers are display-only.
            if (!mMenu.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_REVIEW)) {
                final AGAQuestionAnswerStatView statView;

                // Every variant of one question gives the same showAnswerStats and totalTallies,
                // so setting the container's visibility on each pass stays consistent. The bar
                // receives this variant's count and the total, for example 30 of 120.
                if (showAnswerStats && totalTallies > 0) {
                    ((LinearLayout) mAnswerStatsContainer.getParent()).setVisibility(VISIBLE);
                    statView = new AGAQuestionAnswerStatView(getContext());
                    final int answer = mTallies.get(tallyIndex);

                    statView.setItem(variant, answer, totalTallies);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    mAnswerStatsContainer.addView(statView, params);
                } else {
                    ((LinearLayout) mAnswerStatsContainer.getParent()).setVisibility(GONE);
                    statView = null;
                }
                // The order on click is: deselect every variant and stat view, select the clicked
                // one, store its variant, mark this variant's stat bar as correct or not, save the
                // exam answer, then notify the outside listener.
                variantView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (View vv : mVariantViews) {
                            vv.setSelected(false);
                        }
                        for (int i = 0; i < mAnswerStatsContainer.getChildCount(); i++) {
                            View vv = mAnswerStatsContainer.getChildAt(i);
                            vv.setSelected(false);
                        }
                        v.setSelected(true);
                        mSelectedAnswer = variant;

                        boolean isCorrect = mSelectedAnswer.get("isCorrect") == null ? false : mSelectedAnswer.get("isCorrect").toString().equals("1");

                        if (showAnswerStats && totalTallies > 0) {
                            if (statView != null) {
                                statView.setCorrect(isCorrect);
                            }
                        }
                        // In normal mock-exam mode the answer is saved under the exam id (the menu
                        // id), this question's id and the variant's "_id", together with its
                        // correctness.
                        if (mMenu.contentType.contains(ChestMockExamsActivity.MOCK_EXAM_NORMAL)) {
                            ChestUserAttemptsEndpoint.getInstance(getContext()).saveExamAttemptAnswer(mMenu.id, getQuestionId(), mSelectedAnswer.get("_id").toString(), isCorrect);
                        }

                        if (mAnswerVariantListener != null) {
                            mAnswerVariantListener.onClick(v);
                        }
                    }
                });
            } else {
                ((LinearLayout) mAnswerStatsContainer.getParent()).setVisibility(GONE);
            }

            mVariantViews.add(variantView);
            tallyIndex++;
        }
    }

    /**
     * Selects the view whose variant "_id" equals the given answer's "_id" and deselects all the
     * others. Panels and badges are left unchanged.
     */
    public void setSelectedAnswer(Map<String, Object> answer) {
        mSelectedAnswer = answer;
        for (AGAQuestionShortAnswerVariantView variantView : mVariantViews) {
            variantView.setSelected(variantView.getVariant().get("_id").equals(answer.get("_id")));
        }
    }

    /**
     * The given map is matched through its "answerID" against each variant's "_id". The attempt,
     * the badge and the panel visibility change only when a match is found. Without a match, only
     * mSelectedAnswer is updated.
     */
    public void setAnswered(Map<String, Object> variant, HashMap<String, Object> userAttempt, boolean answerVisible) {
        mSelectedAnswer = variant;
        boolean isSelected;
        for (AGAQuestionShortAnswerVariantView variantView : mVariantViews) {
            isSelected = variantView.getVariant().get("_id").equals(variant.get("answerID"));
            variantView.setSelected(isSelected);

            if (isSelected) {
                boolean isCorrect = variantView.getVariant().get("isCorrect") != null && variantView.getVariant().get("isCorrect").toString().equals("1");

                mAnswerAttemptRootView.setBackgroundResource(isCorrect ? R.color.answer_correct : R.color.answer_incorrect);
                mAnswerTitleTextView.setText(getResources().getString(R.string.attempt_answer, variantView.getVariant().get("letter"), getResources().getString(isCorrect ? R.string.correct : R.string.incorrect)));

                AMURLUtils.loadImage(getContext(), mAnswerLogoImageView, (String) (isCorrect ? mAnswerItemStyle.userInfo.get("miniBadgeCorrectIcon") : mAnswerItemStyle.userInfo.get("miniBadgeIncorrectIcon")));
                mAttempt = userAttempt;
                mAnswerVisible = answerVisible;
                View fadeInView = mAnswerVisible ? mAnswerRootView : mQuestionRootView;
                View fadeOutView = !mAnswerVisible ? mAnswerRootView : mQuestionRootView;

                // The switch happens at once, with no animation. Setting alpha to 1 also undoes
                // the alpha 0 that setItem leaves on the question panel.
                fadeInView.setVisibility(VISIBLE);
                fadeInView.setAlpha(1f);
                fadeOutView.setVisibility(GONE);
            }
        }
    }

    public String getQuestionId() {
        return mQuestionId;
    }

    /**
     * Returns the question row's "correctAnswer" string, or null when no loaded row had that key.
     */
    public String getCorrectAnswer() {
        return correctAnswer;
    }
}
