/*
 * Exercises the question pager end to end: a chapter is opened from the main screen's menu,
 * questions are answered, labelled and favourited, and then the stored attempts, the events the
 * server received and the reopened list are checked. Package-visible static helpers are chained in
 * order. openChapter reaches the question list, openFirstQuestion opens the pager from its first
 * question row, page finds a pager page by tag, pageLoaded stands in for the WebView finishing its
 * render, and answer picks a variant and reveals the answer panel. Every test starts the server
 * and boots the device first. Count checks are written so they still hold when attempts from
 * another test remain in the app's static state.
 */
package com.evnotra.aao.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import com.evnotra.aao.ui.view.ChestQuestionPagingViewPagerItemView;
import android.widget.ListView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.aao.ui.activity.ChestQuestionPagingActivity;
import com.evnotra.aao.ui.adapter.ChestQuestionNativeListAdapter;

import org.junit.Before;
import org.junit.Test;
import android.widget.TextView;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.ui.view.AGAQuestionShortAnswerVariantView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnsweringTest {

    /** Main screen -> AcademyQ tab -> the chapter's row: returns the question list screen. */
    static ChestQuestionListActivity openChapter(Activity main, String title) {
        // The menu is only tapped once a current user exists.
        AppRunner.waitFor(() -> com.melronex.bend.BendUser.getCurrentUser() != null);
        // The menu entry is matched by its exact title.
        return AppRunner.open(AppRunner.tapMenu(AppRunner.academyq(main), m -> title.equals(m.title)));
    }

    static ChestQuestionPagingViewPagerItemView page(ChestQuestionPagingActivity pager, int position) {
        ViewPager vp = pager.findViewById(R.id.activity_question_paging_viewpager);
        // Pager pages carry a tag of a fixed prefix plus their position; for a page not yet
        // created this returns null, so callers set the current item and idle first.
        return (ChestQuestionPagingViewPagerItemView) vp.findViewWithTag("shitty_hack_" + position);
    }

    /** What a real WebView does once the question HTML has rendered. */
    static void pageLoaded(ChestQuestionPagingViewPagerItemView page) {
        WebView question = page.findViewById(R.id.view_question_paging_viewpager_item_question_webview);
        // (Robolectric 4.18's performSuccessfulPageLoadClientCallbacks only acts on later loads.)
        shadowOf(question).getWebViewClient().onPageFinished(question, shadowOf(question).getLastLoadedUrl());
        AppRunner.idle();
    }

    /**
     * Ids of the chapter's first two questions; the third question's id is written inline where it
     * is used.
     */
    static final String Q401 = "5a1f3c9e8b7d4e2f00000401", Q402 = "5a1f3c9e8b7d4e2f00000402";

    @Before
    public void setUp() {
        AppRunner.startServer();
        AppRunner.bootDevice();
    }

    /** The chapter's question list -> its first question: the pager. */
    static ChestQuestionPagingActivity openFirstQuestion(ChestQuestionListActivity list) {
        ListView lv = list.findViewById(R.id.activity_native_listview);
        // Waits until the list adapter holds rows, since the list fills after the screen opens.
        AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Header and notice rows are skipped: only the first row of the question type is
            // clicked.
            if (lv.getAdapter().getItem(i) instanceof ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) {
                lv.getAdapter().getView(i, null, lv).performClick();
                // The row click starts the pager; this opens the Intent it started.
                return AppRunner.open(AppRunner.nextStarted());
            }
        }
        throw new AssertionError("no question row");
    }

    /** Taps the answer with the letter, then the footer's toggle that shows the answer panel. */
    static void answer(ChestQuestionPagingActivity pager, ChestQuestionPagingViewPagerItemView page, String letter) {
        LinearLayout variants = page.findViewById(R.id.view_question_paging_viewpager_item_answer_variants);
        for (int i = 0; i < variants.getChildCount(); i++) {
            AGAQuestionShortAnswerVariantView v = (AGAQuestionShortAnswerVariantView) variants.getChildAt(i);
            // Variants are matched by their letter field; every variant carrying that letter gets
            // clicked.
            if (letter.equals(v.getVariant().get("letter"))) v.performClick();
        }
        AppRunner.idle();
        View toggle = pager.findViewById(R.id.view_question_paging_footer_button);
        // The toggle is expected to be enabled once a variant is chosen, so a letter that matched
        // nothing fails here.
        assertTrue(toggle.isEnabled());
        toggle.performClick();
        // Waits for the answer panel to be visible, so later checks do not see it mid-transition.
        AppRunner.waitClock(() -> page.findViewById(R.id.view_question_paging_viewpager_item_answer_root_layout).getVisibility() == View.VISIBLE);
    }

    /** The footer button's title starts inside the button: its first letter is not scrolled out of sight. */
    static void footerTitleUnclipped(ChestQuestionPagingActivity pager) {
        TextView title = pager.findViewById(R.id.view_question_paging_footer_button).findViewById(R.id.view_actionbar_item_title_textview);
        // Allows one pixel of slack: with the line starting at 0, a scroll of 1 passes (0 + 1 >=
        // 1) but a scroll of 2 fails.
        assertTrue(title.getText() + " from " + title.getScrollX(), title.getLayout().getLineLeft(0) + 1 >= title.getScrollX());
    }

    static String answerTitle(ChestQuestionPagingViewPagerItemView page) {
        return ((TextView) page.findViewById(R.id.view_question_paging_viewpager_item_answer_title)).getText().toString();
    }

    @Test
    public void answerTwoQuestionsLabelAndFavouriteOne() throws Exception {
        Activity main = MockExamTest.signedInMain();
        ChestQuestionPagingActivity pager = openFirstQuestion(openChapter(main, "Glaucoma"));
        ChestQuestionPagingViewPagerItemView page = page(pager, 0);
        pageLoaded(page);
        assertEquals(Q401, page.getQuestionId());
        WebView question = page.findViewById(R.id.view_question_paging_viewpager_item_question_webview);
        String questionHtml = shadowOf(question).getLastLoadDataWithBaseURL().data;
        assertTrue(questionHtml, questionHtml.startsWith("<!DOCTYPE html>") && questionHtml.contains("Ocular Hypertension Treatment Study, which of the following"));
        // Peers' answers: tallies [112, 486, 57, 41] of 696.
        String stats = MockExamTest.texts(page.findViewById(R.id.view_question_view_pager_item_answer_stats));
        // The expected shares drop the fraction rather than round it: 486 of 696 is 69.8%, shown
        // as 69%, and 41 of 696 is 5.9%, shown as 5%.
        assertEquals("16%|A|69%|B|8%|C|5%|D|", stats);
        // Waits for the question's fade-in to reach full opacity before taking the screenshot.
        AppRunner.waitClock(() -> page.findViewById(R.id.view_question_paging_viewpager_item_question_root_scrollview).getAlpha() == 1f);
        AppRunner.shot(pager, "answering_question");
        // Peers' answers (with the right one circled) only show once the question is answered.
        assertFalse(page.findViewById(R.id.view_question_view_pager_item_answer_stats).isShown());
        footerTitleUnclipped(pager);

        answer(pager, page, "B");
        AppRunner.shot(pager, "answering_right");
        // Answering makes the peers' tallies visible.
        assertTrue(page.findViewById(R.id.view_question_view_pager_item_answer_stats).isShown());
        footerTitleUnclipped(pager);
        LinearLayout labels = page.findViewById(R.id.view_question_paging_answer_assessment_root);
        for (String label : new String[] {"Don't Know", "Somewhat Know", "Know"}) {
            TextView shown = (TextView) HomeScreensTest.find(labels, label);
            // Each assessment label must fit its text, as HomeScreensTest checks it, and end
            // within its parent's height.
            assertTrue(label, HomeScreensTest.fits(shown) && shown.getBottom() <= ((View) shown.getParent()).getHeight());
        }
        assertEquals("You answered B: Correct", answerTitle(page));
        assertEquals("B. Thin central corneal thickness", ((TextView) page.findViewById(R.id.view_question_paging_viewpager_item_answer_correct_layout_title)).getText().toString());
        String rationale = shadowOf((WebView) page.findViewById(R.id.view_question_paging_viewpager_item_answer_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(rationale, rationale.startsWith("<!DOCTYPE html>") && rationale.contains("<b>Thin central corneal thickness</b> was one of the strongest"));
        String references = MockExamTest.texts(page.findViewById(R.id.view_question_paging_viewpager_item_answer_references));
        assertTrue(references, references.contains("Gordon MO, Beiser JA") && references.contains("|Basic and Clinical Science Course, Section 10: Glaucoma."));

        // Label it "know" and favourite it.
        labels.getChildAt(2).performClick();
        pager.findViewById(R.id.view_question_paging_footer_fav).performClick();
        AppRunner.idle();

        // Swipe to the second question and answer it wrongly.
        ((ViewPager) pager.findViewById(R.id.activity_question_paging_viewpager)).setCurrentItem(1);
        AppRunner.idle();
        ChestQuestionPagingViewPagerItemView second = page(pager, 1);
        pageLoaded(second);
        assertEquals(Q402, second.getQuestionId());
        answer(pager, second, "A");
        AppRunner.shot(pager, "answering_wrong");
        assertEquals("You answered A: Incorrect", answerTitle(second));
        assertEquals("B. Dense, homogeneous pigmentation of the trabecular meshwork for 360°", ((TextView) second.findViewById(R.id.view_question_paging_viewpager_item_answer_correct_layout_title)).getText().toString());

        // Stored answers and the events the server got.
        Map<String, HashMap<String, Object>> attempts = ChestUserAttemptsEndpoint.getInstance(pager).existingUserAttemptsWithIDs(Arrays.asList(Q401, Q402));
        assertEquals("1", attempts.get(Q401).get("answerResult"));
        assertEquals("know", attempts.get(Q401).get("assessment"));
        assertEquals("0", attempts.get(Q402).get("answerResult"));
        // Waits for the server to log at least three attempt events and exactly one favourite,
        // then checks that the favourite names the first question.
        AppRunner.waitClock(() -> MockExamTest.events("QA.Attempt").size() >= 3 && MockExamTest.events("QA.Favorite").size() == 1);
        assertEquals(Q401, ((Map<?, ?>) MockExamTest.events("QA.Favorite").get(0).get("params")).get("questionID"));

        // Reopened from the tab, the chapter counts the answers and the question keeps label and favourite.
        pager.finish();
        ChestQuestionListActivity list = openChapter(main, "Glaucoma");
        AppRunner.waitFor(() -> MockExamTest.texts(list.getWindow().getDecorView()).contains("activated questions"));
        AppRunner.shot(list, "answering_list_after");
        // The list's footer counts the right, wrong and not yet answered ones of the free questions
        // (1, 1 and 1 of the shipped 3 on a fresh install; the app's static state may carry a 403
        // answer of another test in this JVM, and a sync may bring a newer free question).
        Map<String, HashMap<String, Object>> all = ChestUserAttemptsEndpoint.getInstance(pager).existingUserAttemptsWithIDs(Arrays.asList(Q401, Q402, "5a1f3c9e8b7d4e2f00000403"));
        // Any stored attempt whose result is not "1", including one with no result, counts as
        // wrong.
        int rightCount = 0, wrongCount = 0;
        for (HashMap<String, Object> a : all.values()) {
            if ("1".equals(a.get("answerResult"))) rightCount++; else wrongCount++;
        }
        String listText = MockExamTest.texts(list.getWindow().getDecorView());
        java.util.regex.Matcher free = java.util.regex.Pattern.compile("Showing (\\d+) activated questions").matcher(listText);
        assertTrue(listText, free.find());
        // Example: 3 activated, 1 right and 1 wrong leave 1, so the footer must read "|Glaucoma —
        // Management|1|1|1|"; when nothing remains, the last segment is left out.
        int rest = Integer.parseInt(free.group(1)) - rightCount - wrongCount;
        assertTrue(listText, listText.contains("|Glaucoma — Management|" + rightCount + "|" + wrongCount + "|" + (rest > 0 ? rest + "|" : "")));
        // The notice sits on its view's fixed red card, in a colour that reads there.
        ListView lv = list.findViewById(R.id.activity_native_listview);
        // Row 0 of the list is the notice.
        TextView notice = lv.getAdapter().getView(0, null, lv).findViewById(R.id.view_feed_title_textview);
        assertTrue(notice.getText().toString().startsWith("Showing"));
        // 4.5:1 is the WCAG AA minimum contrast for normal-size text, checked against the colour
        // that HomeScreensTest finds behind the notice.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(notice.getCurrentTextColor(), HomeScreensTest.behind(notice)) >= 4.5);
        ChestQuestionPagingActivity again = openFirstQuestion(list);
        ChestQuestionPagingViewPagerItemView reopened = page(again, 0);
        // Adapter item 2 is expected to be the first question row; its model must carry the
        // favourite flag, and the store must agree.
        ChestQuestion first = ((ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) lv.getAdapter().getItem(2)).question;
        assertEquals(Q401, first.id);
        assertEquals("true", String.valueOf(first.userFields.get("isFavorite")));
        assertTrue(ChestUserAttemptsEndpoint.getInstance(again).isFavoriteExistsWithID(Q401));
        LinearLayout labelsAgain = reopened.findViewById(R.id.view_question_paging_answer_assessment_root);
        // The reopened page restores the "Know" label as selected and leaves the first label
        // unselected.
        assertTrue(labelsAgain.getChildAt(2).isSelected());
        assertFalse(labelsAgain.getChildAt(0).isSelected());
    }

    @Test
    public void notesImagesAndChapterInfoOpenForTheQuestion() throws Exception {
        // The main screen is launched directly here, not through MockExamTest.signedInMain.
        Activity main = AppRunner.launch(null);
        AppRunner.waitFor(() -> com.melronex.bend.BendUser.getCurrentUser() != null);
        ChestQuestionPagingActivity pager = openFirstQuestion(openChapter(main, "Glaucoma"));
        ViewPager vp = pager.findViewById(R.id.activity_question_paging_viewpager);
        // The third page holds the question with the figure.
        vp.setCurrentItem(2);
        AppRunner.idle();
        ChestQuestionPagingViewPagerItemView page = page(pager, 2);
        pageLoaded(page);
        assertEquals("5a1f3c9e8b7d4e2f00000403", page.getQuestionId());

        // Notes: the notes screen opens for this question.
        pager.findViewById(R.id.view_question_paging_footer_notes).performClick();
        // Notes open for a result; the class is compared by its short name after the package is
        // stripped.
        android.content.Intent notes = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals("AMNotesActivity", notes.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The note list's screen parameters, registered with the screen factory, carry the
        // question id and the chapter's collection id.
        Map<?, ?> notesParams = (Map<?, ?>) com.evnotra.ammoshell.ui.AMScreenFactory.getInstance().getParameters("qa-note-list")
                .get(com.evnotra.ammoshell.ui.AMScreenFactory.PARAMETER_CUSTOM_PARAMS);
        assertEquals("5a1f3c9e8b7d4e2f00000403", notesParams.get("questionID"));
        assertEquals("5a1f3c9e8b7d4e2f00000201", notesParams.get("collectionID"));

        // The figure in the question opens full screen, on that image.
        WebView question = page.findViewById(R.id.view_question_paging_viewpager_item_question_webview);
        String html = shadowOf(question).getLastLoadDataWithBaseURL().data;
        // The figure is embedded as a data URI inside a link that uses the app's screen scheme.
        assertTrue(html, html.contains("<a class=\"image\" href=\"screen://fullscreen-image-viewer?url=documents:///app_data/media/optic_disc_inferior_notch.png\"><img src=\"data:image/"));
        // Calls the client's URL hook directly, as a tap on that link would, which starts the
        // figure viewer.
        shadowOf(question).getWebViewClient().shouldOverrideUrlLoading(question, "screen://fullscreen-image-viewer?url=documents:///app_data/media/optic_disc_inferior_notch.png");
        Activity figures = AppRunner.open(AppRunner.nextStarted());
        assertEquals("AMFiguresActivity", figures.getClass().getSimpleName());
        AppRunner.shot(figures, "answering_figure");

        // Chapter info from the nav bar, for the question's chapter.
        shadowOf(pager).clickMenuItem(0);
        Activity info = AppRunner.open(AppRunner.nextStarted());
        assertEquals("ChestChapterInfoActivity", info.getClass().getSimpleName());
        AppRunner.shot(info, "answering_chapter_info");
        String infoText = MockExamTest.texts(info.getWindow().getDecorView());
        assertTrue(infoText, infoText.contains("Overview") && infoText.contains("Faculty"));
    }

    @Test
    public void reachingTheCmeThresholdOffersTheClaim() throws Exception {
        Activity main = MockExamTest.signedInMain();
        ChestQuestionPagingActivity pager = openFirstQuestion(openChapter(main, "Glaucoma"));
        // Glaucoma: 3 questions attempted with 70% right make it claimable.
        Thread.sleep(500);
        ViewPager vp = pager.findViewById(R.id.activity_question_paging_viewpager);
        // The right letter for pages 0, 1 and 2 in turn.
        String[] right = {"B", "B", "A"};
        // On a fresh install the dialog comes with the third answer; the app's static state may
        // carry answers of another test in this JVM and bring it sooner.
        androidx.appcompat.app.AlertDialog dialog = null;
        // Stops at the first answer that brings the dialog, or after all three pages.
        for (int q = 0; q < 3 && dialog == null; q++) {
            vp.setCurrentItem(q);
            AppRunner.idle();
            ChestQuestionPagingViewPagerItemView page = page(pager, q);
            pageLoaded(page);
            answer(pager, page, right[q]);
            android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Only a showing dialog whose text contains "You answered" counts; any other dialog is
            // ignored.
            if (shown != null && shown.isShowing() && MockExamTest.texts(shown.getWindow().getDecorView()).contains("You answered")) {
                dialog = (androidx.appcompat.app.AlertDialog) shown;
            }
        }
        assertNotNull(dialog);
        AppRunner.shot(pager, "answering_cme_dialog");
        String text = MockExamTest.texts(dialog.getWindow().getDecorView());
        // Accepts a score of 70 to 99 or 100 percent: 3 of 3 right gives 100%, while 2 of 3 (67%)
        // would not match.
        assertTrue(text, text.matches(".*Claim CME credits\\|.*You answered (100|[7-9][0-9])% of the questions in Glaucoma correctly\\..*"));
        // The dialog's positive button starts the credit form.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals("AGACreditFormActivity", AppRunner.nextStarted().getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }
}
