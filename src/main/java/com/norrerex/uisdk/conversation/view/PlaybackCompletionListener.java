package com.norrerex.uisdk.conversation.view;

import android.media.MediaPlayer;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.ConversationDateUtils;
import com.norrerex.uisdk.conversation.adapter.ConversationMessageState;

/**
 * The audio played to its end: stopped, and its row (if it still shows this message) back at the
 * start with the play icon.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ConversationMessageView view;
    public final Message message;

    public PlaybackCompletionListener(ConversationMessageView view, Message message) {
        this.view = view;
        this.message = message;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        message.setSongPlaying(false);
        ConversationMessageState.playingIndex = 0;
        if (ConversationMessageView.messageOf(view) == message) {
            view.tvPlay.setText("\uf04b");
            view.sbMusic.setProgress(0);
            view.tvBufferDuration.setText(ConversationDateUtils.formatDuration(0));
        }
    }
}
