package com.norrerex.uisdk.groups.view;

import android.content.Context;

import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.User;

import java.util.List;

/**
 * One group's details as GroupDetailPresenter drives them; implemented by whoever shows them. The
 * presenter reads and edits getMembers() in place.
 */
public interface GroupDetailView {
    Context getContext();

    /** The loaded group and its members as users, with their admin flag. */
    void showConversation(Conversation conversation, List<User> members);

    void showConversationError(String message);

    /** The group shown. */
    Conversation getConversation();

    /** The member rows shown. */
    List<User> getMembers();

    void updateMemberAt(int position, User member);

    /** The member rows changed as a whole. */
    void refreshMembers();

    void setCurrentUserAdmin(boolean isAdmin);

    /** The group changed (title, members). */
    void updateConversation(Conversation conversation);
}
