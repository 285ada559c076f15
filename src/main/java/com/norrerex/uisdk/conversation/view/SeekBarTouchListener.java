package com.norrerex.uisdk.conversation.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Seeks the row's audio to where the bar is let go. Until the audio is loaded the bar takes no
 * touches.
 */
public class SeekBarTouchListener implements View.OnTouchListener {
    public final ConversationMessageView view;

    public SeekBarTouchListener(ConversationMessageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View bar, MotionEvent event) {
        if (view.mediaPlayer == null || !ConversationMessageView.messageOf(view).isMusicLoaded()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && bar.getWidth() > 0) {
            float fraction = Math.max(0f, Math.min(1f, event.getX() / bar.getWidth()));
            view.mediaPlayer.seekTo((int) (fraction * view.mediaPlayer.getDuration()));
        }
        return false;
    }
}
