package com.norrerex.uisdk.contacts.presenter;

/**
 * The first page of the blocked users: shown, or the empty view, or the retry, handled as the
 * friends' first page is.
 */
public class BlockedUsersHandler extends FriendsListHandler {

    public BlockedUsersHandler(ContactsPresenter presenter) {
        super(presenter);
    }
}
