/*
 * Handles the response for the first page of groups. A non-empty list goes to showGroups, and an
 * empty or null list goes to showNoGroups. A missing response with an error goes to
 * showGroupsError with the error's message.
 */
package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListConversationResponse;

public class GroupListFirstPageHandler implements CompletionHandler<ListConversationResponse> {

    public final GroupListPresenter presenter;

    public GroupListFirstPageHandler(GroupListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(ListConversationResponse listConversationResponse, NorrerexError error) {
        if (listConversationResponse != null) {
            if (listConversationResponse.getConversation() != null && listConversationResponse.getConversation().size() > 0) {
                presenter.getView().showGroups(listConversationResponse.getConversation());
            } else {
                presenter.getView().showNoGroups();
            }
        } else {
            // With neither a response nor an error, the view is left unchanged.
            if (error != null) {
                presenter.getView().showGroupsError(error.getMessage());
            }
        }
    }
}
