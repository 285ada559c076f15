/*
 * Handles the response for a later page of groups. A non-empty list is appended through
 * addMoreGroups, and an empty or null list calls onNoMoreGroups to mark the end. A missing
 * response with an error goes to showMoreGroupsError with its message.
 */
package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListConversationResponse;

public class GroupListNextPageHandler implements CompletionHandler<ListConversationResponse> {

    public final GroupListPresenter presenter;

    public GroupListNextPageHandler(GroupListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(ListConversationResponse listConversationResponse, NorrerexError error) {
        if (listConversationResponse != null) {
            if (listConversationResponse.getConversation() != null && listConversationResponse.getConversation().size() > 0) {
                presenter.getView().addMoreGroups(listConversationResponse.getConversation());
            } else {
                presenter.getView().onNoMoreGroups();
            }
        } else {
            // With neither a response nor an error, nothing is shown.
            if (error != null) {
                presenter.getView().showMoreGroupsError(error.getMessage());
            }
        }
    }
}
