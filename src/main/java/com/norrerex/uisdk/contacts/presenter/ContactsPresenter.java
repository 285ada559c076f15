/*
 * Keeps a contacts view in step with server data and live events. The constructor registers the
 * presenter for connection, user and conversation events, and unregisterHandlers removes it again.
 * Events patch the view's user list and online section, while load and search calls hand their
 * results to handler objects that call back through the static entry points or getView. The online
 * list is section 0 while it has users, and refreshOnlineUsers keeps that section, its recorded
 * position and the reported count consistent.
 */
package com.norrerex.uisdk.contacts.presenter;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.api.NorrerexApi;
import com.norrerex.apisdk.network.api.NorrerexApiClient;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexConversationEventHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexUserEventHandler;
import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.services.query.UserQuery;
import com.norrerex.uisdk.NorrerexUI;
import com.norrerex.uisdk.contacts.view.ContactsView;

import java.util.List;

public class ContactsPresenter implements ContactsPresenterContract,
        NorrerexConnectionHandler, NorrerexUserEventHandler, NorrerexConversationEventHandler {

    public ContactsView view;
    public NorrerexApi api;
    public String currentUserId;
    /**
     * fetchUnknownUsers lets a block on a user missing from the list trigger a fetch of that user;
     * notifyCountChanges decides whether section count changes are reported to the view.
     * setListOptions sets both.
     */
    public boolean fetchUnknownUsers, notifyCountChanges;

    public ContactsPresenter(ContactsView view) {
        // Read once here, this id keeps the current user out of the online list.
        this.currentUserId = Norrerex.getInstance().getCurrentUserId();
        this.fetchUnknownUsers = false;
        this.notifyCountChanges = true;
        this.view = view;
        api = new NorrerexApiClient(view.getContext());
        Norrerex.addConnectionHandler(this);
        Norrerex.addUserEventHandler(this);
        Norrerex.addConversationEventHandler(this);
    }

    /**
     * Removes the three handlers registered in the constructor, when the view goes away.
     */
    public void unregisterHandlers() {
        Norrerex.removeConnectionHandler(this);
        Norrerex.removeUserEventHandler(this);
        Norrerex.removeConversationEventHandler(this);
    }

    /**
     * Static accessor for the handler classes, such as FriendsCountHandler, which reach the view
     * through it.
     */
    public static ContactsView getView(ContactsPresenter presenter) {
        return presenter.view;
    }

    @Override
    public void onOnline(User user) {
        updateUser(user);
        updateOnlineUsers(false, user);
    }

    @Override
    public void onOffline(User user) {
        updateUser(user);
        updateOnlineUsers(true, user);
    }

    @Override
    public void onUserBlocked(boolean isBlockedByOther, String userId) {
        updateBlockedState(true, isBlockedByOther, userId);
        // Any block, from either side, takes the user out of the online section.
        updateOnlineUsers(true, new User(userId));
    }

    @Override
    public void onUserUnblocked(boolean isUnBlockedByOther, String userId) {
        updateBlockedState(false, isUnBlockedByOther, userId);
    }

    @Override
    public void onFriendAdded(User user) {
        view.addFriend(user);
    }

    @Override
    public void onFriendRemoved(String userId) {
        removeFriend(userId);
    }

    @Override
    public void onUserUpdated(User user) {
        updateUser(user);
        updateOnlineUsers(false, user);
    }

    private void updateUser(User user) {
        try {
            int index = view.getUsers().indexOf(user);
            if (index >= 0) {
                // An event's user carries only the profile; what the lists know of them is kept.
                User listed = view.getUsers().get(index);
                // Example: a selected friend who is blocked by the sender goes online. The event's
                // new object gets friend, both block flags and the selection copied over, so the
                // row keeps its checkbox and block state.
                user.friend = listed.friend;
                user.setBlockedBySender(listed.isBlockedBySender());
                user.setBlockedByReceiver(listed.isBlockedByReceiver());
                user.setContactSelected(listed.isContactSelected());
                view.getUsers().set(index, user);
                view.updateItem(index, user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        view.onConnected();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void loadOnlineFriends() {
        // With the online-users option off, no request is made and the view hides the section.
        if (NorrerexUI.getInstance().isShowOnlineUsers()) {
            // Only the first 50 online friends are requested, with blocked users excluded, and
            // this list has no paging.
            UserQuery query = new UserQuery.Builder()
                    .isOnline(true)
                    .includeBlocked(false)
                    .setLimit(50)
                    .setOffset(0)
                    .build();
            api.getFriendsList(query, new OnlineFriendsHandler(this));
        } else {
            view.hideOnlineUsers();
        }
    }

    public void fetchUser(final String userId) {
        // UserFetchHandler handles the result. Within this class, fetchUser is called only from
        // updateBlockedState, for a user who is not in the list.
        api.getUser(userId, new UserFetchHandler(this));
    }

    // Entry point for the response handlers of this package.
    public static void handleFirstPageResponse(ContactsPresenter presenter, ListUserResponse response,
                                             NorrerexError error) {
        presenter.handleFirstPageResponse(response, error);
    }

    private void handleFirstPageResponse(ListUserResponse response, NorrerexError error) {
        // A response with no users shows the empty view; a null response with an error shows its
        // message; if both are null, nothing happens.
        if (response != null) {
            List<User> friends = response.getUsers();
            if(friends != null && friends.size() > 0) {
                Norrerex.getInstance().addSubscriberOnUser(friends);
                view.showUsers(friends);
            } else {
                view.showEmptyView();
            }
        } else if (error != null) {
            view.showError(error.getMessage());
        }
    }

    @Override
    public void searchFriends(final String query, List<User> allUsers, List<User> userList) {
        // The search query carries no limit or offset, and FriendsSearchHandler receives both
        // lists and the query along with the result.
        UserQuery userQuery = new UserQuery.Builder()
                .setSearchQuery(query)
                .build();
        api.getFriendsList(userQuery, new FriendsSearchHandler(this, allUsers, userList, query));
    }

    @Override
    public void loadUsers(boolean isFriendsList, int pageNumber) {
        // The first page starts at offset 0 with 50 users, blocked users included; isFriendsList
        // picks the friends or blocked-users endpoint and its handler.
        UserQuery userQuery = new UserQuery.Builder()
                .setLimit(50)
                .includeBlocked(true)
                .setOffset(0)
                .build();
        if (isFriendsList) {
            api.getFriendsList(userQuery, new FriendsListHandler(this));
        } else {
            api.getBlockedUsersList(userQuery, new BlockedUsersHandler(this));
        }
    }

    @Override
    public void loadMoreUsers(boolean isFriendsList, int pageNumber) {
        UserQuery userQuery = new UserQuery.Builder()
                .includeBlocked(true)
                .setLimit(50)
                .setOffset(pageNumber * 50)
                .build();
        if (isFriendsList) {
            api.getFriendsList(userQuery, new FriendsPageHandler(this));
        } else {
            api.getBlockedUsersList(userQuery, new BlockedUsersPageHandler(this));
        }
    }

    @Override
    public void loadBlocksCount() {
        api.getBlocksCount(new UserQuery.Builder().build(), new BlocksCountHandler(this));
    }

    /**
     * blocked is the new blocked value, and blockedByOther selects which of the two flags
     * receives it.
     */
    private void updateBlockedState(boolean blocked, boolean blockedByOther, String userId) {
        try {
            // Example: onUserBlocked with isBlockedByOther true sets blockedByReceiver to true for
            // a listed user and redraws its block state; onUserUnblocked with false clears
            // blockedBySender.
            int index = view.getUsers().indexOf(new User(userId));
            if (index >= 0) {
                User user = view.getUsers().get(index);
                if (blockedByOther) {
                    user.setBlockedByReceiver(blocked);
                } else {
                    user.setBlockedBySender(blocked);
                }
                view.getUsers().set(index, user);
                view.updateBlockStatus(index, user);
            } else {
                // A user who is not in the list is fetched only when fetchUnknownUsers is on,
                // blocked is true and blockedByOther is false.
                if (fetchUnknownUsers && blocked && !blockedByOther) {
                    fetchUser(userId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Entry point for the response handlers of this package.
    public static void handleNextPageResponse(ContactsPresenter presenter, ListUserResponse response,
                                             NorrerexError error) {
        presenter.handleNextPageResponse(response, error);
    }

    private void handleNextPageResponse(ListUserResponse response, NorrerexError error) {
        if (response != null) {
            List<User> friends = response.getUsers();
            // An empty page tells the view that no more users remain; an error shows the load-more
            // message instead of the full error view.
            if (friends.size() > 0) {
                Norrerex.getInstance().addSubscriberOnUser(friends);
                view.addUsers(friends);
            } else {
                view.onNoMoreUsers();
            }
        } else if (error != null) {
            view.showLoadMoreError(error.getMessage());
        }
    }

    private void removeFriend(String userId) {
        User user = new User(userId);
        int index = view.getUsers().indexOf(user);
        if (index >= 0) {
            view.getUsers().remove(index);
            view.removeItem(index, user);
        }
        updateOnlineUsers(true, user);
    }


    @Override
    public void loadFriendsCount() {
        api.getFriendsCount(new UserQuery.Builder().build(), new FriendsCountHandler(this));
    }

    @Override
    public void setListOptions(boolean notifyCountChanges, boolean fetchUnknownUsers) {
        this.notifyCountChanges = notifyCountChanges;
        this.fetchUnknownUsers = fetchUnknownUsers;
    }

    @Override
    public void updateOnlineUsers(boolean remove, User user) {
        int index = view.getOnlineUsers().indexOf(user);
        if (remove) {
            if (index >= 0) {
                view.getOnlineUsers().remove(index);
            }
        } else if (user.isOnline() && !user.getId().equals(currentUserId) && !user.isBlockedBySender()
                && !user.isBlockedByReceiver() && user.isFriend()) {
            // A user is added or refreshed only when online, not the current user, blocked on
            // neither side and a friend; a user who fails these checks but is already listed stays
            // in place.
            if (index >= 0) {
                view.getOnlineUsers().set(index, user);
            } else if (!user.getId().equals(currentUserId)) {
                view.getOnlineUsers().add(0, user);
            }
        }
        refreshOnlineUsers();
    }

    @Override
    public void refreshOnlineUsers() {

        // An empty online list at section 0 removes the section, sets its position to -1 and
        // reports the full section count. Otherwise the section is added when absent, or its list
        // is put back at index 0, and the reported count leaves it out, hence size minus 1.
        if (view.getOnlineUsers().size() == 0 && view.getOnlineUsersPosition() == 0) {
            view.getSections().remove(view.getOnlineUsers());
            view.setOnlineUsersPosition(-1);
            if (notifyCountChanges) {
                view.onCountChanged(view.getSections().size());
            }
            view.onOnlineUsersRemoved();
        } else {
            if (view.getOnlineUsersPosition() == -1) {
                view.addOnlineUsersSection();
            } else if (!view.getSections().isEmpty()) {
                view.getSections().set(0, view.getOnlineUsers());
            }
            if (notifyCountChanges) {
                view.onCountChanged(view.getSections().size() - 1);
            }
            view.setOnlineUsersPosition(0);
        }
        // This runs after both branches, so an empty list that was not at position 0 still ends
        // with position -1.
        if (view.getOnlineUsers().size() == 0) {
            view.setOnlineUsersPosition(-1);
        }
        // Row 0 is redrawn last, with no user, after the position is settled.
        view.updateItem(0, null);
    }
}
