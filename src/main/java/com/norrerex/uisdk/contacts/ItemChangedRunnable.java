/*
 * Refreshes one row, as a Runnable, in whichever of the fragment's three adapters is showing. The
 * blocked-users flag is checked first, then the vertical search flag.
 */
package com.norrerex.uisdk.contacts;

public class ItemChangedRunnable implements Runnable {

    public final ContactsListFragment fragment;
    public final int position;

    public ItemChangedRunnable(ContactsListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        if (fragment.showBlockedUsers) {
            fragment.blockedUsersAdapter.notifyItemChanged(position);
        } else if (fragment.showVerticalSearchList) {
            fragment.friendsSearchAdapter.notifyItemChanged(position);
        } else {
            fragment.friendsAdapter.notifyItemChanged(position);
            // Only the friends list also gets the fragment's follow-up hook after the change.
            fragment.onFriendsListItemChanged();
        }
    }
}
