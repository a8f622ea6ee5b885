/*
 * Lists every question that has notes and lets the user act on each note. On each onResume,
 * loadData gets from ChestNotesEndpoint the ids of questions with notes and fetches those
 * questions through ChestQuestionListEndpoint. It turns each question's note rows into AMNote
 * objects and refills mQuestions, the list the adapter was given. Note taps come back through
 * displayBottomDialog, whose actions play or stop audio on the shared AMAudioPlayer, open the note
 * editor, or delete after a confirmation. mPlayedPath links playback to this screen, so onPause
 * and stopPlayback stop only audio that this screen started.
 */
package com.evnotra.aao.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestMenuEndpoint;
import com.evnotra.aao.data.sync.provider.ChestNotesEndpoint;
import com.evnotra.aao.data.sync.provider.ChestQuestionListEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.aao.model.AGAMainMenu;
import com.evnotra.aao.model.ChestQuestion;
import com.evnotra.aao.ui.activity.notes.AMNotesActivity;
import com.evnotra.aao.ui.adapter.AGAAllNotesAdapter;
import com.evnotra.ammoshell.audio.AMAudioPlayer;
import com.evnotra.ammoshell.model.AMNote;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.model.AMTextNote;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListWithEmptyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every question the user has notes on ("qa-allnotes-list", AMNotesListScreen), each with its
 * notes, through AGAAllNotesAdapter. A tap on a note opens a dialog at the bottom of the screen to
 * edit, delete or (for audio) play it; a tap on a question opens it in the pager.
 */
public class AGAAllNotesActivity extends AMNativeListWithEmptyActivity {

    /**
     * Request code given to AMNotesActivity.openNoteScreen when a note is opened for editing.
     */
    private static final int REQUEST_EDIT_NOTE = 9301;

