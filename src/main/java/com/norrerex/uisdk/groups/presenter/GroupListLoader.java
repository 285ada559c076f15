package com.norrerex.uisdk.groups.presenter;

/**
 * What a group list view asks of its presenter.
 */
public interface GroupListLoader {
    /** The first page of groups. */
    void loadGroups();

    /** The page of groups that starts at offset. */
    void loadGroupsPage(int offset);
}
