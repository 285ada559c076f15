package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.NorrerexError;

/**
 * The first page of the blocked users: shown, or the empty view, or the retry.
 */
public class BlockedUsersHandler implements CompletionHandler<ListUserResponse> {

    public final ContactsPresenter presenter;

    public BlockedUsersHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(ListUserResponse response, NorrerexError error) {
        ContactsPresenter.handleFirstPageResponse(presenter, response, error);
    }
}
