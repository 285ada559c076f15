/*
 * Turns media-button key events and the app's own player actions into playback commands. Hardware
 * keys go through the Controls helpers, with SONG_PAUSED deciding between play and pause. The
 * custom play and pause actions check SongService's player state first. Next and previous share
 * the SongService.isSongPlaying gate and update MusicView's counter and loading views. Delete
 * stops the service and resets the shared static state and the player.
 */
package com.app.ellamsosyal.classes.modules.music.receiver;

import static com.app.ellamsosyal.classes.modules.music.controls.Controls.nextControl;
import static com.app.ellamsosyal.classes.modules.music.controls.Controls.pauseControl;
import static com.app.ellamsosyal.classes.modules.music.controls.Controls.playControl;
import static com.app.ellamsosyal.classes.modules.music.controls.Controls.previousControl;
import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONG_NUMBER;
import static com.app.ellamsosyal.classes.modules.music.utils.PlayerConstants.SONG_PAUSED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.app.ellamsosyal.classes.modules.music.MusicView;
import com.app.ellamsosyal.classes.modules.music.service.SongService;

public class NotificationBroadcast extends BroadcastReceiver {
    public String ComponentName() {
        return NotificationBroadcast.class.getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            Bundle extras = intent.getExtras();

            // The KeyEvent is read from the EXTRA_KEY_EVENT extra of the media-button intent.
            KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);

            // Each press arrives as a down event and then an up event, so acting only on
            // ACTION_DOWN runs each command once per press.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return;

            switch (keyEvent.getKeyCode()) {
                // The headset hook falls through to play/pause, which toggles: SONG_PAUSED true
                // resumes playback, and false pauses it.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (!SONG_PAUSED) {
                    pauseControl(context);
                } else {
                    playControl(context);
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    playControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    pauseControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    nextControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    previousControl(context);
                    break;
            }
        } else if (intent.getAction().equals("com.app.ellamsosyal.player.play")) {
            // Play is ignored while the player is already playing, and pause below acts only while
            // it is playing, so repeated taps have no extra effect.
            if (!SongService.isMediaPlayerPlaying()) {
                playControl(context);
            }
        } else if (intent.getAction().equals("com.app.ellamsosyal.player.pause")) {
            if (SongService.isMediaPlayerPlaying()) {
                pauseControl(context);
            }
        } else if (intent.getAction().equals("com.app.ellamsosyal.player.next")) {
            // isSongPlaying is cleared before the skip, so further next or previous actions are
            // ignored while it stays false.
            if (SongService.isSongPlaying) {
                SongService.isSongPlaying=false;
                MusicView.counter++;
                nextControl(context);
                // Seeking is disabled and the loading spinner is shown while the next track loads.
                MusicView.mSeekBar.setEnabled(false);
                MusicView.loadingProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (intent.getAction().equals("com.app.ellamsosyal.player.delete")) {
            if (SongService.isMediaPlayerIntialized) {
                // Setting isSongPlaying to true lets next and previous act again, and SONG_NUMBER
                // of -1 and a counter of 0 mark that no track is selected.
                SongService.isSongPlaying=true;
                SONG_NUMBER =-1;
                MusicView.counter=0;
                context.stopService(new Intent(context, SongService.class));
                if (MusicView.control_container != null) {
                    MusicView.control_container.setVisibility(View.GONE);
                }
                SongService.isMediaPlayerIntialized=false;
                // The static player, if present, is stopped and then reset.
                if (SongService.mp != null) {
                    SongService.mp.stop();
                    SongService.mp.reset();
                }
            }
        } else if (intent.getAction().equals("com.app.ellamsosyal.player.previous")) {
            // This mirrors the next action, using the same gate and UI updates but calling
            // previousControl.
            if (SongService.isSongPlaying) {
                SongService.isSongPlaying=false;
                MusicView.counter++;
                previousControl(context);
                MusicView.mSeekBar.setEnabled(false);
                MusicView.loadingProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
