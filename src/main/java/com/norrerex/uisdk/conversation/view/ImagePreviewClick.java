package com.norrerex.uisdk.conversation.view;

import android.view.View;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.conversation.ConversationUtils;

import java.util.List;

/**
 * A tap on an image shows it in the device's image viewer, which shows one image: position and
 * messages are not needed for it.
 */
public class ImagePreviewClick implements View.OnClickListener {
    public final ConversationMessageView view;
    public final int position;
    public final Message message;
    public final List<Message> messages;

    public ImagePreviewClick(ConversationMessageView view, int position, Message message, List<Message> messages) {
        this.view = view;
        this.position = position;
        this.message = message;
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        ConversationUtils.showMedia(ConversationMessageView.contextOf(view), message.getAttachmentImageUrl(), "image/*");
    }
}
