package com.norrerex.uisdk.interfaces;

import android.media.MediaPlayer;

/**
 * The audio of the row at position is ready to play: the player is kept for the rows bound
 * there later.
 */
public interface PreparedListener {
    void onPrepared(int position, MediaPlayer mediaPlayer);
}
