package com.evnotra.aao.ui.activity.notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestNotesEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.ammoshell.model.AMNote;
import com.evnotra.ammoshell.model.AMNotesContent;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.model.AMTextNote;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.list.AMNativeListWithEmptyActivity;
import com.evnotra.ammoshell.ui.adapter.AMNotesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notes of one question ("qa-note-list", AGANotesScreen). Lists the question's text and audio
 * notes, newest first; a tap opens the note's detail screen, a long press deletes it, and the two
 * buttons under the list add a text or an audio note through the content's textScreen and
 * audioScreen. The notes shown are always handed back as RESULT_OK with the Serializable extra
 * "notes" (an ArrayList of AMNote), so the caller can refresh the question.
 */
public class AMNotesActivity extends AMNativeListWithEmptyActivity {

    public static final String EXTRA_NOTES = "notes";

    /** Custom (or query) parameter naming the question. */
    public static final String PARAM_QUESTION_ID = "questionID";
    /** Custom parameter holding the AMNote a detail screen edits; absent for a new note. */
    public static final String PARAM_NOTE = "note";

    public static final String DEFAULT_TEXT_SCREEN = "qa-text-note-detail";
    public static final String DEFAULT_AUDIO_SCREEN = "qa-audio-note-detail";

    /** Folder under the app's files folder that holds recorded notes. */
    public static final String AUDIO_NOTES_FOLDER = "notes";

    private static final int REQUEST_TEXT_NOTE = 9101;
    private static final int REQUEST_AUDIO_NOTE = 9102;

