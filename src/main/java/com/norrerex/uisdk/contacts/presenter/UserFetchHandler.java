/*
 * Adds a user who was fetched because the current user blocked them while they were not listed
 * yet. The user is marked blocked, subscribed to, and put first in the blocked list, which raises
 * the blocked count by one.
 */
package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.NorrerexError;

public class UserFetchHandler implements CompletionHandler<User> {

    public final ContactsPresenter presenter;

    public UserFetchHandler(ContactsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(User user, NorrerexError error) {
        // Users are fetched only when the current user blocked one not listed yet.
        if (user != null) {
            user.setBlockedBySender(true);
            Norrerex.getInstance().addSubscriberOnUser(user.getId());
            ContactsPresenter.getView(presenter).addBlockedUser(user);
        }
    }
}
