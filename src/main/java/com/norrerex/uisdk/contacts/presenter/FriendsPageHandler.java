package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.NorrerexError;

/**
 * A next page of the friends: added, or no more, or a load-more error. The presenter's
 * handleNextPageResponse is that next-page handling, for either list.
 */
public class FriendsPageHandler implements CompletionHandler<ListUserResponse> {

    public final ContactsPresenter presenter;

    public FriendsPageHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(ListUserResponse response, NorrerexError error) {
        ContactsPresenter.handleNextPageResponse(presenter, response, error);
    }
}