    private String mQuestionId;
    private final ArrayList<AMNote> mNotes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!canRestoreActivity(savedInstanceState)) {
            return;
        }
        if (mNoDataTitle != null) {
            mNoDataTitle.setText(R.string.notes_list_empty);
        }
        updateResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so notes written or changed in a detail screen show at once.
        loadNotes();
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        mQuestionId = questionId(mInputCustomParameters, mInputQueryParameters);
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            boolean titled = (mInputQueryParameters != null && mInputQueryParameters.get("title") != null)
                    || (mContentModel != null && mContentModel.title != null);
            if (!titled) {
                actionBar.setTitle(R.string.notes_list_title);
            }
        }
    }

    @Override
    protected BaseAdapter populateAdapter() {
        return new NotesListAdapter(this, mNotes);
    }

    @Override
    protected void setupNativeListView() {
        super.setupNativeListView();
        // The base class builds the adapter only when the screen has content; the notes list does
        // not depend on it.
        if (mListAdapter == null) {
            mListAdapter = populateAdapter();
            mNativeListView.setAdapter(mListAdapter);
            checkVisibility();
        }
    }

    /**
     * Adds the bar with the two add buttons under the list, whether or not the screen has a model.
     */
    @Override
    protected void setupFooter() {
        View addBar = getLayoutInflater().inflate(R.layout.view_notes_list_add_bar, mRootLayout, false);
        Button addText = (Button) addBar.findViewById(R.id.notes_add_text_btn);
        Button addAudio = (Button) addBar.findViewById(R.id.notes_add_audio_btn);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoteScreen(AMNotesActivity.this, getTextScreen(), mQuestionId, null, REQUEST_TEXT_NOTE);
            }
        });
        addAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNoteScreen(AMNotesActivity.this, getAudioScreen(), mQuestionId, null, REQUEST_AUDIO_NOTE);
            }
        });
        mRootLayout.addView(addBar);
    }

    private void loadNotes() {
        mNotes.clear();
        if (mQuestionId != null) {
            mNotes.addAll(notesFromDictionaries(
                    ChestNotesEndpoint.getInstance(this).existingNotesForQuestionID(mQuestionId)));
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        checkVisibility();
        updateResult();
    }

    /**
     * The result always carries the notes now shown, so a deletion reaches the caller too.
     */
    private void updateResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_NOTES, new ArrayList<>(mNotes));
        setResult(RESULT_OK, data);
    }

    public List<AMNote> getNotes() {
        return new ArrayList<>(mNotes);
    }

    private String getTextScreen() {
        if (mContentModel instanceof AMNotesContent && !TextUtils.isEmpty(((AMNotesContent) mContentModel).textScreen)) {
            return ((AMNotesContent) mContentModel).textScreen;
        }
        return DEFAULT_TEXT_SCREEN;
    }

    private String getAudioScreen() {
        if (mContentModel instanceof AMNotesContent && !TextUtils.isEmpty(((AMNotesContent) mContentModel).audioScreen)) {
            return ((AMNotesContent) mContentModel).audioScreen;
        }
        return DEFAULT_AUDIO_SCREEN;
    }

    private void openNote(AMNote note) {
        if (note instanceof AMRecordNote) {
            openNoteScreen(this, getAudioScreen(), mQuestionId, note, REQUEST_AUDIO_NOTE);
        } else {
            openNoteScreen(this, getTextScreen(), mQuestionId, note, REQUEST_TEXT_NOTE);
        }
    }

    private void confirmDelete(final AMNote note) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notes_delete_title)
                .setMessage(R.string.notes_delete_message)
                .setPositiveButton(R.string.notes_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(AMNotesActivity.this, mQuestionId, note);
                        loadNotes();
                    }
                })
                .setNegativeButton(R.string.notes_cancel, null)
                .show();
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int seconds) {
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, seconds);
    }

    /**
     * The question id a note screen was opened for: from its custom parameters, else from its url's
     * query; null when neither holds one.
     */
    static String questionId(Map<String, Object> custom, Map<String, Object> query) {
        if (custom != null && custom.get(PARAM_QUESTION_ID) != null) {
            return custom.get(PARAM_QUESTION_ID).toString();
        }
        return query != null && query.get(PARAM_QUESTION_ID) != null ? query.get(PARAM_QUESTION_ID).toString() : null;
    }

    /**
     * Rows of qaUserNote (as ChestNotesEndpoint returns them) turned into notes: contentType
     * "audio" gives an AMRecordNote, anything else an AMTextNote. Order is kept.
     */
    public static ArrayList<AMNote> notesFromDictionaries(List<? extends Map<String, Object>> rows) {
        ArrayList<AMNote> notes = new ArrayList<>();
        if (rows == null) {
            return notes;
        }
        for (Map<String, Object> row : rows) {
            if (row == null) {
                continue;
            }
            HashMap<String, Object> dictionary = new HashMap<>(row);
            if ("audio".equals(String.valueOf(dictionary.get("contentType")))) {
                notes.add(AMRecordNote.fromDictionary(dictionary));
            } else {
                notes.add(AMTextNote.fromDictionary(dictionary));
            }
        }
        return notes;
    }

    /**
     * Opens a note detail screen (text or audio) for a new note (note null) or for editing one.
     */
    public static void openNoteScreen(Activity activity, String screenUrl, final String questionId, final AMNote note, int requestCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(PARAM_QUESTION_ID, questionId);
        if (note != null) {
            params.put(PARAM_NOTE, note);
        }
        AMScreenFactory.getInstance().openScreenUrlWithResult(activity, screenUrl, params, requestCode);
    }

    /**
     * Marks the note deleted in qaUserNote and queues its QA.Note event. A recording kept in the
     * app's notes folder is removed as well.
     */
    public static void deleteNote(Context context, String questionId, AMNote note) {
        // The note's own dictionary (_id, contentType, text, path) marked deleted now.
        HashMap<String, Object> fields = note.toDictionary();
        fields.put("questionID", questionId);
        fields.put("occurredAt", System.currentTimeMillis() * 1000000L);
        fields.put("deleted", "1");
        if (fields.get("contentType") == null) {
            fields.put("contentType", note instanceof AMRecordNote ? "audio" : "text");
        }
        ChestNotesEndpoint.getInstance(context).saveNote(fields);

        if (note instanceof AMRecordNote) {
            deleteRecordingFile(context, ((AMRecordNote) note).getAudioPath());
        }
    }

    /**
     * Deletes a recording, but only one inside the app's notes folder.
     */
    static void deleteRecordingFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File folder = new File(context.getFilesDir(), AUDIO_NOTES_FOLDER);
        if (folder.getAbsolutePath().equals(file.getAbsoluteFile().getParent()) && file.exists()) {
            file.delete();
        }
    }

    /**
     * The shell's notes adapter, with a tap opening the note and a long press deleting it.
     */
    private class NotesListAdapter extends AMNotesAdapter {

        NotesListAdapter(Context context, List<AMNote> notes) {
            super(context, notes);
        }

        @Override
        protected void populateViews(View parent, int position, final AMNote item) {
            super.populateViews(parent, position, item);
            if (parent == null) {
                return;
            }
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNote(item);
                }
            });
            parent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(item);
                    return true;
                }
            });
        }
    }
}
