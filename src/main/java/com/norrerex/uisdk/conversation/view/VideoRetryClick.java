package com.norrerex.uisdk.conversation.view;

import android.view.View;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.interfaces.ResendListener;

/**
 * Retry on a video that failed to send: the spinner again while it is sent once more.
 */
public class VideoRetryClick implements View.OnClickListener {
    public final ConversationMessageView view;
    public final ResendListener resendListener;
    public final Message message;

    public VideoRetryClick(ConversationMessageView view, ResendListener resendListener, Message message) {
        this.view = view;
        this.resendListener = resendListener;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        view.tvVideoRetry.setVisibility(View.GONE);
        view.pbVideoLoading.setVisibility(View.VISIBLE);
        view.ivVideoIcon.setVisibility(View.VISIBLE);
        resendListener.resend(message);
    }
}
