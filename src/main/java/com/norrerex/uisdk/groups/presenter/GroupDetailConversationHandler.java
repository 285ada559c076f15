/*
 * Receives the loaded group and turns each member into a user row carrying that member's admin
 * flag. It subscribes the presenter to each member, then gives the view the group, the rows and
 * whether the current user is admin.
 */
package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Member;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.NorrerexError;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler to show the group loaded by GroupDetailPresenter.loadConversation with its members.
 */
public class GroupDetailConversationHandler implements CompletionHandler<Conversation> {

    public final GroupDetailPresenter presenter;

    public GroupDetailConversationHandler(GroupDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(Conversation conversation, NorrerexError error) {
        // With no group, only an error is shown, and only when there is one. A null group with a
        // null error changes nothing in the view.
        if (conversation == null) {
            if (error != null) {
                presenter.getView().showConversationError(error.getMessage());
            }
            return;
        }
        // The member rows are users carrying their admin flag, each followed for presence.
        List<User> members = new ArrayList<>();
        for (Member member : conversation.getMembersListMap().values()) {
            User user = member.getUser();
            user.setAdmin(member.isAdmin());
            members.add(user);
            presenter.subscribeUser(user.getId());
        }
        presenter.getView().showConversation(conversation, members);
        // Comes from the group's own admin field and is set after the rows are shown.
        presenter.getView().setCurrentUserAdmin(conversation.admin);
    }
}
