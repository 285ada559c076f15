/*
 * Each control first writes SONG_NUMBER or SONG_PAUSED and only then starts SongService with an
 * action, because the service reads those statics when it handles the command and again when the
 * song finishes preparing.
 */
package com.app.ellamsosyal.classes.modules.music.controls;

import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONGS_LIST;
import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONG_NUMBER;
import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONG_PAUSED;

import android.content.Context;
import android.content.Intent;

import com.app.ellamsosyal.classes.modules.music.service.SongService;

/**
 * The playback controls: each sets the shared player state and hands the command to SongService.
 */
public class Controls {

    public static void playControl(Context context) {
        SONG_PAUSED = false;
        send(context, SongService.ACTION_PLAY);
    }

    public static void pauseControl(Context context) {
        SONG_PAUSED = true;
        send(context, SongService.ACTION_PAUSE);
    }

    public static void nextControl(Context context) {
        // Wraps past the end: with 3 songs, 2 becomes 0, and a closed player at -1 also becomes 0.
        // SONGS_LIST must not be empty, as size 0 makes the modulo throw ArithmeticException.
        SONG_NUMBER = (SONG_NUMBER + 1) % SONGS_LIST.size();
        SONG_PAUSED = false;
        send(context, SongService.ACTION_CHANGE);
    }

    public static void previousControl(Context context) {
        // The first song goes back round to the last one.
        SONG_NUMBER = SONG_NUMBER > 0 ? SONG_NUMBER - 1 : SONGS_LIST.size() - 1;
        SONG_PAUSED = false;
        send(context, SongService.ACTION_CHANGE);
    }

    static void send(Context context, String action) {
        // Each call hands a new intent to onStartCommand, creating the service first if it isn't
        // running.
        context.startService(new Intent(context, SongService.class).setAction(action));
    }
}
