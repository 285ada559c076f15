/*
 * Hands a tap on a row's gif badge to the MediaClickListener, with the row position and message
 * captured when this listener was built.
 */
package com.norrerex.uisdk.conversation.view;

import android.view.View;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.interfaces.MediaClickListener;

/**
 * A tap on the gif badge shows the gif.
 */
public class GifIconClick implements View.OnClickListener {
    public final ConversationMessageView view;
    public final MediaClickListener previewListener;
    /**
     * The position is fixed at construction, so the tap reports the position the row had when it
     * was bound.
     */
    public final int position;
    public final Message message;

    public GifIconClick(ConversationMessageView view, MediaClickListener previewListener, int position, Message message) {
        this.view = view;
        this.previewListener = previewListener;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        previewListener.onMediaClick(position, message);
    }
}
