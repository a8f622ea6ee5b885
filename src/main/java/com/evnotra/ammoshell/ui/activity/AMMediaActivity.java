/*
 * Plays one audio track and lets the user step through a list of tracks handed over by the caller.
 * Inputs are read first: the query parameters give the current track's id, title, description and
 * source, and the custom parameters give the list and the starting index. Views are then found and
 * wired, and setupViews loads the track. Prev and next change position and call initNewPage, which
 * parses the selected item's screen string and reruns setupViews and setupNavBar. A one-second
 * timer polls the shared AMAudioPlayer to update the time label and seek bar, while a settings
 * observer registered from onResume to onPause keeps the volume bar in step.
 */
package com.evnotra.ammoshell.ui.activity;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.audio.AMAudioPlayer;
import com.evnotra.ammoshell.db.DBDataParser;
import com.evnotra.ammoshell.model.AMScreen;
import com.evnotra.ammoshell.ui.models.AMMediaModel;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AMMediaActivity extends AMModelBaseActivity {
    private String id_2;
    private String title;
    private String desc;
    private String audioSrc;
    private ImageButton prevBtn;
    private ImageButton playBtn;
    private ImageButton nextBtn;
    private TextView timeLbl;
    private SeekBar audioProgress;

    /**
     * Index into items of the track shown. The prev and next guards keep it within 0..size-1, but
     * the starting value is taken from the custom parameters as given.
     */
    private int position;
    private List<AMMediaModel.AMMediaItem> items;

    private TextView descTxv;
    /**
     * Shared player instance, so its playback and path carry across pages and activities;
     * setupViews compares that path with audioSrc.
     */
    private AMAudioPlayer audioPlayer = AMAudioPlayer.getInstance();

    private TimerTask timerTask;
    /**
     * One Timer thread per activity; initTimer schedules the polling task on it, and onDestroy
     * cancels both.
     */
    private Timer timer = new Timer();

    private ProgressBar progressBar;
    private ImageButton lowVolumeBtn;
    private ImageButton maxVolumeBtn;
    private SeekBar volumeSeekBar;

    private VolumeObserver volumeObserver;

    /**
     * Holds the delayed start of a new track; it is cleared before each post, so only the latest
     * pending start runs when the user taps quickly.
     */
    private Handler startHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_audio);
        readIntent();
        readInputs();
        findViews();
        setupViews();
        setupNavBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling task and its thread so nothing updates views after destruction, and
        // drops any pending delayed start; the shared player itself is not paused here.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timer.cancel();
        timer.purge();
        startHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void readInputs() {
        super.readInputs();
        if (mInputQueryParameters != null) {
            // Query parameters describe the current track; custom parameters carry the whole list
            // and the current index.
            id_2 = DBDataParser.getNotNull(mInputQueryParameters, "_id");
            title = DBDataParser.getNotNull(mInputQueryParameters, "title");
            desc = DBDataParser.getNotNull(mInputQueryParameters, "desc");
            audioSrc = DBDataParser.getNotNull(mInputQueryParameters, "src");
        }
        if (mInputCustomParameters != null) {
            position = DBDataParser.getInt(mInputCustomParameters, "position");
            items = (List<AMMediaModel.AMMediaItem>) mInputCustomParameters.get("items");
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        descTxv = findViewById(R.id.description_txv);
        timeLbl = findViewById(R.id.time_lbl);
        audioProgress = findViewById(R.id.media_progress);
        progressBar = findViewById(R.id.progressBar);
        prevBtn = findViewById(R.id.prev_btn);
        playBtn = findViewById(R.id.play_btn);
        nextBtn = findViewById(R.id.next_btn);
        lowVolumeBtn = findViewById(R.id.low_volume_btn);
        maxVolumeBtn = findViewById(R.id.high_volume_btn);
        volumeSeekBar = findViewById(R.id.volume_seek_bar);
        // Polling starts here, before any track plays; each tick does nothing while the player is
        // inactive.
        initTimer();
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop current audio, change schreen name
                if (position > 0) {
                    position--;
                    checkButtonsStatus();
                }
                // Runs even when position did not change, so tapping prev on the first item
                // reloads the same entry; if that track is still playing, setupViews leaves it
                // running.
                initNewPage();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start audio
                if (audioPlayer.isActive()) {
                    audioPlayer.pause();
                    playBtn.setImageResource(R.drawable.play_icon);
                } else {
                    // start player
                    audioPlayer.startPlaying(audioSrc);
                    playBtn.setImageResource(R.drawable.pause_icon);
                }
            }
        });

        audioProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops the timer's own setProgress calls from seeking the
                // player. Progress is in milliseconds because the timer sets the bar's max to the
                // duration.
                if (fromUser) {
                    Log.i("CHEST", "Audio Seek changed");
                    audioPlayer.rewindTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop current audio, change schreen name
                if (items != null && position < items.size() - 1) {
                    position++;
                    checkButtonsStatus();
                }
                initNewPage();
            }
        });

        lowVolumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 and 15 are the ends of the volume bar's range set in setupViews; setProgress
                // here does not call setVolume again because the bar's listener only acts on user
                // changes.
                audioPlayer.setVolume(AMMediaActivity.this, 0);
                volumeSeekBar.setProgress(0);
            }
        });

        maxVolumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.setVolume(AMMediaActivity.this, 15);
                volumeSeekBar.setProgress(15);
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Log.i("CHEST", "Volume Seek changed");
                    audioPlayer.setVolume(AMMediaActivity.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        checkButtonsStatus();
    }

    private void initNewPage() {
        if (items == null) {
            return;
        }
        Uri uri = Uri.parse("http://" + items.get(position).getScreen());
        id_2 = uri.getQueryParameter("_id");
        title = uri.getQueryParameter("title");
        desc = Uri.decode(uri.getQueryParameter("desc"));
        audioSrc = uri.getQueryParameter("src");
        setupViews();
        setupNavBar();
    }

    /**
     * Empty, so the analytics call made from the base class's onPause has no effect here.
     */
    @Override
    public void analyticSendViewed(AMScreen screen, int screenDuration) {
    }

    /**
     * The last-index case is tested first, so with a single item (position 0 equals size - 1) next
     * is disabled and prev stays enabled.
     */
    private void checkButtonsStatus() {
        if (items == null) {
            return;
        }
        if (position == items.size() - 1) {
            nextBtn.setEnabled(false);
            prevBtn.setEnabled(true);
        } else if (position == 0) {
            prevBtn.setEnabled(false);
            nextBtn.setEnabled(true);
        } else {
            prevBtn.setEnabled(true);
            nextBtn.setEnabled(true);
        }
    }

    /**
     * Runs now and then every 1000 ms on the Timer's background thread; view changes are posted to
     * the UI thread through timeLbl.post.
     */
    private void initTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            public void run() {
                if (audioPlayer.isActive()) {
                    this.displayPlayerProgress();
                }
            }

            private void displayPlayerProgress() {
                int playerDuration = audioPlayer.getDuration();
                int currentPosition = audioPlayer.getCurrentPosition();
                // Example: a duration of 125500 ms gives 2 minutes and 125 % 60 = 5 seconds.
                final int playerDurationMin = playerDuration / 60000;
                final int playerDurationSec = ((playerDuration / 1000) % 60);
                final int currentMinutes = currentPosition / 60000;
                final int currentSeconds = ((currentPosition / 1000) % 60);
                timeLbl.post(new Runnable() {
                    @Override
                    public void run() {
                        timeLbl.setText(String.format(getString(R.string.progress_replay),
                                currentMinutes, currentSeconds, playerDurationMin, playerDurationSec));
                        audioProgress.setMax(playerDuration);
                        audioProgress.setProgress(currentPosition);
                    }
                });
                Log.d("Audio Player", "Duration : " + playerDuration + " current : " + currentPosition);
            }
        };
        timer.schedule(timerTask, new Date(), 1000);
    }

    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The time label and bar are reset to zero until the next timer tick fills them in.
        descTxv.setText(Uri.decode(desc));
        timeLbl.setText("00:00");
        audioProgress.setProgress(0);

        // Volume range is 0..15. Reading the current level and writing it back keeps the bar and
        // the player in line.
        volumeSeekBar.setMax(15);
        int volume = audioPlayer.getVolume(this);
        volumeSeekBar.setProgress(volume);
        audioPlayer.setVolume(this, volume);

        boolean isActive = audioPlayer.isActive();
        boolean sameAudio = false;
        playBtn.setImageResource(isActive ? R.drawable.pause_icon : R.drawable.play_icon);
        // The path is compared only while playing, so a paused or inactive player always counts as
        // a different track and is restarted.
        if (isActive) {
            String oldPath = audioPlayer.getPath();
            sameAudio = oldPath.equals(audioSrc);
        }

        if (!sameAudio) {
            // stop player and start after delay
            audioPlayer.pause();
            startHandler.removeCallbacksAndMessages(null);
            // The runnable reads audioSrc when it fires, one second later, so it plays the most
            // recently selected source. The Handler was created on the UI thread, so the icon can
            // be updated here.
            startHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioPlayer.startPlaying(audioSrc);
                    boolean isActive = audioPlayer.isActive();
                    playBtn.setImageResource(isActive ? R.drawable.pause_icon : R.drawable.play_icon);
                }
            }, 1000);
        }
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        if (getSupportActionBar() != null) {
            if (title != null) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * Registered on all system settings with descendants, so any settings change triggers it, not
     * only a volume change; onChange rereads the current volume and applies it to the bar and the
     * player.
     */
    public class VolumeObserver extends ContentObserver {
        public VolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.v("CHEST", "Settings change detected");
            int volume = AMAudioPlayer.getInstance().getVolume(AMMediaActivity.this);
            volumeSeekBar.setProgress(volume);
            AMAudioPlayer.getInstance().setVolume(AMMediaActivity.this, volume);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new observer is made on each resume and unregistered in onPause, so only one is
        // registered while the screen is visible; its Handler runs onChange on the UI thread.
        volumeObserver = new VolumeObserver(new Handler());
        this.getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        int volume = audioPlayer.getVolume(this);
        volumeSeekBar.setProgress(volume);
        audioPlayer.setVolume(this, volume);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }
}
