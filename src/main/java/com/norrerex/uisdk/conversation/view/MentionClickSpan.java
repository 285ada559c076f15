/*
 * On a tap, finds the mention's tag in the message's clickable map by tagName. Unless the tag's
 * userId is the viewing user's, it builds a User from the tag's id and display name and opens a
 * conversation with that user.
 */
package com.norrerex.uisdk.conversation.view;

import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.model.User;
import com.norrerex.uisdk.conversation.ConversationUtils;

import org.json.JSONObject;

/**
 * A mention in a message: a tap opens the conversation with the mentioned member, unless that is
 * the current user.
 */
public class MentionClickSpan extends ClickableSpan {
    public final ConversationMessageView view;
    public final String tagName;
    public final Message message;

    public MentionClickSpan(ConversationMessageView view, String tagName, Message message) {
        this.view = view;
        this.tagName = tagName;
        this.message = message;
    }

    @Override
    public void onClick(@NonNull View widget) {
        JSONObject tag = message.getTaggedMemberClickableMap().get(tagName);
        // optString gives "" when the tag has no userId, so the comparison below never sees null.
        String userId = tag.optString("userId");
        if (!userId.equals(ConversationMessageView.currentUserIdOf(view))) {
            User user = new User(userId);
            user.setDisplayName(tag.optString("displayName"));
            ConversationUtils.startConversationActivity(ConversationMessageView.contextOf(view), user);
        }
    }
}
