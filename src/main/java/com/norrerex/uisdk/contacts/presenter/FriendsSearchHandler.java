/*
 * Completes a friend search started by the presenter. The server's matches replace the search list
 * in place, reusing the friend objects already listed, and are subscribed to for live events. The
 * view is then told to show them under the query.
 */
package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.NorrerexError;

import java.util.List;

public class FriendsSearchHandler implements CompletionHandler<ListUserResponse> {

    public final ContactsPresenter presenter;
    public final List<User> allUsers;
    public final List<User> userList;
    public final String query;

    public FriendsSearchHandler(ContactsPresenter presenter, List<User> allUsers, List<User> userList, String query) {
        this.presenter = presenter;
        this.allUsers = allUsers;
        this.userList = userList;
        this.query = query;
    }

    @Override
    public void onComplete(ListUserResponse response, NorrerexError error) {
        // A response with neither users nor an error changes nothing.
        if (response != null && response.getUsers() != null) {
            // Cleared in place rather than replaced, because the search adapter holds this very
            // list.
            userList.clear();
            for (User user : response.getUsers()) {
                // A listed friend is shown as the same object, with the state the list keeps
                // (blocks, selection).
                int index = allUsers.indexOf(user);
                userList.add(index >= 0 ? allUsers.get(index) : user);
            }
            // Subscribing lets presence and block events reach the result rows.
            Norrerex.getInstance().addSubscriberOnUser(userList);
            ContactsPresenter.getView(presenter).showSearchResults(query);
        } else if (error != null) {
            // A failed search shows the retry, as a failed first page does.
            ContactsPresenter.getView(presenter).showError(error.getMessage());
        }
    }
}
