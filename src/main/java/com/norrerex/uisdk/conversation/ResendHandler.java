package com.norrerex.uisdk.conversation;

import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.utils.Logcat;

/**
 * A resent message takes the server's id, time and status and loses its failed mark; a message
 * that failed again keeps it, so its row offers retry again.
 */
public class ResendHandler implements CompletionHandler<Message> {
    public final ConversationActivity activity;
    public final Message message;

    public ResendHandler(ConversationActivity activity, Message message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onComplete(Message sent, NorrerexError error) {
        if (sent == null) {
            Logcat.e("ConversationActivity", "Resend failed: " + error.getMessage());
        } else {
            message.id = sent.id;
            message.createdAt = sent.createdAt;
            message.status = sent.status;
            message.messageSendingFailed = false;
        }
        int position = activity.messages.indexOf(message);
        if (position >= 0) {
            activity.adapter.notifyItemChanged(position);
        }
    }
}
