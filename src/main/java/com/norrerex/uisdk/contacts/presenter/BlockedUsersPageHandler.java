package com.norrerex.uisdk.contacts.presenter;

/**
 * A next page of the blocked users: added, or no more, or a load-more error, handled as the
 * friends' next page is.
 */
public class BlockedUsersPageHandler extends FriendsPageHandler {

    public BlockedUsersPageHandler(ContactsPresenter presenter) {
        super(presenter);
    }
}
