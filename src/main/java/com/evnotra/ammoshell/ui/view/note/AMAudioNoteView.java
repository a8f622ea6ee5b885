/*
 * Plays back one recorded note inside a list cell and shows its title, date, length and live
 * progress. configureCell binds the note and builds a prepared MediaPlayer through initPlayer. The
 * play/pause button flips the playing flag and goes through onPlay, which starts or pauses the
 * player and then calls setPlaybackState. setPlaybackState swaps the labels and runs a 100 ms
 * timer that refreshes the progress bar and text on the UI thread. The playing and paused flags,
 * mPlayer and progressTimer are shared by these paths, and configureCell must run before
 * setPlaybackState because it looks up the views that method uses.
 */
package com.evnotra.ammoshell.ui.view.note;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMRecordNote;
import com.evnotra.ammoshell.ui.view.AMCircularProgressBar;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AMAudioNoteView extends LinearLayout {

    /**
     * The fixed US locale keeps month and AM/PM names in English whatever the device locale is.
     */
    private DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy, hh:mm a", Locale.US);

    private TextView mProgressLbl;
    private TextView mDurationLbl;
    private AMCircularProgressBar mPlayProgressBar;
    private ImageButton mPlayPauseBtn;
    private AMRecordNote note;

    private MediaPlayer mPlayer;

    public AMAudioNoteView(Context context) {
        super(context);
    }

    public AMAudioNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMAudioNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static final int RECORDER_SAMPLERATE = 44100;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
    private static final int RECORDER_BPP = 16;

    private boolean paused;
    private boolean playing;
    private Timer progressTimer = new Timer();
    private AudioRecord recorder = null;
    private int bufferSize = 0;
    private Thread recordingThread = null;
    private boolean isRecording = false;

    /**
     * Must be called after the cell layout is inflated, since every view is found by id here;
     * resetting both flags and re-creating the player lets a recycled cell start cleanly for a new
     * note.
     */
    public void configureCell(AMRecordNote note) {

        this.note = note;
        playing = false;
        paused = false;
        initPlayer();

        // set note title
        TextView noteName = (TextView) findViewById(R.id.note_title);
        noteName.setText(note.getNoteTitle());

        // set date
        TextView date = (TextView) findViewById(R.id.date_lbl);
        date.setText(dateFormat.format(note.getDate()));

        // set duration
        mDurationLbl = (TextView) findViewById(R.id.duration_lbl);
        // The duration is whole seconds from integer division, so 95400 ms shows as 1 min 35 s; a
        // failed prepare leaves mPlayer null and shows zero.
        displayProgress(mPlayer != null ? mPlayer.getDuration()/1000 : 0, mDurationLbl);

        // set progress
        mProgressLbl = (TextView) findViewById(R.id.progress_lbl);

        // set play pause
        mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause_btn);
        // Flipping the flag before onPlay makes the new value the requested state: true starts
        // playback, false pauses it.
        mPlayPauseBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playing = !playing;
                onPlay(playing);
            }
        });

        mPlayProgressBar = (AMCircularProgressBar) findViewById(R.id.play_progress);
        mPlayProgressBar.setProgress(0);

        setPlaybackState();
    }

    /**
     * While playing, shows the progress label and starts the refresh timer; otherwise stops the
     * timer and shows the duration label unless playback is only paused, so a paused cell keeps
     * its position text.
     */
    public void setPlaybackState() {

        String playIconPath;

        if(playing) {
            mDurationLbl.setVisibility(GONE);
            mProgressLbl.setVisibility(VISIBLE);
            // A cancelled Timer cannot schedule new tasks, so a fresh one is created each time
            // playback starts.
            progressTimer.cancel();
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The view's context must be an Activity, because the label and bar are only
                    // touched on its UI thread.
                    Activity activity = (Activity)getContext();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (playing && mPlayer != null) {

                                int currentPosition = mPlayer.getCurrentPosition();
                                int totalDuration = mPlayer.getDuration();

                                // Updating progress bar
                                int progress = (int)((currentPosition*100)/totalDuration);
                                mPlayProgressBar.setProgress(progress);

                                // draw total duration
                                long durationInSeconds = Math.round(totalDuration/1000);
                                int durationMin = (int) (durationInSeconds / 60);
                                int durationSec = (int) (durationInSeconds % 60);

                                // draw current position
                                long positionInSeconds = Math.round(currentPosition/1000);
                                int positionMin = (int) (positionInSeconds / 60);
                                int positionSec = (int) (positionInSeconds % 60);

                                String txt = String.format(getContext().getString(R.string.progress_replay), positionMin, positionSec, durationMin, durationSec);
                                mProgressLbl.setText(txt);
                            }
                        }
                    });
                }
            }, 100, 100);

            playIconPath = "documents:///assets/pause_icon_clean.png";
        } else {
            if(!paused) {
                mDurationLbl.setVisibility(VISIBLE);
                mProgressLbl.setVisibility(GONE);
            }
            progressTimer.purge();
            progressTimer.cancel();
            playIconPath = "documents:///assets/ic_play.png";
        }
        // If the image cannot be loaded, the button keeps its previous icon.
        Drawable playIcon = AMURLUtils.getImage(getContext(), playIconPath);
        if (playIcon != null) {
            mPlayPauseBtn.setImageDrawable(playIcon);
        }
    }

    private void onPlay(boolean start) {
        if (start) {
            resumePlayer();
        } else {
            pausePlayer();
        }
        setPlaybackState();
    }

    /**
     * On IOException the failure is logged and the player is released.
     */
    private void initPlayer() {
        // Releasing any earlier player first means rebinding or restarting never leaves two
        // players held at once.
        stopPlaying();
        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(note.getAudioPath());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player, so the next press goes through initPlayer
                    // again and replays from the start; flipping the flag turns the button back to
                    // play.
                    if(playing) {
                        playing = !playing;
                        stopPlaying();
                        mPlayProgressBar.setProgress(0);
                        setPlaybackState();
                    }
                }
            });

            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.d("AudioRecord", "time" + percent);
                }
            });

            // Prepare is synchronous, so the duration can be read as soon as this returns.
            mPlayer.prepare();
        } catch (IOException e) {
            Log.e("AudioRecord", "prepare() failed", e);
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void pausePlayer() {
        if(mPlayer != null) {
            paused = true;
            mPlayer.pause();
        }
    }

    private void resumePlayer() {
        if(mPlayer == null) {
            initPlayer();
        }
        // initPlayer leaves mPlayer null when prepare fails; clearing playing then keeps the
        // button on play.
        if(mPlayer == null) {
            playing = false;
            return;
        }
        paused = false;
        mPlayer.start();
    }

    /**
     * Takes seconds and formats them with the progress string as minutes and seconds, e.g. 125
     * gives 2 and 5.
     */
    private void displayProgress(double durationInSeconds, TextView textView) {
        long seconds = Math.round(durationInSeconds);
        int min = (int) (seconds / 60);
        int sec = (int) (seconds % 60);
        String txt = String.format(getContext().getString(R.string.progress), min, sec);
        textView.setText(txt);
    }
}
