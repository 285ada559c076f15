/*
 * Receives the result of fetching one conversation and appends it to the group list view only when
 * it is non-null and a group chat. Errors, null results and non-group conversations are dropped
 * without any view update.
 */
package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;

/**
 * Handler to handle getConversation response and update in group list.
 */
public class GroupConversationHandler implements CompletionHandler<Conversation> {

    public final GroupListPresenter presenter;

    public GroupConversationHandler(GroupListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Conversation conversation, NorrerexError error) {
        if (conversation != null && conversation.isGroupChat()) {
            presenter.getView().addGroup(conversation);
        }
    }
}
