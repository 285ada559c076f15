package com.norrerex.uisdk.conversation.view;

import android.media.MediaPlayer;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.interfaces.PreparedListener;

/**
 * The audio of a row is loaded: the message learns its length from the player, and the screen
 * keeps the player for the row.
 */
public class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final ConversationMessageView view;
    public final PreparedListener preparedListener;
    public final int position;
    public final Message message;

    public PlaybackPreparedListener(ConversationMessageView view, PreparedListener preparedListener, int position, Message message) {
        this.view = view;
        this.preparedListener = preparedListener;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        message.setMusicLoaded(true);
        message.setDuration(mediaPlayer.getDuration());
        preparedListener.onPrepared(position, mediaPlayer);
    }
}
