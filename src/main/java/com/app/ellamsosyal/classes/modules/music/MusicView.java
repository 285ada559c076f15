package com.app.ellamsosyal.classes.modules.music;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants;
import com.norrerex.callsdk.R;

/**
 * The player screen for the songs given as the "songs" extra (paths or URIs). Its views are
 * static because the notification receiver reaches them without the activity.
 */
public class MusicView extends AppCompatActivity {
    public static final String EXTRA_SONGS = "songs";

    public static SeekBar mSeekBar;
    public static ProgressBar loadingProgressBar;
    public static View control_container;
    // Songs skipped from the notification since the player was last closed.
    public static int counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_view);
        mSeekBar = findViewById(R.id.music_seek_bar);
        loadingProgressBar = findViewById(R.id.music_loading);
        control_container = findViewById(R.id.music_control_container);
        if (getIntent().hasExtra(EXTRA_SONGS)) {
            PlayerConstants.SONGS_LIST = getIntent().getStringArrayListExtra(EXTRA_SONGS);
        }
    }
}
