package com.app.ellamsosyal.classes.modules.music.utils;

import java.util.ArrayList;

/**
 * The player's state shared by its screen, its controls, its service and its receiver.
 */
public class PlayerConstants {
    // The songs the player shows, as paths or URIs the MediaPlayer can open.
    public static ArrayList<String> SONGS_LIST = new ArrayList<>();
    // The current song in SONGS_LIST; -1 once the player is closed.
    public static int SONG_NUMBER = 0;
    // True while nothing should sound: before the first play and after a pause.
    public static boolean SONG_PAUSED = true;
}
