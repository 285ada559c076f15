package com.norrerex.uisdk.interfaces;

/**
 * The audio of the row at position started, so any other playing audio stops.
 */
public interface MusicPlayListener {
    void onPlay(int position);
}
