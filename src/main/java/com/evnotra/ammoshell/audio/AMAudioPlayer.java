package com.evnotra.ammoshell.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evnotra.ammoshell.AMApplication;
import com.evnotra.ammoshell.utils.AMURLUtils;
import com.readystatesoftware.sqliteasset.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AMAudioPlayer {

    private static AMAudioPlayer instance;
    private MediaPlayer player;
    private float volumeLevel;
    /**
     * This holds the path from the last play call. It is set before playback is attempted, so it
     * keeps the path even if play fails, and startPlaying compares against it.
     */
    private String path;

    private AMAudioPlayer() {
        // Private constructor to prevent instantiation.
    }

    public static AMAudioPlayer getInstance() {
        if (instance == null) {
            instance = new AMAudioPlayer();
        }
        
        return instance;
    }

    public boolean play(String path) {
        this.path = path;
        // Free the previous player so two tracks never play at once
        if (player != null) {
            player.release();
            player = null;
        }
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
            player.setDataSource(localPath(path));
            // prepare is synchronous, so the calling thread blocks until the source is ready to
            // play.
            player.prepare();
            player.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a failed cache copy, releases the half-built player and
            // leaves it null, so isActive returns false and startPlaying will call play again.
            if (player != null) {
                player.release();
                player = null;
            }
            return false;
        }
    }

    /**
     * A documents:/// URL (app assets or data folder) copied to a cache file MediaPlayer can open;
     * any other path as it is.
     */
    private static String localPath(String path) throws IOException {
        if (AMURLUtils.AMURLType.fromUrl(path) != AMURLUtils.AMURLType.AssetsOrDocuments) return path;
        Context context = AMApplication.getInstance();
        File file = new File(context.getCacheDir(), new File(path).getName());
        try (InputStream in = AMURLUtils.getStream(context, path)) {
            // A null stream becomes a FileNotFoundException, which play catches and turns into a
            // false result.
            if (in == null) throw new FileNotFoundException(path);
            Utils.writeExtractedFileToDisk(in, new FileOutputStream(file));
        }
        return file.getAbsolutePath();
    }

    public boolean isActive() {
        if (player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    public void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    public boolean startPlaying(String path) {
        // With a paused player on path "a", startPlaying(null) or startPlaying("a") resumes it,
        // while startPlaying("b") restarts playback with play("b").
        if (this.player != null && (path == null || path.equals(this.path))) {
            try {
                if (this.player != null) this.player.start();
            } catch (Exception e) {
                return false;
            }
            return true;
        } else {
            return play(path);
        }
    }

    public void stop() {
        if (this.player != null) {
            // The player is released and set to null, so a later startPlaying always goes through
            // play and prepares again.
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    public int getCurrentPosition() {
        try {
            // isPlaying is false while paused, so both this method and getDuration return 0 for a
            // paused track.
            if (this.player != null && this.player.isPlaying()) {
                return this.player.getCurrentPosition();
            }
        } catch (Exception e) {
            //ignore
        }
        return 0;
    }

    public int getDuration() {
        try {
            if (this.player != null && this.player.isPlaying()) {
                return this.player.getDuration();
            }
        } catch (Exception e) {
            //ignore
        }
        return 0;
    }

    public String getPath() {
        return this.path;
    }

    public void rewindTo(int time) {
        if (this.player != null) {
            this.player.seekTo(time);
        }
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    /**
     * progress is passed as an absolute volume index on the music stream, not as a percentage. It
     * applies only while a player exists, and the 0 flags value shows no system volume UI.
     */
    public void setVolume(Context context, int progress) {
        if (this.player != null) {
            volumeLevel = progress;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    /**
     * This reads the system music stream volume whether or not a player exists.
     */
    public int getVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume;
    }

}
