package com.norrerex.uisdk.contacts.view;

import android.content.Context;

import com.norrerex.apisdk.model.User;

import java.util.List;

/**
 * What ContactsPresenter drives: one shown list of users (friends, search results or blocked
 * users) and, for the friends, the strip of online friends kept as the first of their sections.
 * Indices given back are indices of getUsers(), which are also the shown list's positions.
 */
public interface ContactsView {
    Context getContext();

    /**
     * The list shown now; the presenter changes it in place and then tells the view.
     */
    List<User> getUsers();

    /**
     * The friends' rows: the online strip (getOnlineUsers itself) at getOnlineUsersPosition, then
     * the friends.
     */
    List<Object> getSections();

    List<User> getOnlineUsers();

    /**
     * 0 while the strip is shown, -1 while it is not.
     */
    int getOnlineUsersPosition();

    void setOnlineUsersPosition(int position);

    /**
     * Puts the strip first in the sections, unless it is there already.
     */
    void addOnlineUsersSection();

    /**
     * The strip was taken out of the sections.
     */
    void onOnlineUsersRemoved();

    void hideOnlineUsers();

    /**
     * The number of friend rows, without the strip.
     */
    void onCountChanged(int count);

    void setFriendsCount(int count);

    void setBlocksCount(int count);

    /**
     * The first page.
     */
    void showUsers(List<User> users);

    /**
     * A next page.
     */
    void addUsers(List<User> users);

    void onNoMoreUsers();

    void showEmptyView();

    void showError(String message);

    void showLoadMoreError(String message);

    /**
     * The search results were put in the search list.
     */
    void showSearchResults(String query);

    void addFriend(User user);

    void addBlockedUser(User user);

    void updateItem(int position, User user);

    void updateBlockStatus(int position, User user);

    void removeItem(int position, User user);

    void onConnected();
}
