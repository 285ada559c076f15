package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.uisdk.contacts.view.ContactsView;

public class OnlineFriendsHandler implements CompletionHandler<ListUserResponse> {

    public final ContactsPresenter presenter;

    public OnlineFriendsHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(ListUserResponse response, NorrerexError error) {
        // Errors are ignored: the friends list reports its own. The strip is filled in place, as
        // the sections hold that very list.
        if (response != null && response.getUsers() != null) {
            ContactsView view = ContactsPresenter.getView(presenter);
            view.getOnlineUsers().clear();
            view.getOnlineUsers().addAll(response.getUsers());
            Norrerex.getInstance().addSubscriberOnUser(response.getUsers());
            presenter.refreshOnlineUsers();
        }
    }
}
