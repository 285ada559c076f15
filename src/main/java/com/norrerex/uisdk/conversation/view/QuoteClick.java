/*
 * Marks the reply's message as having had its quote tapped, then hands that message to the
 * listener.
 */
package com.norrerex.uisdk.conversation.view;

import android.view.View;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.interfaces.MessageRetryListener;

/**
 * A tap on the quote of a reply.
 */
public class QuoteClick implements View.OnClickListener {
    public final ConversationMessageView view;
    public final MessageRetryListener quoteClickListener;
    public final Message message;

    public QuoteClick(ConversationMessageView view, MessageRetryListener quoteClickListener, Message message) {
        this.view = view;
        this.quoteClickListener = quoteClickListener;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Set before the callback, so the listener already sees the flag on the message.
        message.quotedMessageClicked = true;
        quoteClickListener.onQuoteClick(message);
    }
}
