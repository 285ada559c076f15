package com.norrerex.uisdk.groups.view;

import android.content.Context;

import com.norrerex.apisdk.model.Conversation;

import java.util.List;

/**
 * The group list as GroupListPresenter drives it; implemented by whoever shows the groups. The
 * presenter reads and edits getGroups() in place.
 */
public interface GroupListView {
    Context getContext();

    /** The groups shown, newest first. */
    List<Conversation> getGroups();

    /** The first page. */
    void showGroups(List<Conversation> groups);

    /** The user is in no group. */
    void showNoGroups();

    void showGroupsError(String message);

    /** A further page, to append. */
    void addMoreGroups(List<Conversation> groups);

    /** The last page was the end. */
    void onNoMoreGroups();

    void showMoreGroupsError(String message);

    /** A group fetched for an incoming message. */
    void addGroup(Conversation group);

    /** A group changed (a message, join, update); it may not be listed yet. */
    void updateGroup(Conversation group);

    void updateGroupAt(int position, Conversation group);

    void removeGroup(Conversation group);

    /** getGroups() changed as a whole. */
    void notifyGroupsChanged();

    /** MQTT is connected again. */
    void onConnectionRestored();
}
