/*
 * Checks the CME credit flow: which collections the credits screen offers, how the claim form
 * validates, and what a claim sends and shows afterwards. answer() writes attempts straight into
 * the attempts store, the same call the pager uses. openCredits then reaches the credits screen
 * from the drawer and keeps its ActivityController, so a test can pause and resume the screen and
 * wait for its list to change after attempts, products or claims change. openForm opens a row's
 * claim form, and answerAll ticks every yes button. serverCredit finds the server's qaUserCredit
 * document for a collection, which shows whether a claim arrived.
 */
package com.evnotra.aao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.aao.model.AGAUserAttempt;
import com.evnotra.aao.ui.activity.AGACreditFormActivity;
import com.evnotra.aao.ui.activity.ChestCreditsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import bendserver.BendServer;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    /**
     * The chapter's collection id; serverCredit matches it as a prefix of the claim document's
     * _id.
     */
    static final String GLAUCOMA = "5a1f3c9e8b7d4e2f00000201";
    /**
     * The signed-in username, which the form's e-mail field must show.
     */
    static final String USER = "dana.whitfield@example.org";

    /** Yes/no groups of the form, in order, by their yes button. */
    static final int[] YES = {R.id.addressed_yes_btn, R.id.usefulness_yes_btn, R.id.presented_yes_btn, R.id.appropriate_yes_btn,
            R.id.knowledge_yes_btn, R.id.unbiased_yes_btn, R.id.recommended_yes_btn, R.id.identified_yes_btn,
            R.id.examined_yes_btn, R.id.demonstrated_yes_btn, R.id.changes_yes_btn};

    private Activity main;

    @Before
    public void setUp() {
        AppRunner.startServer();
        AppRunner.bootDevice();
        main = AppRunner.launch(null);
        AppRunner.signIn();
        AppRunner.freshEndpoints();
    }

    /** Answers questions as the pager stores an answer (ChestUserAttemptsEndpoint.saveAttempts). */
    static void answer(String... questionAndAnswer) {
        // Arguments come in pairs of question id and answer id; an odd count throws
        // ArrayIndexOutOfBoundsException. The "1" marks each attempt right, the counterpart of the
        // "0" saved in creditNeedsTheChaptersMinimumScore.
        for (int i = 0; i < questionAndAnswer.length; i += 2)
            ChestUserAttemptsEndpoint.getInstance(RuntimeEnvironment.getApplication())
                    .saveAttempts(new AGAUserAttempt(questionAndAnswer[i], questionAndAnswer[i + 1], "1", ""));
    }

    /** academyq tab -> the "Claim CME Credit" menu entry -> the credits screen, loaded. */
    static ActivityController<ChestCreditsActivity> openCredits(Activity main) {
        ListView drawer = main.findViewById(R.id.navigation_list);
        // Drawer position 2 (with id 2) is the entry whose screen lists the "Claim CME Credit"
        // row.
        drawer.performItemClick(null, 2, 2);
        View decor = main.getWindow().getDecorView();
        // NotesTest.row returns the matching views or null, so this waits until the row exists.
        AppRunner.waitClock(() -> NotesTest.row(decor, "Claim CME Credit") != null);
        NotesTest.row(decor, "Claim CME Credit")[0].performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(ChestCreditsActivity.class.getName(), intent.getComponent().getClassName());
        // Built with Robolectric instead of AppRunner.open so the test keeps the controller to
        // pause and resume later.
        ActivityController<ChestCreditsActivity> c = Robolectric.buildActivity(ChestCreditsActivity.class, intent).setup();
        View root = c.get().getWindow().getDecorView();
        // The "Contact us" row marks the list as loaded.
        AppRunner.waitClock(() -> NotesTest.row(root, "Contact us") != null);
        return c;
    }

    static AGACreditFormActivity openForm(ActivityController<ChestCreditsActivity> credits, String title) {
        NotesTest.row(credits.get().getWindow().getDecorView(), title)[0].performClick();
        // Pausing the list here lets a later resume() run the screen's resume path, as returning
        // from the form would.
        credits.pause();
        return AppRunner.open(AppRunner.nextStarted());
    }

    static void answerAll(Activity form) {
        // Clicks all eleven yes buttons, so no yes/no group is left empty.
        for (int id : YES) form.findViewById(id).performClick();
    }

    static Map<String, Object> serverCredit(String collectionId) {
        // Returns the first claim document whose _id starts with the collection id, or null when
        // none does.
        for (Map<String, Object> d : BendServer.documents("qaUserCredit"))
            if (String.valueOf(d.get("_id")).startsWith(collectionId)) return d;
        return null;
    }

    @Test
    public void creditIsClaimedThroughTheFormAndThenShowsClaimedAndReadOnly() throws Exception {
        // All three chapter questions answered right, enough for the chapter's threshold.
        answer("5a1f3c9e8b7d4e2f00000401", "5ae7ce462448d6eb7f80095d",
                "5a1f3c9e8b7d4e2f00000402", "5a1f3c9e8b7d4e2f00005011",
                "5a1f3c9e8b7d4e2f00000403", "5a1f3c9e8b7d4e2f00005020");
        ActivityController<ChestCreditsActivity> credits = openCredits(main);
        View root = credits.get().getWindow().getDecorView();
        AppRunner.shot(credits.get(), "credits-1-available");
        assertNotNull(NotesTest.row(root, "Glaucoma"));
        assertTrue(NotesTest.hasText(root, "AMA PRA Category 1"));

        AGACreditFormActivity form = openForm(credits, "Glaucoma");
        // The form pre-fills name and e-mail from the signed-in user.
        assertEquals("Dana", ((EditText) form.findViewById(R.id.first_name_txv)).getText().toString());
        assertEquals(USER, ((EditText) form.findViewById(R.id.email_txv)).getText().toString());
        ((RatingBar) form.findViewById(R.id.rate_activity)).setProgress(4);
        answerAll(form);
        ((EditText) form.findViewById(R.id.unbiased_comment_txv)).setText("No industry bias seen");
        ((EditText) form.findViewById(R.id.appropriate_comment_txv)).setText("Cases suit the format");
        AppRunner.shot(form, "credits-2-form");
        // A complete form finishes itself on claim.
        form.findViewById(R.id.claim_credits_btn).performClick();
        AppRunner.idle();
        assertTrue(form.isFinishing());

        // The claim reached the server as a QA.Credit.Claim event, with the comments.
        AppRunner.waitClock(() -> serverCredit(GLAUCOMA) != null);
        Map<String, Object> claim = serverCredit(GLAUCOMA);
        assertEquals(Boolean.TRUE, claim.get("isClaimed"));
        assertEquals("No industry bias seen", claim.get("unbiasedComment"));
        assertEquals("Cases suit the format", claim.get("appropriateFormat"));

        // Back on the list it shows as claimed, and opens read-only with its answers.
        credits.resume();
        AppRunner.waitClock(() -> NotesTest.row(root, "claimed") != null);
        AppRunner.shot(credits.get(), "credits-3-claimed");
        AGACreditFormActivity readOnly = openForm(credits, "Glaucoma");
        AppRunner.shot(readOnly, "credits-4-readonly");
        // The claim button is either gone or invisible.
        assertNotEquals(View.VISIBLE, readOnly.findViewById(R.id.claim_credits_btn).getVisibility());
        assertFalse(readOnly.findViewById(R.id.unbiased_comment_txv).isEnabled());
        assertEquals("No industry bias seen", ((EditText) readOnly.findViewById(R.id.unbiased_comment_txv)).getText().toString());
    }

    @Test
    public void formWithARequiredAnswerLeftEmptyIsRefused() throws Exception {
        answer("5a1f3c9e8b7d4e2f00000401", "5ae7ce462448d6eb7f80095d",
                "5a1f3c9e8b7d4e2f00000402", "5a1f3c9e8b7d4e2f00005011",
                "5a1f3c9e8b7d4e2f00000403", "5a1f3c9e8b7d4e2f00005020");
        AGACreditFormActivity form = openForm(openCredits(main), "Glaucoma");
        EditText academyId = form.findViewById(R.id.academy_id_txv);
        answerAll(form);

        // An empty Academy ID is marked on the field (Saripaar @NotEmpty).
        academyId.setText("");
        form.findViewById(R.id.claim_credits_btn).performClick();
        AppRunner.idle();
        assertNotNull(academyId.getError());
        // A refused form stays open.
        assertFalse(form.isFinishing());

        // A yes/no question left unanswered is named in a message.
        academyId.setText("AAO-778812");
        // A new form is built from the same Intent, so no yes/no group starts answered; ten of the
        // eleven are clicked, leaving the last group, which asks about changes in practice.
        ActivityController<AGACreditFormActivity> fresh = Robolectric.buildActivity(AGACreditFormActivity.class, form.getIntent()).setup();
        AGACreditFormActivity second = fresh.get();
        for (int i = 0; i < YES.length - 1; i++) second.findViewById(YES[i]).performClick();
        second.findViewById(R.id.claim_credits_btn).performClick();
        AppRunner.idle();
        // The toast names the unanswered question by its text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("any changes in your practice"));
        assertFalse(second.isFinishing());

        AppRunner.idle();
        // Neither refused attempt produced a claim on the server.
        assertNull(serverCredit(GLAUCOMA));
    }

    @Test
    public void collectionNeedingAProductTheUserLacksIsNotEligible() throws Exception {
        // Retina and Vitreous names product AAO-QBANK-2024 for its credits; its questions are answered well.
        answer("5a1f3c9e8b7d4e2f00000405", "5a1f3c9e8b7d4e2f00005041",
                "5a1f3c9e8b7d4e2f00000406", "5a1f3c9e8b7d4e2f00005050",
                "5a1f3c9e8b7d4e2f00000407", "5a1f3c9e8b7d4e2f00005061",
                "5a1f3c9e8b7d4e2f00000408", "5a1f3c9e8b7d4e2f00005071");
        ActivityController<ChestCreditsActivity> credits = openCredits(main);
        View root = credits.get().getWindow().getDecorView();
        // Without the product, the well-answered chapter is not offered.
        assertNull(NotesTest.row(root, "Retina"));

        // Once the user has bought the product, the same answers make it claimable.
        assertTrue(BendServer.grantProductCodes(USER, "AAO-QBANK-2024"));
        // Signs in again before the reload, after the server has granted the product.
        AppRunner.signIn();
        // Pause then resume makes the list check eligibility again.
        credits.pause().resume();
        AppRunner.waitClock(() -> NotesTest.row(root, "Retina") != null);
        AppRunner.shot(credits.get(), "credits-5-product-bought");
    }

    @Test
    public void creditNeedsTheChaptersMinimumScore() throws Exception {
        // Glaucoma needs 3 answers and 70% correct: 2 of 3 right is 67%.
        answer("5a1f3c9e8b7d4e2f00000402", "5a1f3c9e8b7d4e2f00005011",
                "5a1f3c9e8b7d4e2f00000403", "5a1f3c9e8b7d4e2f00005020");
        // The third argument "0" stores the first question as answered wrong.
        ChestUserAttemptsEndpoint.getInstance(RuntimeEnvironment.getApplication())
                .saveAttempts(new AGAUserAttempt("5a1f3c9e8b7d4e2f00000401", "5a311d9d25df596047afb3eb", "0", ""));
        ActivityController<ChestCreditsActivity> credits = openCredits(main);
        View root = credits.get().getWindow().getDecorView();
        assertNull(NotesTest.row(root, "Glaucoma"));

        // Answering the missed question right again makes it claimable.
        answer("5a1f3c9e8b7d4e2f00000401", "5ae7ce462448d6eb7f80095d");
        credits.pause().resume();
        AppRunner.waitClock(() -> NotesTest.row(root, "Glaucoma") != null);
    }

    @Test
    public void creditsOpenTheCustomPageOrTheClaimUrlByClaimProcess() throws Exception {
        // Neuro-Ophthalmology is claimed on its custom page; Retina and Vitreous (a bought product) at a claim URL.
        assertTrue(BendServer.grantProductCodes(USER, "AAO-QBANK-2024"));
        AppRunner.signIn();
        answer("5a1f3c9e8b7d4e2f00000409", "5a1f3c9e8b7d4e2f00005080",
                "5a1f3c9e8b7d4e2f00000405", "5a1f3c9e8b7d4e2f00005041",
                "5a1f3c9e8b7d4e2f00000406", "5a1f3c9e8b7d4e2f00005050",
                "5a1f3c9e8b7d4e2f00000407", "5a1f3c9e8b7d4e2f00005061",
                "5a1f3c9e8b7d4e2f00000408", "5a1f3c9e8b7d4e2f00005071");
        ActivityController<ChestCreditsActivity> credits = openCredits(main);
        View root = credits.get().getWindow().getDecorView();
        // Waits until both rows are present, since eligibility is computed after the screen opens.
        AppRunner.waitClock(() -> NotesTest.row(root, "Neuro-Ophthalmology") != null && NotesTest.row(root, "Retina and Vitreous") != null);
        AppRunner.shot(credits.get(), "credits-6-other-claims");

        NotesTest.row(root, "Neuro-Ophthalmology")[0].performClick();
        Activity page = AppRunner.open(AppRunner.nextStarted());
        assertEquals("AMCustomPageActivity", page.getClass().getSimpleName());
        android.webkit.WebView view = AppRunner.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        AppRunner.waitClock(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        // The custom page's WebView is loaded with the chapter's HTML.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<h1>Neuro-Ophthalmology</h1>"));

        NotesTest.row(root, "Retina and Vitreous")[0].performClick();
        Intent web = AppRunner.nextStarted();
        assertEquals("AMWebViewActivity", web.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        Map<?, ?> params = com.evnotra.ammoshell.ui.AMScreenFactory.getInstance().getParameters("webview-fit");
        // The claim URL reaches the web view through the factory's parameters for its screen.
        assertTrue(String.valueOf(params), String.valueOf(params).contains("https://www.aao.org/cme-central"));
    }
}
