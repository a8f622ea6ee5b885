/*
 * Robolectric tests for the notes attached to a question: the pager's notes button, text and audio
 * notes, the All Notes screen and the export mail. Before each test, setUp starts the in-process
 * BendServer, boots the device, launches the main screen and signs in. openNotes, child and back
 * drive the notes screen through an ActivityController, pausing it while a note editor runs and
 * resuming it afterwards. The view-tree helpers look up lists, rows and texts by content.
 * Server-side effects are checked by reading BendServer's qaUserNote documents and its recorded
 * mails.
 */
package com.evnotra.aao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotra.aao.AppRunner;
import com.evnotra.aao.R;
import com.evnotra.aao.ui.activity.notes.AMNotesActivity;
import com.evnotra.aao.ui.activity.notes.AMTextNoteActivity;
import com.evnotra.aao.ui.activity.notes.AMAudioNoteActivity;
import com.evnotra.ammoshell.audio.AMAudioPlayer;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.aao.ui.activity.AGAAllNotesActivity;
import com.evnotra.aao.ui.activity.ChestQuestionListActivity;
import com.evnotra.ammoshell.ui.view.note.AMAudioNoteView;
import com.evnotra.ammoshell.ui.view.note.AMTextNoteView;
import com.evnotra.ammoshell.model.AMNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import com.evnotra.aao.data.sync.provider.ChestMenuEndpoint;
import com.evnotra.aao.data.sync.provider.ChestQuestionListEndpoint;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.ammoshell.ui.AMScreenFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bendserver.BendServer;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Chapter id. openPager sends it as collectionID to the question list endpoint and matches it
     * against chapter menu ids.
     */
    static final String GLAUCOMA = "5a1f3c9e8b7d4e2f00000201";
    static final String Q2 = "5a1f3c9e8b7d4e2f00000402";
    /**
     * The question that the pager tests and openNotes open the pager on.
     */
    static final String Q1 = "5a1f3c9e8b7d4e2f00000401";

    /**
     * The activity launched in setUp. Tests open the pager from it and use its navigation drawer
     * to reach All Notes and the profile tab.
     */
    private Activity main;

    @Before
    public void setUp() {
        // The server starts before the device boots and the app launches, so the launch and the
        // sign-in that follow reach a running server.
        AppRunner.startServer();
        AppRunner.bootDevice();
        main = AppRunner.launch(null);
        AppRunner.signIn();
        AppRunner.freshEndpoints();
    }

    /** The first list row (of any ListView under root) whose text contains the given text. */
    static View[] row(View root, String text) {
        // Asks each adapter for a fresh view of every position (convertView null), so rows are
        // found even when they are not laid out on screen. The result is {row, list}, or null when
        // no row matches.
        for (ListView list : lists(root)) {
            Adapter a = list.getAdapter();
            // The `a != null` in the loop condition skips lists that have no adapter yet.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = a.getView(i, null, list);
                if (v != null && hasText(v, text))
                    return new View[]{v, list};
            }
        }
        return null;
    }

    /**
     * Collects ListViews in pre-order, nested ones included. Callers that take get(0) get the
     * outermost first list.
     */
    static List<ListView> lists(View v) {
        List<ListView> out = new ArrayList<>();
        if (v instanceof ListView) out.add((ListView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(lists(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * A substring match that ignores visibility, so text in hidden children also counts.
     */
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
        // Builds the question list the chapter screen would pass. The endpoint gets the menu
        // endpoint's product id and collectionID=Glaucoma, and fetchObjects returns a map whose
        // "questions" entry is that list.
        android.content.Context app = RuntimeEnvironment.getApplication();
        ChestQuestionListEndpoint ep = ChestQuestionListEndpoint.getInstance(app);
        ep.setProductId(ChestMenuEndpoint.getInstance(app).getProductId());
        HashMap<String, String> params = new HashMap<>();
        params.put("collectionID", GLAUCOMA);
        ep.setParameters(params);
        List<ChestQuestion> questions = (List<ChestQuestion>) ep.setAllQuestions(false).fetchObjects().get("questions");
        // Stays -1 when the id is not in the list. The loop never breaks, so with repeated ids the
        // last match wins.
        int position = -1;
        for (int i = 0; i < questions.size(); i++)
            if (questionId.equals(questions.get(i).id)) position = i;
        // Stays null when no chapter-type menu entry has the Glaucoma id; again the last match
        // wins.
        AGAMainMenu chapter = null;
        for (AGAMainMenu m : ChestMenuEndpoint.getInstance(app).chapterTypeContents())
            if (GLAUCOMA.equals(m.id)) chapter = m;
        // Final copies, because the double-brace HashMap below is an anonymous subclass whose
        // initializer captures them.
        final AGAMainMenu menu = chapter;
        final int pos = position;
        final List<ChestQuestion> qs = questions;
        // The URL names the question, its content type and its collection, while the extras map
        // hands over the list, the chapter menu and the start position. The screen factory starts
        // an intent, which nextStarted takes and open runs.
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
        android.widget.ImageView noteIcon = pager.findViewById(R.id.view_question_paging_footer_notes).findViewById(R.id.view_actionbar_item_bg_imageview);
        android.graphics.drawable.Drawable emptyIcon = noteIcon.getDrawable();
        pager.findViewById(R.id.view_question_paging_footer_notes).performClick();
        Intent notes = AppRunner.nextStarted();
        assertEquals(AMNotesActivity.class.getName(), notes.getComponent().getClassName());

        // The question's notes screen: none yet; it hands back the (empty) notes list to the pager.
        AMNotesActivity screen = AppRunner.open(notes);
        assertEquals("Notes", screen.getSupportActionBar().getTitle().toString());
        assertTrue(hasText(screen.getWindow().getDecorView(), screen.getString(R.string.notes_list_empty)));
        // Robolectric does not route results between activities by itself. The test reads the
        // notes screen's result and feeds it to the pager with receiveResult, together with the
        // intent that started it.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(0, ((ArrayList<?>) result.getSerializableExtra(AMNotesActivity.EXTRA_NOTES)).size());
        screen.finish();
        shadowOf(pager).receiveResult(notes, shadowOf(screen).getResultCode(), result);
        AppRunner.idle();
        // Back with no notes, the footer keeps the empty note icon.
        AppRunner.shot(pager, "notes-1-pager-back");
        assertTrue(emptyIcon == noteIcon.getDrawable());
    }

    /** The question's notes screen, opened by the intent the pager's notes button starts. */
    static ActivityController<AMNotesActivity> openNotes(Activity main) {
        Activity pager = openPager(main, Q1);
        pager.findViewById(R.id.view_question_paging_footer_notes).performClick();
        // Built through a controller instead of AppRunner.open so that tests can pause and resume
        // the notes screen around its child editors. setup() runs create, start and resume.
        ActivityController<AMNotesActivity> c = Robolectric.buildActivity(AMNotesActivity.class, AppRunner.nextStarted()).setup();
        AppRunner.idle();
        return c;
    }

    /** Opens the screen the last tap started, runs it, then returns to the notes screen. */
    static <T extends Activity> T child(ActivityController<AMNotesActivity> notes) {
        // Pausing the notes screen mimics another activity coming in front of it. Callers must
        // then call back(), and the tests check the notes list only after that resume.
        notes.pause();
        return AppRunner.open(AppRunner.nextStarted());
    }

    static void back(ActivityController<AMNotesActivity> notes) {
        // Resuming and then idling lets the notes screen take back whatever the child screen saved
        // before the test reads it.
        notes.resume();
        AppRunner.idle();
    }

    static List<Map<String, Object>> serverNotes() {
        List<Map<String, Object>> out = new ArrayList<>();
        // Copies every qaUserNote document, including those flagged deleted, into a list the tests
        // can size and stream.
        for (Map<String, Object> n : BendServer.documents("qaUserNote")) out.add(n);
        return out;
    }

    static Map<String, Object> serverNote(String id) {
        // The first document with the given _id, or null.
        for (Map<String, Object> n : BendServer.documents("qaUserNote"))
            if (id.equals(n.get("_id"))) return n;
        return null;
    }

    /**
     * Expects the tap that starts the text editor to have happened already. Returns the editor so
     * callers can check isFinishing: a refused save leaves it open.
     */
    static AMTextNoteActivity writeText(ActivityController<AMNotesActivity> notes, String text) {
        AMTextNoteActivity t = child(notes);
        ((EditText) t.findViewById(R.id.text_note_edit)).setText(text);
        t.findViewById(R.id.text_note_save_btn).performClick();
        AppRunner.idle();
        return t;
    }

    @Test
    public void textNotesAreWrittenEditedAndDeleted() throws Exception {
        ActivityController<AMNotesActivity> c = openNotes(main);
        AMNotesActivity notes = c.get();
        // Uses the standard android.R.id.list if the layout has one, otherwise the first ListView
        // in the window.
        ListView list = notes.findViewById(android.R.id.list) != null ? notes.findViewById(android.R.id.list) : lists(notes.getWindow().getDecorView()).get(0);

        // An empty (blank) note is refused with a message and nothing is stored.
        notes.findViewById(R.id.notes_add_text_btn).performClick();
        // Whitespace-only text counts as blank. The editor stays open, so the test finishes it
        // itself before resuming the notes screen.
        AMTextNoteActivity empty = writeText(c, "   ");
        assertFalse(empty.isFinishing());
        assertEquals(notes.getString(R.string.text_note_empty), ShadowToast.getTextOfLatestToast());
        empty.finish();
        back(c);
        assertEquals(0, notes.getNotes().size());

        notes.findViewById(R.id.notes_add_text_btn).performClick();
        // An accepted save finishes the editor.
        assertTrue(writeText(c, "Thin cornea: higher risk").isFinishing());
        back(c);
        notes.findViewById(R.id.notes_add_text_btn).performClick();
        writeText(c, "Check pachymetry");
        back(c);
        AppRunner.shot(notes, "notes-2-two-text");
        assertEquals(2, notes.getNotes().size());
        assertEquals(2, list.getAdapter().getCount());

        // Edit the older note: a tap opens it with its text.
        View[] row = row(notes.getWindow().getDecorView(), "Thin cornea");
        // The row is a fresh adapter view; clicking it runs the adapter's click handling, which
        // starts the editor that child() then opens.
        row[0].performClick();
        AMTextNoteActivity edit = child(c);
        assertEquals("Thin cornea: higher risk", ((EditText) edit.findViewById(R.id.text_note_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.text_note_edit)).setText("Thin cornea: higher risk of conversion");
        edit.findViewById(R.id.text_note_save_btn).performClick();
        AppRunner.idle();
        back(c);
        assertEquals(2, notes.getNotes().size());
        assertNotNull(row(notes.getWindow().getDecorView(), "higher risk of conversion"));

        // Delete the other one: a long press and the confirm dialog.
        row(notes.getWindow().getDecorView(), "Check pachymetry")[0].performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertEquals(1, notes.getNotes().size());
        assertNull(row(notes.getWindow().getDecorView(), "Check pachymetry"));

        // The result hands back the notes shown; the server got the QA.Note events.
        ArrayList<?> result = (ArrayList<?>) shadowOf(notes).getResultIntent().getSerializableExtra("notes");
        assertEquals(1, result.size());
        String keptId = ((AMNote) result.get(0)).getId();
        // The server keeps both documents (2 in all) and marks the removed one with deleted=true
        // instead of dropping it. waitClock lets the background uploads arrive first.
        AppRunner.waitClock(() -> serverNotes().size() == 2 && serverNotes().stream().anyMatch(n -> Boolean.TRUE.equals(n.get("deleted"))));
        assertEquals("Thin cornea: higher risk of conversion", serverNote(keptId).get("text"));
        assertEquals(Boolean.FALSE, serverNote(keptId).get("deleted"));

        // In the chapter's list, the question is marked as having notes.
        ChestQuestionListActivity chapter = AnsweringTest.openChapter(main, "Glaucoma");
        ListView questions = chapter.findViewById(R.id.activity_native_listview);
        // Waits for more than two rows so that position 2 exists before its view is built.
        AppRunner.waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() > 2);
        AppRunner.shot(chapter, "notes-2-chapter");
        android.widget.ImageView marker = questions.getAdapter().getView(2, null, questions).findViewById(R.id.view_question_preview_notes);
        assertTrue(marker.getVisibility() == View.VISIBLE && marker.getDrawable() != null);
    }

    /** Records about three seconds in the audio note screen and saves it with a title. */
    static AMAudioNoteActivity recordAudio(ActivityController<AMNotesActivity> notes, String title) throws Exception {
        // Expects the record permission to be granted already, so the first tap starts recording
        // at once.
        AMAudioNoteActivity audio = child(notes);
        Button record = audio.findViewById(R.id.audio_note_record_btn);
        record.performClick();
        // Robolectric's recorder writes no sound: the test puts the microphone's bytes in its file.
        MediaRecorder recorder = ReflectionHelpers.getField(audio, "mRecorder");
        String path = Shadow.<ShadowMediaRecorder>extract(recorder).getOutputPath();
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        // Advancing the main looper by 3 s is what gives the recording its length; the second tap
        // then stops it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        record.performClick();
        ((EditText) audio.findViewById(R.id.audio_note_title_edit)).setText(title);
        audio.findViewById(R.id.audio_note_save_btn).performClick();
        AppRunner.idle();
        return audio;
    }

    @Test
    public void audioNoteIsRecordedPlayedAndUploaded() throws Exception {
        // Reports any played source as 3000 ms long with no preparation delay, matching the 3 s
        // recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<AMNotesActivity> c = openNotes(main);
        AMNotesActivity notes = c.get();
        notes.findViewById(R.id.notes_add_audio_btn).performClick();
        AMAudioNoteActivity audio = child(c);
        Button record = audio.findViewById(R.id.audio_note_record_btn);
        Button play = audio.findViewById(R.id.audio_note_play_btn);
        // Play stays disabled until something has been recorded.
        assertFalse(play.isEnabled());

        // The microphone permission is asked for; refused, nothing records.
        record.performClick();
        // The first tap only requests the permission. The test answers it by calling
        // onRequestPermissionsResult directly: denied, a toast appears and the button keeps its
        // Record label.
        ShadowActivity.PermissionsRequest ask = shadowOf(audio).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[0]);
        audio.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(audio.getString(R.string.audio_note_permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(audio.getString(R.string.audio_note_record), record.getText().toString());

        // Allowed, recording starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        audio.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(audio.getString(R.string.audio_note_stop), record.getText().toString());
        // Robolectric's recorder writes no sound: the test puts the microphone's bytes in its file.
        MediaRecorder recorder = ReflectionHelpers.getField(audio, "mRecorder");
        String path = Shadow.<ShadowMediaRecorder>extract(recorder).getOutputPath();
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        record.performClick();
        // After stopping, the time label is the progress string formatted with 0 and 3: nothing
        // played out of the 3 s recorded.
        assertEquals(audio.getString(R.string.progress, 0, 3), ((TextView) audio.findViewById(R.id.audio_note_time_txv)).getText().toString());

        // Playback goes through AMAudioPlayer's MediaPlayer; a second tap pauses it.
        play.performClick();
        // The shared AMAudioPlayer plays the very file the recorder wrote.
        assertTrue(AMAudioPlayer.getInstance().isActive());
        assertEquals(path, AMAudioPlayer.getInstance().getPath());
        assertEquals(audio.getString(R.string.audio_note_pause), play.getText().toString());
        play.performClick();
        assertEquals(audio.getString(R.string.audio_note_play), play.getText().toString());

        ((EditText) audio.findViewById(R.id.audio_note_title_edit)).setText("Gonioscopy findings");
        audio.findViewById(R.id.audio_note_save_btn).performClick();
        AppRunner.idle();
        assertTrue(audio.isFinishing());
        back(c);
        AppRunner.shot(notes, "notes-3-audio");
        assertEquals(1, notes.getNotes().size());
        assertTrue(notes.getNotes().get(0) instanceof AMRecordNote);
        assertNotNull(row(notes.getWindow().getDecorView(), "Gonioscopy findings"));
        // The saved note plays from its row, its button showing Pause, then Play again.
        android.widget.ImageButton rowPlay = noteView(notes.getWindow().getDecorView(), "Gonioscopy findings").findViewById(R.id.play_pause_btn);
        // Checked through HomeScreensTest.shows: the row button starts on the play icon, switches
        // to pause, then back.
        assertTrue(HomeScreensTest.shows(rowPlay, R.drawable.play_icon));
        rowPlay.performClick();
        assertTrue(HomeScreensTest.shows(rowPlay, R.drawable.pause_icon));
        rowPlay.performClick();
        assertTrue(HomeScreensTest.shows(rowPlay, R.drawable.play_icon));

        // The file went up first, then the QA.Note event that names it.
        AppRunner.waitClock(() -> serverNotes().size() == 1 && serverNotes().get(0).get("audioBlobID") != null);
        assertEquals("audio", serverNotes().get(0).get("contentType"));
    }

    /** A note (text or audio view) inside a list row, found by its text. */
    static View noteView(View v, String text) {
        // Stops at the first text or audio note view in pre-order whose subtree contains the text,
        // so it returns the whole note view rather than the inner TextView.
        if ((v instanceof AMTextNoteView || v instanceof AMAudioNoteView) && hasText(v, text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = noteView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static View textView(View v, String text) {
        // An exact-text match, unlike hasText's substring; the first match in pre-order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static View allNotesNote(Activity all, String text) {
        View[] row = row(all.getWindow().getDecorView(), text);
        // Null when no row holds the text; the note view is searched only inside that row.
        return row == null ? null : noteView(row[0], text);
    }

    static AlertDialog tapNote(Activity all, String text) {
        // Clicking a note opens its action dialog, which is returned as the latest dialog. If no
        // note matches, this throws a NullPointerException.
        allNotesNote(all, text).performClick();
        AppRunner.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(AlertDialog dialog, String label) {
        // Matches the label against String.valueOf of each item and clicks that position, passing
        // the position as the id too. Throws AssertionError when nothing matches.
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                AppRunner.idle();
                return;
            }
        throw new AssertionError("no " + label + " in the dialog");
    }

    @Test
    public void allNotesListsQuestionsWithNotesAndEditsDeletesPlays() throws Exception {
        // Granting up front lets recordAudio's first tap record without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<AMNotesActivity> first = openNotes(main);
        first.get().findViewById(R.id.notes_add_text_btn).performClick();
        writeText(first, "Van Herick grade");
        back(first);
        first.get().findViewById(R.id.notes_add_audio_btn).performClick();
        recordAudio(first, "Angle recording");
        back(first);
        first.get().findViewById(R.id.notes_add_text_btn).performClick();
        writeText(first, "Scratch note");
        back(first);
        row(first.get().getWindow().getDecorView(), "Scratch note")[0].performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        first.get().finish();

        // academyq tab -> All Notes.
        ListView drawer = main.findViewById(R.id.navigation_list);
        drawer.performItemClick(null, 2, 2);
        View decor = main.getWindow().getDecorView();
        // The tab's rows load asynchronously, so the test waits until an "All Notes" row exists.
        AppRunner.waitClock(() -> row(decor, "All Notes") != null);
        row(decor, "All Notes")[0].performClick();
        Intent intent = AppRunner.nextStarted();
        assertEquals(AGAAllNotesActivity.class.getName(), intent.getComponent().getClassName());
        // A controller again, so the screen can be paused and resumed around the text editor
        // below.
        ActivityController<AGAAllNotesActivity> c = Robolectric.buildActivity(AGAAllNotesActivity.class, intent).setup();
        AGAAllNotesActivity all = c.get();
        AppRunner.idle();
        AppRunner.shot(all, "notes-4-all");
        assertNotNull(allNotesNote(all, "Van Herick grade"));
        assertNotNull(allNotesNote(all, "Angle recording"));
        assertNull(row(all.getWindow().getDecorView(), "Scratch note"));

        // The audio note is behind "Show More"; played from its dialog.
        View questionRow = row(all.getWindow().getDecorView(), "Van Herick grade")[0];
        // The audio note sits hidden under the text note's question row. Show More, labelled with
        // the audio count, makes it visible in that same row view.
        View showMore = textView(questionRow, "Show More (1 audio)");
        showMore.performClick();
        View audioNote = noteView(questionRow, "Angle recording");
        assertEquals(View.VISIBLE, audioNote.getVisibility());
        audioNote.performClick();
        AppRunner.idle();
        pick((AlertDialog) ShadowDialog.getLatestDialog(), all.getString(R.string.notes_action_play));
        assertTrue(AMAudioPlayer.getInstance().isActive());

        // Edit the text note from its dialog.
        pick(tapNote(all, "Van Herick grade"), all.getString(R.string.notes_action_edit));
        // The same pause, open and resume sequence that child() and back() use for the notes
        // screen, done by hand for All Notes.
        c.pause();
        AMTextNoteActivity edit = AppRunner.open(AppRunner.nextStarted());
        ((EditText) edit.findViewById(R.id.text_note_edit)).setText("Van Herick grade 2");
        edit.findViewById(R.id.text_note_save_btn).performClick();
        AppRunner.idle();
        c.resume();
        AppRunner.idle();
        assertNotNull(allNotesNote(all, "Van Herick grade 2"));

        // Delete the audio note from its dialog, after confirming.
        pick(tapNote(all, "Angle recording"), all.getString(R.string.notes_action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertNull(allNotesNote(all, "Angle recording"));
        assertNotNull(allNotesNote(all, "Van Herick grade 2"));
        // The deletion goes out after the audio upload that runs in the background.
        AppRunner.waitClock(() -> serverNotes().stream().anyMatch(n -> "audio".equals(n.get("contentType")) && Boolean.TRUE.equals(n.get("deleted"))));
    }

    @Test
    public void exportAsksTheServerToMailTheNotes() throws Exception {
        ActivityController<AMNotesActivity> c = openNotes(main);
        c.get().findViewById(R.id.notes_add_text_btn).performClick();
        // One text note, whose text should appear in the exported mail.
        writeText(c, "Pigment dispersion: Krukenberg spindle");
        back(c);
        c.get().finish();

        // Profile tab -> Export Notes -> YES.
        ListView drawer = main.findViewById(R.id.navigation_list);
        drawer.performItemClick(null, 4, 4);
        AppRunner.idle();
        // The profile tab is inflated later, so the test waits until the export row exists.
        AppRunner.waitClock(() -> main.findViewById(R.id.export_notes_container) != null);
        main.findViewById(R.id.export_notes_container).performClick();
        AppRunner.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // YES makes the app ask the server to send mail. BendServer records it, and the first mail
        // must go to the signed-in user and carry the note text.
        AppRunner.waitClock(() -> !BendServer.mails().isEmpty());
        Map<String, Object> mail = BendServer.mails().get(0);
        assertEquals("dana.whitfield@example.org", mail.get("to"));
        assertTrue(String.valueOf(mail.get("text")).contains("Krukenberg spindle"));
    }
}