    private AGAMainMenu mMenu;
    /**
     * The adapter gets this same list instance in populateAdapter, so loadData clears and refills
     * it in place; assigning a new list would leave the adapter on the old one.
     */
    private final List<ChestQuestion> mQuestions = new ArrayList<>();
    /**
     * Each new note dialog replaces this reference, so onPause can dismiss the one that is open.
     */
    private AlertDialog mBottomDialog;
    /** The recording this screen started, so leaving it stops only that. */
    private String mPlayedPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!canRestoreActivity(savedInstanceState)) {
            return;
        }
        // Set only when the base layout provides the empty-state title view.
        if (mNoDataTitle != null) {
            mNoDataTitle.setText(R.string.all_notes_empty);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so edits made in a note screen or in the pager show at once.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops audio this screen started and closes the note dialog, so no
        // action runs later on a note that the next onResume reload may have changed.
        stopPlayback();
        if (mBottomDialog != null && mBottomDialog.isShowing()) {
            mBottomDialog.dismiss();
        }
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        // The menu item arrives as a custom parameter when the screen is opened from the menu; the
        // instanceof check also skips values of any other type.
        if (mInputCustomParameters != null && mInputCustomParameters.get("menu") instanceof AGAMainMenu) {
            mMenu = (AGAMainMenu) mInputCustomParameters.get("menu");
        }
        if (mMenu == null) {
            // Opened from a link rather than from the menu: a menu item is made from the query.
            mMenu = new AGAMainMenu();
            mMenu.contentType = "notes";
            // A query title such as "My notes" becomes the menu title; without one the
            // all_notes_title string is used.
            mMenu.title = mInputQueryParameters != null && mInputQueryParameters.get("title") != null
                    ? mInputQueryParameters.get("title").toString() : getString(R.string.all_notes_title);
        }
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The default title is set here only when neither the query parameters nor the content
            // model carry a title.
            boolean titled = (mInputQueryParameters != null && mInputQueryParameters.get("title") != null)
                    || (mContentModel != null && mContentModel.title != null);
            if (!titled) {
                actionBar.setTitle(R.string.all_notes_title);
            }
        }
    }

    @Override
    protected BaseAdapter populateAdapter() {
        return new AGAAllNotesAdapter(this, mQuestions, mMenu, lockedQuestionAlert());
    }

    @Override
    protected void setupNativeListView() {
        super.setupNativeListView();
        // The list does not depend on the screen having content.
        if (mListAdapter == null) {
            mListAdapter = populateAdapter();
            mNativeListView.setAdapter(mListAdapter);
            checkVisibility();
        }
    }

    /**
     * The title and message the screen gives for a question the user has no access to, or null
     * for the adapter's defaults.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> lockedQuestionAlert() {
        // The content model and its alerts map may both be missing, and the entry is used only
        // when it is a map.
        if (mContentModel != null && mContentModel.alerts != null
                && mContentModel.alerts.get("QAQuestionNotActivatedAlert") instanceof Map) {
            return (Map<String, Object>) mContentModel.alerts.get("QAQuestionNotActivatedAlert");
        }
        return null;
    }

    private void loadData() {
        // Clearing first drops any question whose last note was deleted since the previous load.
        mQuestions.clear();
        mQuestions.addAll(fetchQuestionsWithNotes());
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        checkVisibility();
    }

    /**
     * The questions that have notes, with userFields "notes" turned into a list of AMNote. The
     * question list endpoint gives each question's notes as rows; questions whose notes are all
     * deleted are left out.
     */
    @SuppressWarnings("unchecked")
    private List<ChestQuestion> fetchQuestionsWithNotes() {
        List<ChestQuestion> result = new ArrayList<>();
        // The ids come back as one string; an empty one means no question has notes, and no
        // question query is made.
        String questionIds = ChestNotesEndpoint.getInstance(this).questionIdsWithNotes();
        if (TextUtils.isEmpty(questionIds)) {
            return result;
        }

        ChestQuestionListEndpoint endpoint = ChestQuestionListEndpoint.getInstance(this);
        // The product id, the notes content type and the wanted ids are set on the endpoint before
        // fetchObjects runs with them.
        endpoint.setProductId(ChestMenuEndpoint.getInstance(this).getProductId());
        HashMap<String, String> params = new HashMap<>();
        params.put("contentType", "notes");
        params.put("neededQuestionIds", questionIds);
        endpoint.setParameters(params);
        Map<String, Object> response = endpoint.setAllQuestions(false).fetchObjects();

        List<ChestQuestion> questions = (List<ChestQuestion>) response.get("questions");
        if (questions == null) {
            return result;
        }
        for (ChestQuestion question : questions) {
            // Rows of any type other than a List are passed on as null.
            Object rows = question.userFields.get("notes");
            ArrayList<AMNote> notes = AMNotesActivity.notesFromDictionaries(
                    rows instanceof List ? (List<HashMap<String, Object>>) rows : null);
            if (notes.isEmpty()) {
                continue;
            }
            // The raw rows are replaced in the same map by the converted AMNote list, and the
            // question is flagged as having notes.
            question.userFields.put("notes", notes);
            question.userFields.put("hasNotes", true);
            result.add(question);
        }
        return result;
    }

    /**
     * Called by AGAAllNotesAdapter when a note is tapped. The dialog sits at the bottom of the
     * screen and offers Edit and Delete, and Play / Stop for an audio note.
     */
    public void displayBottomDialog(final String questionId, final AMNote note, final boolean isTextNote) {
        final List<String> labels = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();

        // Only audio notes get Play or Stop; which label shows depends on whether this note's file
        // is playing when the dialog is built.
        if (!isTextNote && note instanceof AMRecordNote) {
            final String path = ((AMRecordNote) note).getAudioPath();
            final boolean playing = isPlaying(path);
            labels.add(getString(playing ? R.string.notes_action_stop : R.string.notes_action_play));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    // "playing" was captured when the dialog opened, so the path is checked again
                    // before stopping. For example, if note A was playing at that time and another
                    // recording is playing by the tap, Stop leaves that one running but still
                    // clears mPlayedPath.
                    if (playing) {
                        if (isPlaying(path)) {
                            AMAudioPlayer.getInstance().stop();
                        }
                        mPlayedPath = null;
                    } else if (!TextUtils.isEmpty(path) && AMAudioPlayer.getInstance().play(path)) {
                        mPlayedPath = path;
                    } else {
                        Toast.makeText(AGAAllNotesActivity.this, R.string.notes_play_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        labels.add(getString(R.string.notes_action_edit));
        actions.add(new Runnable() {
            @Override
            public void run() {
                // Playback this screen started stops before the editor opens.
                stopPlayback();
                AMNotesActivity.openNoteScreen(AGAAllNotesActivity.this,
                        isTextNote ? AMNotesActivity.DEFAULT_TEXT_SCREEN : AMNotesActivity.DEFAULT_AUDIO_SCREEN,
                        questionId, note, REQUEST_EDIT_NOTE);
            }
        });
        labels.add(getString(R.string.notes_action_delete));
        actions.add(new Runnable() {
            @Override
            public void run() {
                confirmDelete(questionId, note);
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(noteTitle(note))
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row; labels and actions were added in
                        // pairs, so the same index picks the matching action.
                        actions.get(which).run();
                    }
                })
                .setNegativeButton(R.string.notes_cancel, null)
                .create();
        mBottomDialog = dialog;
        dialog.show();
        // After show(), the dialog's window is moved to the bottom of the screen and stretched to
        // the full width.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private String noteTitle(AMNote note) {
        // Text notes are titled by their text and audio notes by their title; other note types,
        // and empty text, get notes_list_title.
        String text = note instanceof AMTextNote ? ((AMTextNote) note).getNoteText()
                : note instanceof AMRecordNote ? ((AMRecordNote) note).getNoteTitle() : null;
        if (TextUtils.isEmpty(text)) {
            return getString(R.string.notes_list_title);
        }
        // Long notes are cut to one short line.
        return text.length() > 60 ? text.substring(0, 57) + "..." : text;
    }

    private void confirmDelete(final String questionId, final AMNote note) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notes_delete_title)
                .setMessage(R.string.notes_delete_message)
                .setPositiveButton(R.string.notes_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If this note's recording is playing, it is stopped before the note is
                        // deleted.
                        if (note instanceof AMRecordNote && isPlaying(((AMRecordNote) note).getAudioPath())) {
                            AMAudioPlayer.getInstance().stop();
                            mPlayedPath = null;
                        }
                        AMNotesActivity.deleteNote(AGAAllNotesActivity.this, questionId, note);
                        // After the reload the note is gone, and a question whose last note it was
                        // drops out of the list.
                        loadData();
                    }
                })
                .setNegativeButton(R.string.notes_cancel, null)
                .show();
    }

    private boolean isPlaying(String path) {
        AMAudioPlayer player = AMAudioPlayer.getInstance();
        // A path counts as playing only if the shared player holds exactly that path and is
        // active; a null path never counts.
        return path != null && path.equals(player.getPath()) && player.isActive();
    }

    private void stopPlayback() {
        if (isPlaying(mPlayedPath)) {
            AMAudioPlayer.getInstance().stop();
        }
        // Cleared even when nothing was stopped, for example when the playback had already ended
        // on its own.
        mPlayedPath = null;
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int seconds) {
        // Viewing time is reported with the analytics map of the screen's content.
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, seconds);
    }
}
