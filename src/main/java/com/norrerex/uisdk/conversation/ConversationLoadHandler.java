package com.norrerex.uisdk.conversation;

import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListConversationResponse;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.utils.Logcat;

/**
 * Finds the one-to-one conversation with the screen's user among the current user's; with none
 * yet the screen stays empty.
 */
public class ConversationLoadHandler implements CompletionHandler<ListConversationResponse> {
    public final ConversationActivity activity;

    public ConversationLoadHandler(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(ListConversationResponse result, NorrerexError error) {
        if (result == null) {
            Logcat.e("ConversationActivity", "Conversations not read: " + error.getMessage());
            return;
        }
        for (Conversation conversation : result.getConversation()) {
            if (conversation.getMembersListMap().containsKey(activity.user.getId())) {
                activity.showConversation(conversation);
                return;
            }
        }
    }
}
