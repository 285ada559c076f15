package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.NorrerexError;

/**
 * A next page of the blocked users: added, or no more, or a load-more error.
 */
public class BlockedUsersPageHandler implements CompletionHandler<ListUserResponse> {

    public final ContactsPresenter presenter;

    public BlockedUsersPageHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(ListUserResponse response, NorrerexError error) {
        ContactsPresenter.handleNextPageResponse(presenter, response, error);
    }
}
