/*
 * Keeps one group's detail screen in step with live events. The constructor registers the
 * presenter for connection, user and conversation events, and unsubscribe removes all three
 * registrations. A caller sets the conversation id, then loadConversation fetches that
 * conversation with its member list. Conversation events are applied only when their id matches
 * the stored one. User events patch the matching entry in the view's member list, found by
 * building a User from the id and calling indexOf.
 */
package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Member;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.api.NorrerexApi;
import com.norrerex.apisdk.network.api.NorrerexApiClient;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexConversationEventHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexUserEventHandler;
import com.norrerex.apisdk.network.services.query.ConversationQuery;
import com.norrerex.uisdk.groups.view.GroupDetailView;

import java.util.Map;

public class GroupDetailPresenter implements GroupDetailContract, NorrerexConnectionHandler,
        NorrerexConversationEventHandler, NorrerexUserEventHandler {

    /**
     * Read once at construction and compared with event user ids to spot a change to the current
     * user's own admin status.
     */
    public String currentUserId;
    public String conversationId;
    public NorrerexApi api; // Api to interact with backend
    public GroupDetailView view; // View interface

    public GroupDetailPresenter(GroupDetailView view) {
        currentUserId = Norrerex.getInstance().getCurrentUserId();
        // Starts empty, so admin events are ignored and loadConversation requests an empty id
        // until setConversationId is called.
        conversationId = "";
        this.view = view;
        api = new NorrerexApiClient(view.getContext());
        // Registration happens in the constructor, so each instance stays registered for events
        // until unsubscribe is called on it.
        Norrerex.addConnectionHandler(this);
        Norrerex.addUserEventHandler(this);
        Norrerex.addConversationEventHandler(this);
    }

    GroupDetailView getView() {
        return view;
    }

    @Override
    public void unsubscribe() {
        Norrerex.removeConnectionHandler(this);
        Norrerex.removeUserEventHandler(this);
        Norrerex.removeConversationEventHandler(this);
    }

    @Override
    public void subscribeUser(String id) {
        // Null or empty ids are skipped rather than passed to the subscription call.
        if (id != null && !id.isEmpty()) {
            Norrerex.getInstance().addSubscriberOnUser(id);
        }
    }

    @Override
    public void loadConversation() {

        // Asks for the members list to be included, so member data comes back with the
        // conversation.
        final ConversationQuery query = new ConversationQuery.Builder().setInclude("membersList").build();

        // The result arrives asynchronously through the handler, which is given this presenter;
        // nothing is returned here.
        api.getConversation(conversationId, query, new GroupDetailConversationHandler(this));
    }

    @Override
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onConversationAdminAdded(String conversationId, String userId, boolean isUpdateSelf) {
        // Events for other conversations, or arriving before an id is set, are ignored.
        if (this.conversationId != null && !this.conversationId.isEmpty() && this.conversationId.equals(conversationId)) {
            // indexOf finds the member only when User equality matches a User built from the id
            // alone; an id that is not in the member list does nothing.
            User toFind = new User(userId);
            int position = view.getMembers().indexOf(toFind);
            if (position >= 0) {
                User user = view.getMembers().get(position);
                user.setAdmin(true);
                view.getMembers().set(position, user);
                view.updateMemberAt(position, user);

                // The admin flag is also written into the conversation's member map, so both
                // copies of the member agree before refreshMembers redraws.
                Map<String, Member> members = view.getConversation().getMembersListMap();
                Member member = members.get(user.getId());
                member.setAdmin(true);
                members.put(user.getId(), member);
                view.getConversation().setMembersListMap(members);

                view.refreshMembers();

                // Only when the promoted user is the current user does the view learn that the
                // current user's own rights changed.
                if (user.getId().equals(currentUserId)) {
                    view.setCurrentUserAdmin(user.isAdmin());
                }
            }
        }
    }

    @Override
    public void onConversationUpdated(Conversation conversation) {
        if (conversation.getConversationId().equals(conversationId)) {
            view.updateConversation(conversation);
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onOffline(User user) {

        // Presence changes and profile updates all go through updateUser, which replaces the
        // member's entry.
        updateUser(user);
    }

    @Override
    public void onOnline(User user) {

        updateUser(user);
    }

    @Override
    public void onUserBlocked(boolean blockedByOther, String userId) {
        // blockedByOther tells the side: true when the other user blocked the current user.
        updateBlockStatus(true, blockedByOther, userId);
    }

    @Override
    public void onUserJoined(Conversation conversation) {
        if (conversation.getConversationId().equals(conversationId)) {
            view.updateConversation(conversation);
        }
    }

    @Override
    public void onUserLeft(Conversation conversation) {
        if (conversation.getConversationId().equals(conversationId)) {
            view.updateConversation(conversation);
        }
    }

    @Override
    public void onUserUnblocked(boolean unblockedByOther, String userId) {
        updateBlockStatus(false, unblockedByOther, userId);
    }

    @Override
    public void onUserUpdated(User user) {
        updateUser(user);
    }

    /**
     * Replaces the matching list entry with the event's User object and redraws only that row.
     * Users who are not in the member list are ignored.
     */
    private void updateUser(User user) {
        int position = view.getMembers().indexOf(user);
        if (position >= 0) {
            // An event's user carries only the profile; the member's admin and block flags stay.
            User member = view.getMembers().get(position);
            user.setAdmin(member.isAdmin());
            user.setBlockedBySender(member.isBlockedBySender());
            user.setBlockedByReceiver(member.isBlockedByReceiver());
            view.getMembers().set(position, user);
            view.updateMemberAt(position, user);
        }
    }

    /**
     * blocked gives the new value and blockedByOther picks the flag: onUserBlocked(true, "u2")
     * sets u2's blockedByReceiver to true, while onUserUnblocked(false, "u2") clears u2's
     * blockedBySender.
     */
    private void updateBlockStatus(boolean blocked, boolean blockedByOther, String userId) {
        try {
            User toFind = new User(userId);
            int position = view.getMembers().indexOf(toFind);
            if (position >= 0) {
                User user = view.getMembers().get(position);
                if (blockedByOther) {
                    user.setBlockedByReceiver(blocked);
                } else {
                    user.setBlockedBySender(blocked);
                }
                // The entry is edited in place through the reference returned by get, so only the
                // row redraw is needed.
                view.updateMemberAt(position, user);
            }
        } catch (Exception e) {
            // Exceptions are printed and not rethrown to the event source.
            e.printStackTrace();
        }
    }
}
