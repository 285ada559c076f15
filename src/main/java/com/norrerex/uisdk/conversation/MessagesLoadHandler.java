package com.norrerex.uisdk.conversation;

import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListMessageResponse;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.utils.Logcat;

public class MessagesLoadHandler implements CompletionHandler<ListMessageResponse> {
    public final ConversationActivity activity;

    public MessagesLoadHandler(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(ListMessageResponse result, NorrerexError error) {
        if (result == null) {
            Logcat.e("ConversationActivity", "Messages not read: " + error.getMessage());
            return;
        }
        activity.showMessages(result.getMessages());
    }
}
