/*
 * Edits or creates one text note for a question and hands it to ChestNotesEndpoint. onCreate runs
 * a fixed chain of steps: readIntent, then readInputs (question id and any note being edited,
 * through the AMNotesActivity helpers), then setupNavBar, findViews and setupViews. Both the title
 * and the prefilled text depend on mNote. save then builds a fresh AMTextNote from the field,
 * reusing the edited note's id, and sends its dictionary with questionID to the endpoint.
 */
package com.evnotra.aao.ui.activity.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestNotesEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.model.AMTextNote;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Writes a new text note for a question, or edits the one passed in the custom parameter "note"
 * ("qa-text-note-detail"). Save stores it through ChestNotesEndpoint.saveNote (qaUserNote and a
 * QA.Note event) and closes with RESULT_OK and the saved note in the extra "note". A note whose
 * text is empty or blank is not saved: the screen stays open with a message.
 */
public class AMTextNoteActivity extends AMModelBaseActivity {

    public static final String EXTRA_NOTE = "note";

    private EditText mNoteText;
    private Button mSaveButton;

    private String mQuestionId;
    private AMTextNote mNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity cannot be restored, it goes back to the launcher and skips the layout
        // and every setup step below.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        setContentView(R.layout.activity_text_note_detail);
        // The order matters: setupNavBar picks its title from mNote, which readInputs sets, and
        // setupViews uses the views that findViews looks up.
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        mQuestionId = AMNotesActivity.questionId(mInputCustomParameters, mInputQueryParameters);
        // The instanceof check means a missing note, or one of another type such as an audio note,
        // leaves mNote null. The screen then treats the text as a new note.
        if (mInputCustomParameters != null && mInputCustomParameters.get(AMNotesActivity.PARAM_NOTE) instanceof AMTextNote) {
            mNote = (AMTextNote) mInputCustomParameters.get(AMNotesActivity.PARAM_NOTE);
        }
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (mInputQueryParameters != null && mInputQueryParameters.get("title") != null) {
                actionBar.setTitle(mInputQueryParameters.get("title").toString());
            } else {
                actionBar.setTitle(mNote != null ? R.string.text_note_title_edit : R.string.text_note_title_new);
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        mNoteText = (EditText) findViewById(R.id.text_note_edit);
        mSaveButton = (Button) findViewById(R.id.text_note_save_btn);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        if (mNote != null && mNote.getNoteText() != null) {
            mNoteText.setText(mNote.getNoteText());
            // Puts the cursor after the loaded text; for "buy milk" the selection is at 8.
            mNoteText.setSelection(mNoteText.getText().length());
        }
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Returns false, and saves nothing, when the text is blank or no question is known.
     */
    boolean save() {
        // Because of the trim, text made only of spaces counts as empty, and saved text loses its
        // leading and trailing spaces.
        String text = mNoteText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.text_note_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mQuestionId == null) {
            // With no question id, the screen closes without saving and without setting a result.
            finish();
            return false;
        }

        long now = System.currentTimeMillis();
        AMTextNote note = new AMTextNote();
        // An edited note keeps its id, so the endpoint receives the same _id again. A new note
        // gets a random UUID with its dashes removed, which is 32 hex characters.
        note.setId(mNote != null && mNote.getId() != null && !mNote.getId().isEmpty()
                ? mNote.getId() : UUID.randomUUID().toString().replace("-", ""));
        note.setNoteText(text);
        // The date is always the time of saving, for edits as well as new notes.
        note.setDate(new Date(now));

        HashMap<String, Object> fields = note.toDictionary();
        fields.put("questionID", mQuestionId);
        ChestNotesEndpoint.getInstance(this).saveNote(fields);
        // Clears the dirty flag only after saveNote has returned, so the note sent back in the
        // result counts as stored.
        note.setIsDirty(false);

        mNote = note;
        Intent data = new Intent();
        data.putExtra(EXTRA_NOTE, note);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int seconds) {
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, seconds);
    }
}
