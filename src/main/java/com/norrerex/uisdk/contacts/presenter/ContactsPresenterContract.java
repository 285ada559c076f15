package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.model.User;

import java.util.List;

/**
 * What the contacts screen asks of its presenter.
 */
public interface ContactsPresenterContract {
    void loadOnlineFriends();

    /**
     * Fills userList with the friends matching query, reusing the ones already in allUsers.
     */
    void searchFriends(String query, List<User> allUsers, List<User> userList);

    /**
     * The first page of the friends, or of the blocked users.
     */
    void loadUsers(boolean isFriendsList, int pageNumber);

    void loadMoreUsers(boolean isFriendsList, int pageNumber);

    void loadBlocksCount();

    void loadFriendsCount();

    /**
     * notifyCountChanges: report the friend rows' count on strip changes; fetchUnknownUsers: add a
     * user the current user blocks who is not listed yet.
     */
    void setListOptions(boolean notifyCountChanges, boolean fetchUnknownUsers);

    void updateOnlineUsers(boolean remove, User user);

    void refreshOnlineUsers();
}
