/*
 * Covers the question bank screens from the app's start under Robolectric on the shipped data: the
 * academyq menu and its counts, chapter, favourite, label, taxonomy, keyword and search lists,
 * filtering, shuffling, chapter info tabs and the chapter PDF. Each test starts the server, boots
 * a device and launches the main activity, then reaches screens through AppRunner.academyq and
 * tapMenu and opens each started intent with AppRunner.open. Helpers turn adapters into strings:
 * shownQuestions prefixes set headers with "# " and disabled questions with "-", so a whole list
 * compares in one assertion. Bar items are driven by building the options menu by hand, and the
 * pager's start question is read by reflection.
 */
package com.evnotra.aao.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.aao.ui.adapter.ChestDDSEPNativeListAdapter;
import com.evnotra.aao.ui.adapter.ChestQuestionNativeListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import com.evnotra.aao.data.sync.provider.ChestUserAttemptsEndpoint;
import com.evnotra.ammoshell.ui.activity.AMPdfAssetsViewerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The question bank from the app's start: the academyq menu, question lists, filter, shuffle,
 * taxonomy, keywords, chapter info, search and the chapter PDF, on the shipped data (anonymous
 * user: the free sets Glaucoma/Diagnosis and Retina/Medical Retina are open).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

    /**
     * The main activity from start; academyq opens the menu from it.
     */
    private Activity main;

    @Before
    public void start() {
        AppRunner.startServer();
        AppRunner.bootDevice();
        main = AppRunner.launch(null);
    }

    /**
     * Keeps only main-menu rows and skips rows of any other type.
     */
    private static List<AGAMainMenu> menus(ListView list) {
        List<AGAMainMenu> menus = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle)
                menus.add(((ChestDDSEPNativeListAdapter.AGAMainMenuPlusStyle) a.getItem(i)).menu);
        return menus;
    }

    /** Taps the menu row with the title and returns the screen it opens. */
    private static <T extends Activity> T tapMenu(ListView list, String title) {
        // AppRunner.tapMenu returns the started intent and open turns it into the screen; the
        // generic return lets callers assign it to the expected activity type without a cast.
        return AppRunner.open(AppRunner.tapMenu(list, m -> title.equals(m.title)));
    }

    /**
     * Each entry is contentType:title:countString, where a missing count shows as null, for
     * example exam:Mock Exams:null.
     */
    private static List<String> titles(List<AGAMainMenu> menus) {
        List<String> t = new ArrayList<>();
        for (AGAMainMenu m : menus)
            t.add(m.contentType + ":" + m.title + ":" + m.countString);
        return t;
    }

    /** The questions a question list shows, waiting for its adapter; enabled ones as titles. */
    private static List<String> shownQuestions(Activity list) {
        ListView lv = list.findViewById(R.id.activity_native_listview);
        // Polls until the adapter exists and has rows, so the list is read only after it has
        // loaded.
        AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        List<String> shown = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (item instanceof ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) {
                ChestQuestion q = ((ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) item).question;
                // A disabled question gets a leading "-", for example -Prostaglandin-associated
                // periorbitopathy.
                shown.add((q.disabled ? "-" : "") + q.title);
            } else if (item instanceof ChestQuestionNativeListAdapter.AGAHeaderPlusStyle) {
                // A set header becomes "# " plus its text, for example # Diagnosis: Questions 1-3.
                shown.add("# " + ((ChestQuestionNativeListAdapter.AGAHeaderPlusStyle) item).header);
            }
        }
        return shown;
    }

    /** Clicks the options-menu item with the title (null: the untitled search item). */
    private static void clickBar(Activity activity, String title) {
        // The menu is rebuilt on each call, so the items reflect the activity's current state.
        android.view.Menu menu = optionsMenu(activity);
        // Scans from the last item to the first, so when two items share a title the later one is
        // clicked.
        for (int i = menu.size() - 1; i >= 0; i--) {
            android.view.MenuItem item = menu.getItem(i);
            CharSequence t = item.getTitle();
            // A null title matches an item whose title is null or empty; otherwise the title must
            // match exactly, with a null item title treated as empty.
            if (title == null ? t == null || t.length() == 0 : title.contentEquals(t == null ? "" : t)) {
                activity.onOptionsItemSelected(item);
                // Lets the work posted by the selection run before returning.
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no bar item " + title);
    }

    /** The titles of the options menu's items, "" for the untitled search item. */
    private static List<String> barTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        android.view.Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++)
            titles.add(menu.getItem(i).getTitle() == null ? "" : menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** The options menu as the action bar builds it. */
    private static android.view.Menu optionsMenu(Activity activity) {
        // Calls onCreateOptionsMenu and then onPrepareOptionsMenu, in the action bar's order, so
        // changes made in prepare are applied too.
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Taps the list row (adapter position) whose question or text matches. */
    private static void tapRow(ListView lv, java.util.function.Predicate<Object> match) {
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (match.test(a.getItem(i))) {
                // Builds the row view afresh from the adapter with no view to reuse.
                View row = a.getView(i, null, lv);
                // performClick returns false when the row has no click listener; the click then
                // falls back to the ListView's item click at that position.
                if (!row.performClick())
                    lv.performItemClick(row, i, a.getItemId(i));
                AppRunner.idle();
                return;
            }
        }
        // No matching row fails the test instead of passing silently.
        throw new AssertionError("no such row");
    }

    private static java.util.function.Predicate<Object> question(String title) {
        // Matches only question rows whose title is exactly equal, never headers.
        return o -> o instanceof ChestQuestionNativeListAdapter.AGAQuestionPlusStyle
                && title.equals(((ChestQuestionNativeListAdapter.AGAQuestionPlusStyle) o).question.title);
    }

    private static String q(String suffix) {
        // Joins the shared id prefix with a suffix, so q("402") is the prefix followed by 402.
        return "5a1f3c9e8b7d4e2f00000" + suffix;
    }

    @Test
    public void menuListsTheQuestionBank() throws Exception {
        // As a person would: once the start's own anonymous sign-in has finished.
        AppRunner.waitClock(() -> com.evnotra.aao.storage.ChestSharedPreferencesStorage.getInstance().getLoginUserObjectId() != null);
        // The launch signs in anonymously first.
        assertTrue(com.evnotra.aao.storage.ChestSharedPreferencesStorage.getInstance().getLoginUserAnonymous());
        // A label as the pager stores it, so its menu entry shows.
        HashMap<String, Object> attempt = new HashMap<>();
        // A label record shaped as the pager stores it: assessment know with an empty answerID.
        attempt.put("_id", q("402"));
        attempt.put("attemptID", "label-402");
        attempt.put("userID", com.evnotra.aao.data.sync.provider.BendUserUtils.currentUserIdForDatabaseUsage());
        attempt.put("answerID", "");
        attempt.put("assessment", "know");
        ChestUserAttemptsEndpoint.getInstance(main).saveAttempt(attempt);

        ListView list = AppRunner.academyq(main);
        AppRunner.shot(main, "academyq");
        List<String> t = titles(menus(list));
        // Know counts 1 question because of the label saved above; All Questions shows 6 open
        // questions out of 11 for an anonymous user.
        assertEquals(Arrays.asList("exam:Mock Exams:null", "question:All Questions:6 questions out of 11",
                "chapter:Glaucoma:4 questions", "chapter:Retina and Vitreous:4 questions", "chapter:Neuro-Ophthalmology:3 questions",
                "taxonomy:Clinical Skills:8 questions", "keyword:Browse by Keyword:null",
                "assessment:Know:1 question", "favorites:Favorites:null", "notes:All Notes:null",
                "about:About the Question Bank:null", "about:Earning CME Credit:null"), t);

        // An anonymous user's label list asks for a login first.
        assertEquals(com.evnotra.aao.ui.activity.ChestLoginActivity.class.getName(),
                AppRunner.tapMenu(list, m -> "Know".equals(m.title)).getComponent().getClassName());

        // Signed in, the user's own label lists its questions.
        attempt.put("userID", AppRunner.signIn());
        // Saves the same label again under the signed-in user's id, since labels belong to one
        // user.
        ChestUserAttemptsEndpoint.getInstance(main).saveAttempt(attempt);
        // The menu is re-read after sign-in, before Know is tapped.
        list = AppRunner.academyq(main);
        ChestQuestionListActivity known = tapMenu(list, "Know");
        assertEquals(Arrays.asList("# Diagnosis: Questions 2", "Gonioscopy in pigment dispersion"), shownQuestions(known));
    }

    @Test
    public void favouritesListTheFavouredQuestions() throws Exception {
        // Favourites are kept per user: sign in as the seeded user, as the login screen does.
        AppRunner.signIn();
        // Favours two questions; the expected list groups them by set, one header per set.
        ChestUserAttemptsEndpoint.getInstance(main).createOrUpdateFavorite(q("405"));
        ChestUserAttemptsEndpoint.getInstance(main).createOrUpdateFavorite(q("401"));
        ListView list = AppRunner.academyq(main);
        ChestQuestionListActivity favorites = tapMenu(list, "Favorites");
        AppRunner.shot(favorites, "favorites");
        assertEquals(Arrays.asList("# Diagnosis: Questions 1", "Ocular hypertension: risk of conversion",
                "# Medical Retina: Questions 1", "AREDS2 supplement formulation"), shownQuestions(favorites));
    }

    @Test
    public void chapterListsShowTheirQuestionsAndPdf() throws Exception {
        ListView list = AppRunner.academyq(main);
        ChestQuestionListActivity glaucoma = tapMenu(list, "Glaucoma");
        AppRunner.shot(glaucoma, "glaucoma");
        // The Management set's question is disabled for the anonymous user and shows with "-".
        assertEquals(Arrays.asList("# Diagnosis: Questions 1-3", "Ocular hypertension: risk of conversion",
                "Gonioscopy in pigment dispersion", "Structure-function correlation of a rim notch",
                "# Management: Questions 4", "-Prostaglandin-associated periorbitopathy"), shownQuestions(glaucoma));
        // The footer counts the questions open to this user.
        android.widget.TextView footer = findText(glaucoma.getWindow().getDecorView(), "3");
        // findText matches only a visible TextView whose text is exactly 3, the three open
        // questions above.
        assertTrue(footer != null);
        // A tapped question opens the pager on that question.
        tapRow(glaucoma.findViewById(R.id.activity_native_listview), question("Structure-function correlation of a rim notch"));
        Intent pager = AppRunner.nextStarted();
        // The started intent's toString goes into the message if it is not the pager.
        assertTrue(pager.toString(), pager.getComponent().getClassName().endsWith("ChestQuestionPagingActivity"));
        // Opens the pager and checks which question it starts on.
        assertPagerQuestion(pager, "Structure-function correlation of a rim notch");
        // The chapter PDF header opens the PDF viewer.
        View header = AppRunner.find(glaucoma.getWindow().getDecorView(), com.evnotra.aao.ui.view.AGAQuestionListHeaderView.class);
        // The header is found by type anywhere in the decor view.
        assertTrue("no PDF header", header != null);
        header.performClick();
        Intent pdf = AppRunner.nextStarted();
        assertEquals(AMPdfAssetsViewerActivity.class.getName(), pdf.getComponent().getClassName());
        Activity viewer = AppRunner.open(pdf);
        // The chapter's bundled PDF is the one the viewer loads (Robolectric has no PDF renderer).
        java.io.File loaded = new java.io.File(viewer.getCacheDir(), "pdf/glaucoma-chapter-summary.pdf");
        // The viewer copies the bundled PDF into its cache, and the test waits for that file.
        AppRunner.waitFor(loaded::isFile);
        // available() on the asset stream is compared with the cached file's length, tying the
        // copy to the bundled PDF.
        assertEquals(viewer.getAssets().open("app_data/pdf/glaucoma-chapter-summary.pdf").available(), loaded.length());
        AppRunner.shot(viewer, "pdf");
        // The viewer and list are finished, but the first list is not yet destroyed when the
        // chapter is opened again.
        viewer.finish();
        glaucoma.finish();
        // Opened again (the first list not yet destroyed), the chapter shows its PDF header once.
        android.view.ViewGroup root = ((ChestQuestionListActivity) tapMenu(list, "Glaucoma")).findViewById(R.id.activity_model_root);
        int headers = 0;
        // Counts header views among the root's direct children only; a second header would give 2.
        for (int i = 0; i < root.getChildCount(); i++)
            headers += root.getChildAt(i) instanceof com.evnotra.aao.ui.view.AGAQuestionListHeaderView ? 1 : 0;
        assertEquals(1, headers);

        ChestQuestionListActivity retina = tapMenu(list, "Retina and Vitreous");
        // As in Glaucoma, the open set comes first and the disabled Surgical Retina question is
        // marked with "-".
        assertEquals(Arrays.asList("# Medical Retina: Questions 1-3", "AREDS2 supplement formulation",
                "Protocol T: choice of anti-VEGF agent", "Angiographic sign of central serous chorioretinopathy",
                "# Surgical Retina: Questions 4", "-Rhegmatogenous vs exudative detachment"), shownQuestions(retina));
    }

    @Test
    public void allQuestionsThenAChapter() throws Exception {
        ListView list = AppRunner.academyq(main);
        ChestQuestionListActivity all = tapMenu(list, "All Questions");
        List<String> shown = shownQuestions(all);
        // The list's toString is the failure message, so a wrong count shows what was listed.
        assertEquals(shown.toString(), 11, shown.size());
        // 5 disabled out of 11 leaves the 6 open questions that the menu count states.
        assertEquals(5, shown.stream().filter(s -> s.startsWith("-")).count());
        // A parent topic's filter keeps the questions of its child topics.
        filter(all, "Diagnosis and Imaging");
        // The parent topic keeps four open questions from both chapters, shown without set
        // headers.
        assertEquals(Arrays.asList("Ocular hypertension: risk of conversion", "Gonioscopy in pigment dispersion",
                "Structure-function correlation of a rim notch", "Angiographic sign of central serous chorioretinopathy"), shownQuestions(all));
        all.finish();
        // Every Neuro-Ophthalmology question is disabled for the anonymous user.
        ChestQuestionListActivity neuro = tapMenu(list, "Neuro-Ophthalmology");
        assertEquals(Arrays.asList("# Afferent Visual System: Questions 1-3", "-Optic Neuritis Treatment Trial",
                "-Papilledema vs optic disc drusen", "-IIHTT: acetazolamide"), shownQuestions(neuro));
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        ListView list = AppRunner.academyq(main);
        ChestQuestionListActivity glaucoma = tapMenu(list, "Glaucoma");
        // Waits for the list before filtering, so the filter applies to a loaded list.
        shownQuestions(glaucoma);
        Activity filter = filter(glaucoma, "Landmark Clinical Trials");
        AppRunner.shot(filter, "filter");
        // Each section shows its header (Labels, Chapters...) at a height.
        ListView fl = filter.findViewById(R.id.activity_native_listview);
        // Takes the section header view from the first row of the filter list.
        View labels = AppRunner.find(fl.getAdapter().getView(0, null, fl), com.evnotra.ammoshell.ui.view.AMListSectionViewTopDiv.class);
        assertTrue(labels.getLayoutParams().height > 0);
        // A section whose headerHeight is unset still shows its header.
        com.evnotra.ammoshell.model.AMFilterListSection unset = new com.evnotra.ammoshell.model.AMFilterListSection();
        // A section with only a header set, so its headerHeight keeps the default value.
        unset.header = "Labels";
        ((com.evnotra.ammoshell.ui.view.AMListSectionViewTopDiv) labels).setItem(unset, null);
        // setItem must still give the header a positive height.
        assertTrue(labels.getLayoutParams().height > 0);
        // The list narrows to one question under its set header.
        assertEquals(Arrays.asList("# Diagnosis: Questions 1", "Ocular hypertension: risk of conversion"), shownQuestions(glaucoma));
        AppRunner.shot(glaucoma, "glaucoma_filtered");
    }

    /** Opens the list's filter screen, ticks the filter with the title, applies it; returns the filter screen. */
    private static Activity filter(ChestQuestionListActivity list, String title) {
        clickBar(list, "Filter");
        // The Filter item starts the filter screen; the intent is kept so the result can be routed
        // back below.
        Intent filterIntent = AppRunner.nextStarted();
        Activity filter = AppRunner.open(filterIntent);
        ListView fl = filter.findViewById(R.id.activity_native_listview);
        // Ticks the row whose filter map has this title.
        tapRow(fl, o -> o instanceof com.evnotra.aao.ui.adapter.AGAQuestionFilterNativeListAdapter.AGAQuestionFilterPlusStyle
                && title.equals(((com.evnotra.aao.ui.adapter.AGAQuestionFilterNativeListAdapter.AGAQuestionFilterPlusStyle) o).filter.get("title")));
        clickBar(filter, "Apply");
        // Apply must finish the filter screen, after its result is set.
        assertTrue(filter.isFinishing());
        // Hands the filter screen's result code and intent back to the list by hand, paired with
        // the intent that started it.
        shadowOf(list).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRunner.idle();
        return filter;
    }

    @Test
    public void shuffleAndReset() throws Exception {
        ListView list = AppRunner.academyq(main);
        ChestQuestionListActivity retina = tapMenu(list, "Retina and Vitreous");
        List<String> before = shownQuestions(retina);
        clickBar(retina, "Shuffle");
        // The shuffle is visible once row 0 is no longer a set header.
        AppRunner.waitFor(() -> !shownQuestions(retina).get(0).startsWith("#"));
        // before.subList(1, 4) skips the header at 0 and holds the three open Medical Retina
        // questions; these are compared as sets with the shuffled list because its order is
        // random.
        List<String> shuffled = shownQuestions(retina);
        AppRunner.shot(retina, "shuffled");
        // A shuffled list shows the open questions only, without set headers.
        assertEquals(new java.util.HashSet<>(before.subList(1, 4)), new java.util.HashSet<>(shuffled));
        // The pager opens on the tapped question, whatever the shuffled order.
        for (String title : shuffled) {
            // Disabled rows are skipped, since only open questions are tapped to open the pager.
            if (title.startsWith("-"))
                continue;
            tapRow(retina.findViewById(R.id.activity_native_listview), question(title));
            assertPagerQuestion(AppRunner.nextStarted(), title);
        }
        // A shuffled list shows the reset_shuffle text.
        assertTrue("no reset", findText(retina.getWindow().getDecorView(), retina.getString(R.string.reset_shuffle)) != null);
        retina.findViewById(R.id.view_question_list_shuffle_close).performClick();
        // Closing the shuffle restores the original grouped list, header first.
        AppRunner.waitFor(() -> shownQuestions(retina).get(0).startsWith("#"));
        assertEquals(before, shownQuestions(retina));
    }

    @Test
    public void taxonomyListsTopicsAndTheirQuestions() throws Exception {
        // Makes the menu open the topic list, not the login screen.
        AppRunner.signIn(); // an anonymous user's tap on this menu opens the login screen
        ListView list = AppRunner.academyq(main);
        Activity taxonomy = tapMenu(list, "Clinical Skills");
        ListView tl = taxonomy.findViewById(R.id.activity_native_listview);
        AppRunner.waitFor(() -> tl.getAdapter() != null && tl.getAdapter().getCount() > 0);
        AppRunner.shot(taxonomy, "taxonomy");
        List<String> topics = new ArrayList<>();
        for (int i = 0; i < tl.getAdapter().getCount(); i++) {
            // Each adapter item is an AMTopic; name:total strings keep the assertion to one line.
            com.evnotra.ammoshell.model.AMTopic t = (com.evnotra.ammoshell.model.AMTopic) tl.getAdapter().getItem(i);
            topics.add(t.getName() + ":" + t.getTotal());
        }
        // A parent's total is the sum of its children's, for example Diagnosis and Imaging 5 = 4 +
        // 1 and Treatment 6 = 5 + 1.
        assertEquals(Arrays.asList("Diagnosis and Imaging:5", "Optic Disc and Angle Evaluation:4", "Retinal Imaging:1",
                "Treatment:6", "Medical Therapy:5", "Surgical Decision-Making:1", "Landmark Clinical Trials:5"), topics);
        tapTopic(tl, "Landmark Clinical Trials");
        ChestQuestionListActivity trials = AppRunner.open(AppRunner.nextStarted());
        assertEquals(Arrays.asList("Ocular hypertension: risk of conversion", "AREDS2 supplement formulation",
                "Protocol T: choice of anti-VEGF agent", "-Optic Neuritis Treatment Trial", "-IIHTT: acetazolamide"), shownQuestions(trials));
        // Finished before the next topic is tapped, so nextStarted returns that topic's intent.
        trials.finish();
        tapTopic(tl, "Treatment");
        ChestQuestionListActivity treatment = AppRunner.open(AppRunner.nextStarted());
        // The six rows match Treatment's total of 6 above.
        assertEquals(Arrays.asList("AREDS2 supplement formulation", "Protocol T: choice of anti-VEGF agent",
                "-Optic Neuritis Treatment Trial", "-IIHTT: acetazolamide",
                "-Prostaglandin-associated periorbitopathy", "-Rhegmatogenous vs exudative detachment"), shownQuestions(treatment));
        AppRunner.shot(treatment, "treatment");
        // A topic's list offers Filter and Shuffle.
        assertTrue(barTitles(treatment).containsAll(Arrays.asList("Filter", "Shuffle")));
    }

    /**
     * Builds the topic's row view and clicks it directly, with no ListView fallback; an unknown
     * name fails the test.
     */
    private static void tapTopic(ListView tl, String name) {
        for (int i = 0; i < tl.getAdapter().getCount(); i++) {
            if (name.equals(((com.evnotra.ammoshell.model.AMTopic) tl.getAdapter().getItem(i)).getName())) {
                tl.getAdapter().getView(i, null, tl).performClick();
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no topic " + name);
    }

    @Test
    public void keywordIndexFiltersAndOpensQuestions() throws Exception {
        AppRunner.signIn(); // an anonymous user's tap on this menu opens the login screen
        ListView list = AppRunner.academyq(main);
        Activity keywords = tapMenu(list, "Browse by Keyword");
        ListView kl = keywords.findViewById(R.id.keyword_list_view);
        AppRunner.waitFor(() -> kl.getAdapter() != null && kl.getAdapter().getCount() > 0);
        AppRunner.shot(keywords, "keywords");
        // Letter rows come before their keywords, for example A, then Age-related macular
        // degeneration and Anti-VEGF.
        assertEquals(Arrays.asList("A", "Age-related macular degeneration", "Anti-VEGF", "C", "Clinical trials", "F",
                "Fluorescein angiography", "G", "Gonioscopy", "I", "Intraocular pressure", "O", "Optic nerve", "R",
                "Retinal detachment", "V", "Visual field"), rowTexts(kl));
        // The search box is the action view of the keyword screen's action_search item.
        androidx.appcompat.widget.SearchView box = (androidx.appcompat.widget.SearchView)
                optionsMenu(keywords).findItem(R.id.action_search).getActionView();
        // The query is set without submitting, so the list filters as text is typed.
        box.setQuery("opt", false);
        // Waits until Optic nerve is listed with at most one other row, its letter.
        AppRunner.waitFor(() -> rowTexts(kl).contains("Optic nerve") && rowTexts(kl).size() <= 2);
        // Clicks by adapter position with no row view and id 0.
        kl.performItemClick(null, rowTexts(kl).indexOf("Optic nerve"), 0);
        ChestQuestionListActivity optic = AppRunner.open(AppRunner.nextStarted());
        assertEquals(Arrays.asList("Structure-function correlation of a rim notch", "-Optic Neuritis Treatment Trial",
                "-Papilledema vs optic disc drusen"), shownQuestions(optic));
        optic.finish();
        // An empty query brings back the full index.
        box.setQuery("", false);
        AppRunner.waitFor(() -> rowTexts(kl).contains("Gonioscopy"));
        kl.performItemClick(null, rowTexts(kl).indexOf("Gonioscopy"), 0);
        ChestQuestionListActivity gonio = AppRunner.open(AppRunner.nextStarted());
        assertEquals(Arrays.asList("Gonioscopy in pigment dispersion"), shownQuestions(gonio));
    }

    /**
     * Keyword rows carry keyword_name and letter rows keyword_letter; a row with neither would
     * throw a NullPointerException.
     */
    private static List<String> rowTexts(ListView lv) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            android.widget.TextView name = row.findViewById(R.id.keyword_name);
            if (name == null)
                name = row.findViewById(R.id.keyword_letter);
            texts.add(String.valueOf(name.getText()));
        }
        return texts;
    }

    @Test
    public void chapterInfoShowsTheCollectionsPagesAsTabs() throws Exception {
        ListView list = AppRunner.academyq(main);
        // Each array holds the chapter title, an HTML fragment expected in the first page, and
        // then the expected tab titles.
        for (String[] c : new String[][]{{"Glaucoma", "<h1>Glaucoma</h1>", "Overview", "Faculty"},
                {"Retina and Vitreous", "<h1>Retina and Vitreous</h1>", "Overview"}}) {
            // From a chapter's question in the pager, its Info item.
            ChestQuestionListActivity chapter = tapMenu(list, c[0]);
            ListView ql = chapter.findViewById(R.id.activity_native_listview);
            shownQuestions(chapter);
            // Opens the pager on the chapter's first question row.
            tapRow(ql, o -> o instanceof ChestQuestionNativeListAdapter.AGAQuestionPlusStyle);
            Activity paging = AppRunner.open(AppRunner.nextStarted());
            // The pager's Info item opens the chapter info screen.
            clickBar(paging, "Info");
            Activity info = AppRunner.open(AppRunner.nextStarted());
            androidx.viewpager.widget.ViewPager pager = info.findViewById(R.id.pager);
            AppRunner.waitFor(() -> pager.getAdapter() != null);
            // The screenshot name uses the array length, 4 or 3, so the two chapters' shots stay
            // apart.
            AppRunner.shot(info, "chapter_info_" + c.length);
            List<String> tabs = new ArrayList<>();
            for (int i = 0; i < pager.getAdapter().getCount(); i++)
                tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
            // The expected tabs are the array from index 2, for example Overview and Faculty for
            // Glaucoma.
            assertEquals(Arrays.asList(c).subList(2, c.length), tabs);
            // The first tab shows the collection's first custom page.
            AppRunner.waitFor(() -> AppRunner.find(info.getWindow().getDecorView(), android.webkit.WebView.class) != null);
            android.webkit.WebView page = AppRunner.find(info.getWindow().getDecorView(), android.webkit.WebView.class);
            AppRunner.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null || shadowOf(page).getLastLoadedUrl() != null);
            // The page is read from loadDataWithBaseURL data when present, otherwise from the last
            // loaded URL.
            String shown = shadowOf(page).getLastLoadDataWithBaseURL() != null ? shadowOf(page).getLastLoadDataWithBaseURL().data : shadowOf(page).getLastLoadedUrl();
            assertTrue(shown, shown.contains(c[1]));
            // Finished in reverse order of opening, before the next chapter is tapped.
            info.finish();
            paging.finish();
            chapter.finish();
        }
    }

    @Test
    public void searchFindsQuestionTextAndShowsNoResults() throws Exception {
        AppRunner.signIn(); // an anonymous user's tap on this menu opens the login screen
        ListView list = AppRunner.academyq(main);
        ChestQuestionListActivity glaucoma = tapMenu(list, "Glaucoma");
        shownQuestions(glaucoma);
        // One search item, which opens the search.
        assertEquals(1, java.util.Collections.frequency(barTitles(glaucoma), ""));
        // Clicking with null picks the untitled search item.
        clickBar(glaucoma, null);
        Activity search = AppRunner.open(AppRunner.nextStarted());
        androidx.appcompat.widget.SearchView box = (androidx.appcompat.widget.SearchView)
                optionsMenu(search).findItem(R.id.search).getActionView();
        ListView sl = search.findViewById(R.id.activity_native_listview);
        // Submits the query, so the search runs at once.
        box.setQuery("pressure", true);
        AppRunner.waitFor(() -> sl.getAdapter() != null && sl.getAdapter().getCount() > 0);
        AppRunner.shot(search, "search");
        assertEquals(Arrays.asList("Ocular hypertension: risk of conversion"), foundTitles(sl));
        box.setQuery("trabeculectomyx", true);
        // A query that finds nothing leaves the adapter empty and the ListView shows its empty
        // view.
        AppRunner.waitFor(() -> sl.getAdapter().getCount() == 0);
        AppRunner.shot(search, "search_none");
        assertEquals(View.VISIBLE, sl.getEmptyView().getVisibility());
        search.finish();
        glaucoma.finish();

        // From a topic's list the search runs over the topic's questions.
        Activity topicSearch = searchTopic(list, "Medical Therapy", "trial");
        AppRunner.shot(topicSearch, "search_topic");
        ListView tsl = topicSearch.findViewById(R.id.activity_native_listview);
        List<String> inTopic = foundTitles(tsl);
        // Compared as sets, but the first hit is checked on its own below.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Protocol T: choice of anti-VEGF agent",
                "Optic Neuritis Treatment Trial", "IIHTT: acetazolamide")), new java.util.HashSet<>(inTopic));
        assertEquals("Protocol T: choice of anti-VEGF agent", inTopic.get(0));
        // A found question opens in the pager.
        tsl.performItemClick(tsl.getAdapter().getView(0, null, tsl), 0, tsl.getAdapter().getItemId(0));
        assertPagerQuestion(AppRunner.nextStarted(), "Protocol T: choice of anti-VEGF agent");
        topicSearch.finish();

        // A top-level topic without child topics searches the questions tagged on it.
        Activity trialsSearch = searchTopic(list, "Landmark Clinical Trials", "trial");
        AppRunner.shot(trialsSearch, "search_trials");
        // A topic without child topics finds the same three questions through its own tags.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Protocol T: choice of anti-VEGF agent",
                "Optic Neuritis Treatment Trial", "IIHTT: acetazolamide")),
                new java.util.HashSet<>(foundTitles(trialsSearch.findViewById(R.id.activity_native_listview))));
    }

    /** From the topic's question list (Clinical Skills), searches the text; returns the search screen once it has found some. */
    private static Activity searchTopic(ListView list, String topic, String text) {
        // Each call reaches the topic through the Clinical Skills menu again.
        Activity taxonomy = tapMenu(list, "Clinical Skills");
        ListView tl = taxonomy.findViewById(R.id.activity_native_listview);
        AppRunner.waitFor(() -> tl.getAdapter() != null && tl.getAdapter().getCount() > 0);
        tapTopic(tl, topic);
        ChestQuestionListActivity questions = AppRunner.open(AppRunner.nextStarted());
        shownQuestions(questions);
        clickBar(questions, null);
        Activity search = AppRunner.open(AppRunner.nextStarted());
        ((androidx.appcompat.widget.SearchView) optionsMenu(search).findItem(R.id.search).getActionView()).setQuery(text, true);
        ListView sl = search.findViewById(R.id.activity_native_listview);
        // Returns only after at least one hit, so it serves only queries that find something.
        AppRunner.waitFor(() -> sl.getAdapter() != null && sl.getAdapter().getCount() > 0);
        return search;
    }

    /**
     * Reads the preview title of each built row, so disabled questions appear without a "-" mark.
     */
    private static List<String> foundTitles(ListView sl) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < sl.getAdapter().getCount(); i++)
            found.add(String.valueOf(((android.widget.TextView) sl.getAdapter().getView(i, null, sl)
                    .findViewById(R.id.view_question_preview_title)).getText()));
        return found;
    }

    /** Opens the pager and checks the question it starts on. */
    @SuppressWarnings("unchecked")
    private static void assertPagerQuestion(Intent pager, String title) throws Exception {
        Activity paging = AppRunner.open(pager);
        AppRunner.shot(paging, "pager");
        // Reads the pager's private question list and start position by reflection;
        // getDeclaredField sees only fields declared on the activity's own class.
        java.lang.reflect.Field items = paging.getClass().getDeclaredField("mQuestionItems");
        java.lang.reflect.Field start = paging.getClass().getDeclaredField("mStartPosition");
        items.setAccessible(true);
        start.setAccessible(true);
        List<ChestQuestion> questions = (List<ChestQuestion>) items.get(paging);
        // The start position indexes the question list, and that question's title must match the
        // tapped one.
        assertEquals(title, questions.get((Integer) start.get(paging)).title);
        paging.finish();
    }

    private static android.widget.TextView findText(View v, String text) {
        // Depth-first search for the first TextView that is itself visible and whose text is
        // exactly the given string; the visibility of its parents is not checked.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())
                && v.getVisibility() == View.VISIBLE)
            return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        // Returns null when nothing matches, which callers check.
        return null;
    }
}
