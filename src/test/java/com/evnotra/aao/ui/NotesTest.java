package com.evnotra.aao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.aao.AAOLoginManager;
import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.notes.AMNotesActivity;
import com.squareup.okhttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evnotra.aao.data.sync.provider.ChestMenuEndpoint;
import com.evnotra.aao.data.sync.provider.ChestQuestionListEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.ammoshell.ui.AMScreenFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bendserver.BendServer;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    static final String GLAUCOMA = "5a1f3c9e8b7d4e2f00000201";
    static final String Q1 = "5a1f3c9e8b7d4e2f00000401";

    private Activity main;

    @Before
    public void setUp() {
        AppRunner.startServer();
        main = AppRunner.launch(null);
        signIn();
    }

    /** Signs in as the seeded user through the app's login manager. */
    static void signIn() {
        final boolean[] done = new boolean[1];
        new AAOLoginManager(RuntimeEnvironment.getApplication()).login("dana.whitfield@example.org", "Tympanum-42",
                new AAOLoginManager.LoginListener() {
                    public void onLoginSuccess() { done[0] = true; }
                    public void onLoginFailed() { throw new AssertionError("login failed"); }
                    public void onLoginError(Response r, Throwable t) { throw new AssertionError("login error", t); }
                });
        waitFor(() -> done[0]);
    }

    /** Like AppRunner.waitFor, but lets the main looper's clock run too, so delayed posts fire. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        AppRunner.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The first list row (of any ListView under root) whose text contains the given text. */
    static View[] row(View root, String text) {
        for (ListView list : lists(root)) {
            Adapter a = list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = a.getView(i, null, list);
                if (v != null && hasText(v, text))
                    return new View[]{v, list};
            }
        }
        return null;
    }

    static List<ListView> lists(View v) {
        List<ListView> out = new ArrayList<>();
        if (v instanceof ListView && v.isShown()) out.add((ListView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Opens the pager on one of Glaucoma's questions as the chapter's question list does: the
     * chapter's questions from ChestQuestionListEndpoint and its academyq menu entry.
     */
    @SuppressWarnings("unchecked")
    static Activity openPager(Activity from, String questionId) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ChestQuestionListEndpoint ep = ChestQuestionListEndpoint.getInstance(app);
        ep.setProductId(ChestMenuEndpoint.getInstance(app).getProductId());
        HashMap<String, String> params = new HashMap<>();
        params.put("collectionID", GLAUCOMA);
        ep.setParameters(params);
        List<ChestQuestion> questions = (List<ChestQuestion>) ep.setAllQuestions(false).fetchObjects().get("questions");
        int position = -1;
        for (int i = 0; i < questions.size(); i++)
            if (questionId.equals(questions.get(i).id)) position = i;
        AGAMainMenu chapter = null;
        for (AGAMainMenu m : ChestMenuEndpoint.getInstance(app).chapterTypeContents())
            if (GLAUCOMA.equals(m.id)) chapter = m;
        final AGAMainMenu menu = chapter;
        final int pos = position;
        final List<ChestQuestion> qs = questions;
        AMScreenFactory.getInstance().openScreenUrl(from, "qa-paging-list?_id=" + questionId + "&contentType=question&collectionID=" + GLAUCOMA,
                new HashMap<String, Object>() {{
                    put("questions", qs);
                    put("menu", menu);
                    put("position", pos);
                }});
        return AppRunner.open(AppRunner.nextStarted());
    }

    @Test
    public void pagerNotesButtonOpensTheQuestionsNotes() throws Exception {
        Activity pager = openPager(main, Q1);
        AppRunner.shot(pager, "notes-1-pager");
        pager.findViewById(R.id.view_question_paging_footer_notes).performClick();
        Intent notes = AppRunner.nextStarted();
        System.out.println("notes intent " + notes + " " + notes.getExtras());
        assertEquals(AMNotesActivity.class.getName(), notes.getComponent().getClassName());
    }
}
