package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.NorrerexError;

/**
 * The first page of the friends: shown, or the empty view, or the retry.
 */
public class FriendsListHandler implements CompletionHandler<ListUserResponse> {

    public final ContactsPresenter presenter;

    public FriendsListHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(ListUserResponse response, NorrerexError error) {
        ContactsPresenter.handleFirstPageResponse(presenter, response, error);
    }
}
