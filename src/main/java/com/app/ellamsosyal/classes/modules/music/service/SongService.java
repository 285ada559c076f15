package com.app.ellamsosyal.classes.modules.music.service;

import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONGS_LIST;
import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONG_NUMBER;
import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONG_PAUSED;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.app.ellamsosyal.classes.modules.music.MusicView;

import java.io.IOException;

/**
 * Plays the current song of PlayerConstants with one MediaPlayer, on the commands the controls
 * send, and keeps the player's state where the receiver reads it.
 */
public class SongService extends Service implements MediaPlayer.OnPreparedListener {
    static final String TAG = "SongService";
    public static final String ACTION_PLAY = "com.app.ellamsosyal.player.service.play";
    public static final String ACTION_PAUSE = "com.app.ellamsosyal.player.service.pause";
    public static final String ACTION_CHANGE = "com.app.ellamsosyal.player.service.change";

    public static MediaPlayer mp;
    // A song has been handed to the player; cleared when the player is closed.
    public static boolean isMediaPlayerIntialized;
    // The current song is loaded; cleared while a skip loads the next one.
    public static boolean isSongPlaying;

    public static boolean isMediaPlayerPlaying() {
        return mp != null && mp.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mp == null) {
            mp = new MediaPlayer();
        }
        mp.setOnPreparedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            if (!isMediaPlayerIntialized) {
                playSong();
            } else if (isSongPlaying) {
                mp.start();
            }
            // Otherwise the song is still loading and starts once prepared.
        } else if (ACTION_PAUSE.equals(action)) {
            if (isMediaPlayerPlaying()) {
                mp.pause();
            }
        } else if (ACTION_CHANGE.equals(action)) {
            playSong();
        }
        return START_NOT_STICKY;
    }

    void playSong() {
        // A closed player (song number -1) starts again from the first song.
        if (SONG_NUMBER < 0) SONG_NUMBER = 0;
        try {
            mp.reset();
            mp.setDataSource(SONGS_LIST.get(SONG_NUMBER));
            mp.prepareAsync();
            isMediaPlayerIntialized = true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot open song " + SONG_NUMBER, e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        isSongPlaying = true;
        // A pause that came while the song was loading keeps it silent.
        if (!SONG_PAUSED) {
            player.start();
        }
        if (MusicView.mSeekBar != null) {
            MusicView.mSeekBar.setMax(player.getDuration());
            MusicView.mSeekBar.setEnabled(true);
            MusicView.loadingProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
