/*
 * Records, plays and saves one audio note for a question. While a take runs, its state lives in
 * mRecorder, mRecording, mRecordingStartedAt and mRecordingInProgressPath. stopRecording moves a
 * finished take into mRecordingPath and mRecordedSeconds, which Play and Save then use. A
 * main-thread ticker refreshes the time label and the play button every 250 ms while recording, or
 * while AMAudioPlayer plays this screen's file, and reposts itself only in those cases. A file
 * that is not the passed-in note's own is deleted when a new take replaces it, and at onDestroy
 * when it was never saved; after a save, the note's old file is deleted when the note now points
 * to a new one.
 */
package com.evnotra.aao.ui.activity.notes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evnotra.aao.R;
import com.evnotra.aao.data.sync.provider.ChestNotesEndpoint;
import com.evnotra.aao.data.sync.utils.ChestAnalyticsHelper;
import com.evnotra.ammoshell.audio.AMAudioPlayer;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.activity.AMModelBaseActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Records an audio note for a question, or plays and re-records the one passed in the custom
 * parameter "note" ("qa-audio-note-detail"). The recording is an AAC file in MPEG-4 (.m4a) in the
 * app's notes folder; playback goes through AMAudioPlayer. Save stores the note through
 * ChestNotesEndpoint.saveNote, which uploads the file with its QA.Note event, and closes with
 * RESULT_OK and the saved note in the extra "note". Without a recording nothing is saved.
 */
public class AMAudioNoteActivity extends AMModelBaseActivity {

    /**
     * Key of the result extra that holds the saved AMRecordNote.
     */
    public static final String EXTRA_NOTE = "note";

    private static final String TAG = AMAudioNoteActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to start the recording once microphone access is
     * granted.
     */
    private static final int REQUEST_RECORD_AUDIO = 9201;
    /**
     * The label shows whole seconds, so a 250 ms refresh keeps it less than a quarter second
     * behind.
     */
    private static final long TICK_MS = 250;

    private EditText mTitleEdit;
    private TextView mTimeText;
    private Button mRecordButton;
    private Button mPlayButton;
    private Button mSaveButton;

    private String mQuestionId;
    private AMRecordNote mNote;

    /**
     * Set only between a successful startRecording and the next stopRecording;
     * mRecordingInProgressPath names the running take's file, which becomes mRecordingPath only if
     * the take finishes.
     */
    private MediaRecorder mRecorder;
    private boolean mRecording;
    private long mRecordingStartedAt;
    private String mRecordingInProgressPath;

    /** The recording that Save stores: the note's own file until a new one is made. */
    private String mRecordingPath;
    /**
     * Length in whole seconds of the recording in mRecordingPath, taken from the note or from the
     * last finished take.
     */
    private int mRecordedSeconds;
    /**
     * Set by save so that onDestroy keeps the saved file.
     */
    private boolean mSaved;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            updatePlayButton();
            // Once neither recording nor playback is running, the ticker stops reposting; the
            // methods that start it remove pending callbacks first, so only one chain runs.
            if (mRecording || isPlayingOwnRecording()) {
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        setContentView(R.layout.activity_audio_note_detail);
        readIntent();
        readInputs();
        setupNavBar();
        findViews();
        setupViews();
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        // The question id may come from either parameter set, or be null; save then closes the
        // screen without saving.
        mQuestionId = AMNotesActivity.questionId(mInputCustomParameters, mInputQueryParameters);
        if (mInputCustomParameters != null && mInputCustomParameters.get(AMNotesActivity.PARAM_NOTE) instanceof AMRecordNote) {
            mNote = (AMRecordNote) mInputCustomParameters.get(AMNotesActivity.PARAM_NOTE);
        }
        if (mNote != null) {
            // An edited note starts with its own file and length, so Play works before anything
            // new is recorded.
            mRecordingPath = mNote.getAudioPath();
            mRecordedSeconds = mNote.getRecordedSecond();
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
                // A query title wins; otherwise the title depends on whether a note was passed in.
                actionBar.setTitle(mNote != null ? R.string.audio_note_title_edit : R.string.audio_note_title_new);
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        mTitleEdit = (EditText) findViewById(R.id.audio_note_title_edit);
        mTimeText = (TextView) findViewById(R.id.audio_note_time_txv);
        mRecordButton = (Button) findViewById(R.id.audio_note_record_btn);
        mPlayButton = (Button) findViewById(R.id.audio_note_play_btn);
        mSaveButton = (Button) findViewById(R.id.audio_note_save_btn);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The field is prefilled only for an existing note with a title; if it is left empty, save
        // uses audio_note_default_title.
        if (mNote != null && mNote.getNoteTitle() != null) {
            mTitleEdit.setText(mNote.getNoteTitle());
        }
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecording();
                } else {
                    requestRecording();
                }
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Sets the starting state: for a new note, Play and Save stay disabled until a take
        // exists.
        updateControls();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends a recording (it is kept) and stops this note's playback.
        if (mRecording) {
            stopRecording();
        }
        if (isPlayingOwnRecording()) {
            AMAudioPlayer.getInstance().stop();
        }
        // Nothing is running anymore, so the ticker is removed and updateControls shows the
        // stopped state.
        mHandler.removeCallbacks(mTicker);
        updateControls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recorder that is still held is released here; stopRecording normally releases it
        // earlier.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        // A new recording that was never saved is thrown away.
        if (!mSaved && mRecordingPath != null && (mNote == null || !mRecordingPath.equals(mNote.getAudioPath()))) {
            // For example, a note with file A re-recorded to B and then left without Save: B is
            // deleted and A stays.
            AMNotesActivity.deleteRecordingFile(this, mRecordingPath);
        }
    }

