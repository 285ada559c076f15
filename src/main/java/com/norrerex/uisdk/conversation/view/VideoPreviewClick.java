package com.norrerex.uisdk.conversation.view;

import android.view.View;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.conversation.ConversationUtils;

import java.util.List;

/**
 * A tap on a video's thumbnail plays it in the device's video player, which plays one video:
 * position and messages are not needed for it.
 */
public class VideoPreviewClick implements View.OnClickListener {
    public final ConversationMessageView view;
    public final Message message;
    public final int position;
    public final List<Message> messages;

    public VideoPreviewClick(ConversationMessageView view, Message message, int position, List<Message> messages) {
        this.view = view;
        this.message = message;
        this.position = position;
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        ConversationUtils.showMedia(ConversationMessageView.contextOf(view), message.getAttachmentImageUrl(), "video/*");
    }
}
