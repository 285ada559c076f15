/*
 * Drives the music player through broadcasts that the manifest routes to NotificationBroadcast:
 * media-button key events and the player's own play, pause, next, previous and delete actions.
 * Robolectric only records service starts and stops, so serve replays them on one SongService
 * controller, and idle runs the main looper; each step is thus send or key, then serve, then
 * checks on SongService's static MediaPlayer and on MusicView's static views. setUp resets the
 * shared static player state, registers three songs with ShadowMediaPlayer and opens MusicView
 * with them.
 */
package com.app.ellamsosyal.classes.modules.music.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.app.ellamsosyal.classes.modules.music.MusicView;
import com.app.ellamsosyal.classes.modules.music.service.SongService;
import com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music player driven through broadcasts to the manifest's NotificationBroadcast: media
 * buttons and the player's own actions, with three silent songs.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastTest {

    Application app = RuntimeEnvironment.getApplication();
    ArrayList<String> songs = new ArrayList<>();
    ServiceController<SongService> service;

    @Before
    public void setUp() throws Exception {
        // The player's state is static and outlives a test in Robolectric's shared class loader.
        PlayerConstants.SONG_NUMBER = 0;
        PlayerConstants.SONG_PAUSED = true;
        SongService.mp = null;
        SongService.isSongPlaying = false;
        SongService.isMediaPlayerIntialized = false;
        MusicView.counter = 0;
        for (String name : new String[] {"one", "two", "three"}) {
            String path = new File(getClass().getResource("/music/" + name + ".wav").toURI()).getPath();
            // MediaInfo(300, 0): each song lasts 300 ms and prepares with no delay, so playback
            // starts within one looper idle.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(300, 0));
            songs.add(path);
        }
        // setup() runs the activity through create, start and resume, so MusicView's static views
        // exist for the checks.
        Robolectric.buildActivity(MusicView.class, new Intent(app, MusicView.class)
                .putStringArrayListExtra(MusicView.EXTRA_SONGS, songs)).setup();
    }

    void send(String action) {
        // setPackage makes the broadcast explicit to this app, so the manifest receiver gets it;
        // idle delivers it.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        idle();
    }

    void key(int action, int code) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        idle();
    }

    /** Robolectric only records started and stopped services: runs them as Android would. */
    boolean serve() {
        boolean started = false;
        Intent intent;
        // Drains every start recorded since the last call; the service is created once and reused,
        // so later commands reach the same instance as on a device.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(SongService.class).create();
            service.withIntent(intent).startCommand(0, 1);
            started = true;
        }
        // A recorded stop destroys the service and clears the field, which is how the tests see
        // that delete stopped it.
        if (shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
        idle();
        // True only if a start was delivered; false shows that an event was ignored.
        return started;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertPlays(int song) {
        assertTrue(SongService.isMediaPlayerPlaying());
        assertEquals(song, PlayerConstants.SONG_NUMBER);
        // The shadow player's data source must be the song's path, not only the index.
        assertEquals(DataSource.toDataSource(songs.get(song)), shadowOf(SongService.mp).getDataSource());
        // A hidden spinner and an enabled seek bar mean loading has finished.
        assertEquals(View.GONE, MusicView.loadingProgressBar.getVisibility());
        assertTrue(MusicView.mSeekBar.isEnabled());
    }

    @Test
    public void mediaButtonsAndPlayerActionsDriveThePlayer() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        serve();
        assertPlays(0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        serve();
        assertFalse(SongService.isMediaPlayerPlaying());
        // The headset hook toggles like play/pause.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        serve();
        assertPlays(0);

        send("com.app.ellamsosyal.player.next");
        // The receiver shows the spinner and disables the seek bar at once, before the service has
        // loaded the next song.
        assertEquals(View.VISIBLE, MusicView.loadingProgressBar.getVisibility());
        assertFalse(MusicView.mSeekBar.isEnabled());
        serve();
        assertPlays(1);
        send("com.app.ellamsosyal.player.previous");
        assertEquals(View.VISIBLE, MusicView.loadingProgressBar.getVisibility());
        serve();
        assertPlays(0);
        // Previous from song 0 wraps to the last song, 2; next from 2 wraps back to 0.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        serve();
        assertPlays(2);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        serve();
        assertPlays(0);
        assertEquals(2, MusicView.counter);

        send("com.app.ellamsosyal.player.pause");
        serve();
        assertFalse(SongService.isMediaPlayerPlaying());
        send("com.app.ellamsosyal.player.play");
        serve();
        assertPlays(0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        serve();
        assertFalse(SongService.isMediaPlayerPlaying());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        serve();
        assertPlays(0);

        // Delete stops the service, releases the player, hides the controls and sets the index to
        // -1.
        send("com.app.ellamsosyal.player.delete");
        serve();
        assertNull(service);
        assertNull(SongService.mp);
        assertEquals(View.GONE, MusicView.control_container.getVisibility());
        assertEquals(-1, PlayerConstants.SONG_NUMBER);
        assertEquals(0, MusicView.counter);
    }

    @Test
    public void onlyKeyDownsAndNeededPlayOrPauseAct() {
        // Key-ups start nothing, and next does not move the index.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertFalse(serve());
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        // Pause while nothing plays starts no service.
        send("com.app.ellamsosyal.player.pause");
        assertFalse(serve());

        send("com.app.ellamsosyal.player.play");
        serve();
        assertPlays(0);
        // Play while already playing, and a headset key-up, start nothing and playback goes on.
        send("com.app.ellamsosyal.player.play");
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(serve());
        assertPlays(0);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        serve();
        // A headset key-down while playing pauses.
        assertTrue(PlayerConstants.SONG_PAUSED);
        assertFalse(SongService.isMediaPlayerPlaying());
    }

    @Test
    public void skipsOnlyWhileASongIsLoadedAndDeletesOnce() {
        // With no song loaded, next and delete are both ignored and the spinner stays hidden.
        send("com.app.ellamsosyal.player.next");
        send("com.app.ellamsosyal.player.delete");
        assertFalse(serve());
        assertEquals(0, PlayerConstants.SONG_NUMBER);
        assertEquals(View.GONE, MusicView.loadingProgressBar.getVisibility());

        send("com.app.ellamsosyal.player.play");
        serve();
        send("com.app.ellamsosyal.player.next");
        // The next song is still loading: a second skip either way is ignored.
        send("com.app.ellamsosyal.player.next");
        // Previous during loading is ignored as well, so playback ends on song 1.
        send("com.app.ellamsosyal.player.previous");
        serve();
        assertPlays(1);
        assertEquals(1, MusicView.counter);

        send("com.app.ellamsosyal.player.delete");
        serve();
        assertNull(service);
        // A second delete records no second stop and leaves the index at -1.
        send("com.app.ellamsosyal.player.delete");
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(-1, PlayerConstants.SONG_NUMBER);
    }
}
