package com.norrerex.uisdk.conversation.view;

/**
 * The audio bar's tick: updates position and bar, and posts the next tick while playing.
 */
public class MusicProgressRunnable implements Runnable {
    public final ConversationMessageView view;

    public MusicProgressRunnable(ConversationMessageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ConversationMessageView.updateMusicProgress(view);
    }
}
