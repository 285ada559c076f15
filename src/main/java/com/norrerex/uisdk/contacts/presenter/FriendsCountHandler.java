/*
 * Receives the friends count from the API and passes it to the presenter's view through
 * ContactsPresenter.getView.
 */
package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.TotalCountResponse;

public class FriendsCountHandler implements CompletionHandler<TotalCountResponse> {

    public final ContactsPresenter presenter;

    public FriendsCountHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(TotalCountResponse response, NorrerexError error) {
        // An error leaves the view untouched; only a non-null response sets the count.
        if (response != null) {
            ContactsPresenter.getView(presenter).setFriendsCount(response.getCount());
        }
    }
}