    private void requestRecording() {
        // The microphone permission is checked at runtime; when it has to be asked for, recording
        // starts from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty grantResults, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(this, R.string.audio_note_permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Records into a new file; the previous recording stays until the new one is finished.
     */
    boolean startRecording() {
        // A second start during a take does nothing and reports success.
        if (mRecording) {
            return true;
        }
        // This note's playback is stopped so that recording and playback never run at once.
        if (isPlayingOwnRecording()) {
            AMAudioPlayer.getInstance().stop();
        }
        File folder = new File(getFilesDir(), AMNotesActivity.AUDIO_NOTES_FOLDER);
        // A folder that cannot be made is only logged; the attempt goes on, and a failure to start
        // is handled by the catch below.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "Cannot create " + folder);
        }
        // A random UUID without dashes gives a 32-character name, so a new take never overwrites
        // the previous file.
        File file = new File(folder, UUID.randomUUID().toString().replace("-", "") + ".m4a");

        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder and output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "Recording failed to start", e);
            // On failure the recorder is released and its file removed; the recording state is
            // untouched, so the previous recording stays usable.
            recorder.release();
            file.delete();
            Toast.makeText(this, R.string.audio_note_record_failed, Toast.LENGTH_LONG).show();
            return false;
        }
        mRecorder = recorder;
        mRecordingInProgressPath = file.getAbsolutePath();
        mRecording = true;
        // elapsedRealtime is unaffected by changes to the wall clock, so the measured length stays
        // right if the clock moves.
        mRecordingStartedAt = SystemClock.elapsedRealtime();
        updateControls();
        // Any pending tick is removed before posting, so only one ticker chain runs.
        mHandler.removeCallbacks(mTicker);
        mHandler.post(mTicker);
        return true;
    }

    /**
     * Ends the recording in progress; it becomes the one Save stores. A recording that fails to
     * finish is dropped and the previous one is kept.
     */
    void stopRecording() {
        if (!mRecording || mRecorder == null) {
            return;
        }
        // Measured before stop, in whole seconds with the fraction dropped: a take of 4.9 s counts
        // as 4.
        int seconds = (int) ((SystemClock.elapsedRealtime() - mRecordingStartedAt) / 1000);
        boolean finished = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when the recorder got no data at all.
            Log.w(TAG, "Recording could not be finished", e);
            finished = false;
        }
        // The recorder is released whether or not stop succeeded, and a new one is made for the
        // next take.
        mRecorder.release();
        mRecorder = null;
        mRecording = false;

        if (finished) {
            // The replaced recording is dropped unless it belongs to the stored note.
            if (mRecordingPath != null && (mNote == null || !mRecordingPath.equals(mNote.getAudioPath()))) {
                AMNotesActivity.deleteRecordingFile(this, mRecordingPath);
            }
            // For example, a new note recorded as X and then again as Y: finishing Y deletes X,
            // and Y becomes the recording that Save stores.
            mRecordingPath = mRecordingInProgressPath;
            mRecordedSeconds = seconds;
        } else {
            // Only the failed take's file goes; mRecordingPath and mRecordedSeconds keep the
            // previous recording.
            AMNotesActivity.deleteRecordingFile(this, mRecordingInProgressPath);
            Toast.makeText(this, R.string.audio_note_record_failed, Toast.LENGTH_LONG).show();
        }
        mRecordingInProgressPath = null;
        updateControls();
    }

    void togglePlayback() {
        // Nothing can be played without a recording, and Play does nothing while recording.
        if (TextUtils.isEmpty(mRecordingPath) || mRecording) {
            return;
        }
        AMAudioPlayer player = AMAudioPlayer.getInstance();
        // A tap while this file plays pauses it; otherwise startPlaying is asked for this file,
        // and a false result shows the failure toast.
        if (isPlayingOwnRecording()) {
            player.pause();
        } else if (!player.startPlaying(mRecordingPath)) {
            Toast.makeText(this, R.string.notes_play_failed, Toast.LENGTH_SHORT).show();
        }
        updateControls();
        // The ticker is restarted so the label follows the play position; after a pause it runs
        // once and stops.
        mHandler.removeCallbacks(mTicker);
        mHandler.post(mTicker);
    }

    /**
     * Returns false, and saves nothing, when there is no recording or no question.
     */
    boolean save() {
        // A take still running is finished first, so it is the one that gets saved.
        if (mRecording) {
            stopRecording();
        }
        if (TextUtils.isEmpty(mRecordingPath)) {
            Toast.makeText(this, R.string.audio_note_no_recording, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Without a question the note is not saved: the screen closes with mSaved still false, so
        // onDestroy deletes a new recording.
        if (mQuestionId == null) {
            finish();
            return false;
        }
        if (isPlayingOwnRecording()) {
            AMAudioPlayer.getInstance().stop();
        }

        String title = mTitleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            title = getString(R.string.audio_note_default_title);
        }
        long now = System.currentTimeMillis();

        AMRecordNote note = new AMRecordNote();
        // An existing note keeps its id, while a new note gets a fresh 32-character one.
        note.setId(mNote != null && mNote.getId() != null && !mNote.getId().isEmpty()
                ? mNote.getId() : UUID.randomUUID().toString().replace("-", ""));
        note.setNoteTitle(title);
        note.setAudioPath(mRecordingPath);
        note.setRecordedSecond(mRecordedSeconds);
        note.setDate(new Date(now));

        HashMap<String, Object> fields = note.toDictionary();
        // The stored fields are the note's own dictionary plus the question it belongs to.
        fields.put("questionID", mQuestionId);
        ChestNotesEndpoint.getInstance(this).saveNote(fields);
        note.setIsDirty(false);

        // A note re-recorded here no longer needs its old file.
        if (mNote != null && mNote.getAudioPath() != null && !mNote.getAudioPath().equals(mRecordingPath)) {
            AMNotesActivity.deleteRecordingFile(this, mNote.getAudioPath());
        }

        // Marks the save so onDestroy keeps the file that was just saved.
        mSaved = true;
        mNote = note;
        Intent data = new Intent();
        data.putExtra(EXTRA_NOTE, note);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    boolean isRecording() {
        return mRecording;
    }

    String getRecordingPath() {
        return mRecordingPath;
    }

    private boolean isPlayingOwnRecording() {
        AMAudioPlayer player = AMAudioPlayer.getInstance();
        // Counts only when the shared player holds this screen's file and is active; another note
        // playing does not count.
        return mRecordingPath != null && mRecordingPath.equals(player.getPath()) && player.isActive();
    }

    private void updateControls() {
        // The views are null when onCreate returned early, yet onPause still calls this method.
        if (mRecordButton == null) {
            return;
        }
        mRecordButton.setText(mRecording ? R.string.audio_note_stop : R.string.audio_note_record);
        mPlayButton.setEnabled(!mRecording && !TextUtils.isEmpty(mRecordingPath));
        // Save stays enabled while recording, because save finishes the take before storing it.
        mSaveButton.setEnabled(!TextUtils.isEmpty(mRecordingPath) || mRecording);
        updatePlayButton();
        updateTime();
    }

    private void updatePlayButton() {
        if (mPlayButton != null) {
            mPlayButton.setText(isPlayingOwnRecording() ? R.string.audio_note_pause : R.string.audio_note_play);
        }
    }

    /**
     * Shows the running time while recording, the position while playing, and otherwise the
     * length of the recording.
     */
    private void updateTime() {
        if (mTimeText == null) {
            return;
        }
        int seconds;
        if (mRecording) {
            seconds = (int) ((SystemClock.elapsedRealtime() - mRecordingStartedAt) / 1000);
        } else if (isPlayingOwnRecording()) {
            // The player position is in milliseconds and is cut to whole seconds.
            seconds = AMAudioPlayer.getInstance().getCurrentPosition() / 1000;
        } else {
            seconds = mRecordedSeconds;
        }
        // For example, 125 seconds passes 2 minutes and 5 seconds to the progress string.
        mTimeText.setText(getString(R.string.progress, seconds / 60, seconds % 60));
    }

    @Override
    public void analyticSendViewed(AMScreen screen, int seconds) {
        // Viewing time is reported with the analytics map of the screen's content.
        ChestAnalyticsHelper.sendViewed(screen.getScreenContent().analytics, seconds);
    }
}
