/*
 * Drives the group list screen. loadGroups and loadGroupsPage fetch group conversations thirty at
 * a time, with member lists, and the page handlers hand the results to the view. Live conversation
 * events edit the view's list of groups, looked up by building a Conversation from an id. An
 * incoming message updates a listed group, or for an unknown id triggers a single fetch whose
 * handler adds the result if it is a group.
 */
package com.norrerex.uisdk.groups.presenter;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.network.api.NorrerexApi;
import com.norrerex.apisdk.network.api.NorrerexApiClient;
import com.norrerex.apisdk.network.mqtt.NorrerexConnectionHandler;
import com.norrerex.apisdk.network.mqtt.NorrerexConversationEventHandler;
import com.norrerex.apisdk.network.services.query.ConversationQuery;
import com.norrerex.uisdk.groups.view.GroupListView;

import java.util.Collections;

import org.json.JSONArray;

public class GroupListPresenter implements GroupListLoader, NorrerexConnectionHandler,
        NorrerexConversationEventHandler{

    public GroupListView view;
    public NorrerexApi api; // Api to interact with backend
    /**
     * Used to ignore the current user's own typing events.
     */
    public String currentUserId;

    public GroupListPresenter(GroupListView view) {
        this.view = view;
        currentUserId = Norrerex.getInstance().getCurrentUserId();
        this.api = new NorrerexApiClient(view.getContext());
        Norrerex.addConnectionHandler(this);
        Norrerex.addConversationEventHandler(this);
    }

    GroupListView getView() {
        return view;
    }

    @Override
    public void loadGroups() {
        // The first page uses offset 0 and the first-page handler, so the result goes to
        // showGroups or showNoGroups.
        final ConversationQuery query = new ConversationQuery.Builder().isGroup(true).includeActiveConversations(true)
                .setInclude("membersList").setLimit(30).setOffset(0).build();
        api.getConversationsList(query, new GroupListFirstPageHandler(this));
    }

    /**
     * The caller supplies the offset: after one full page of 30 it passes 30 to get items 31 to
     * 60. Results are appended, and an empty page signals the end.
     */
    @Override
    public void loadGroupsPage(int offset) {
        final ConversationQuery query = new ConversationQuery.Builder().isGroup(true).includeActiveConversations(true)
                .setInclude("membersList").setLimit(30).setOffset(offset).build();
        api.getConversationsList(query, new GroupListNextPageHandler(this));
    }

    public void loadConversation(String conversationId) {

        final ConversationQuery query = new ConversationQuery.Builder().setInclude("membersList").build();

        // Used for messages whose conversation is not yet in the list; the handler adds the result
        // only if it is a group chat.
        api.getConversation(conversationId, query, new GroupConversationHandler(this));
    }

    /**
     * Add incoming message to conversation and update in group list.
     * @param message incoming message.
     */
    private void addIncomingMessage(Message message) {
        Conversation conversation = new Conversation(message.getConversationId());

        // The match relies on Conversation equality against an instance that holds only the id.
        int indexOfConversation = view.getGroups().indexOf(conversation);
        if (indexOfConversation >= 0) {
            conversation = view.getGroups().get(indexOfConversation);
            // The stored conversation is changed in place before the view redraws it.
            conversation.addMessageInChat(message);
            view.updateGroup(conversation);
        } else {
            loadConversation(conversation.getConversationId());
        }
    }

    /**
     * Sort conversations in list.
     */
    private void sortConversations() {
        // Sorts the view's list in place, newest first, with timestamp 0 at the end: timestamps
        // 200, 0, 100 become 200, 100, 0.
        Collections.sort(view.getGroups(), new ConversationTimeComparator(this));
    }

    @Override
    public void onConnected() {
        view.onConnectionRestored();
    }

    @Override
    public void onConversationAdminAdded(String conversationId, String userId, boolean isUpdateSelf) {
        Conversation conversation = new Conversation(conversationId);

        int indexOfConversation = view.getGroups().indexOf(conversation);
        if (indexOfConversation >= 0) {
            conversation = view.getGroups().get(indexOfConversation);
            // The conversation applies the admin change itself from the user id and the self flag;
            // then only that row is redrawn.
            conversation.checkForAdminUpdate(userId, isUpdateSelf);
            view.updateGroupAt(indexOfConversation, conversation);
        }
    }

    @Override
    public void onConversationDeleted(Conversation conversation) {
        // Non-group conversations and groups not in the list are ignored.
        if (conversation.isGroupChat()) {
            int indexOfConversation = view.getGroups().indexOf(conversation);
            if (indexOfConversation >= 0) {
                view.removeGroup(conversation);
            }
        }
    }

    @Override
    public void onConversationUpdated(Conversation conversation) {
        // Non-group conversations never reach the view.
        if (conversation.isGroupChat()) {
            view.updateGroup(conversation);
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onMessageReceived(Message message) {
        if (message.getContentType() <= 3) {
            // Only message content types up to 3 update the list
            addIncomingMessage(message);
        }
    }

    @Override
    public void onMessagesDeleted(JSONArray messageIds, Conversation conversation) {

        // The event's conversation replaces the stored one. The list is then re-sorted and fully
        // redrawn, because the entry's position may change.
        int indexOfConversation = view.getGroups().indexOf(conversation);
        if (indexOfConversation >= 0) {
            view.getGroups().set(indexOfConversation,conversation);
            sortConversations();
            view.notifyGroupsChanged();
        }
    }

    @Override
    public void onTypingStatusUpdated(String conversationId, String userId, boolean isTyping) {
        // The current user's own typing never shows in their list.
        if (!userId.equals(currentUserId)) {
            Conversation conversation = new Conversation(conversationId);
            int conversationPosition = view.getGroups().indexOf(conversation);
            if (conversationPosition >= 0) {
                conversation = view.getGroups().get(conversationPosition);
                conversation.checkForTyping(userId,isTyping);
                view.updateGroupAt(conversationPosition,conversation);
            }
        }
    }

    @Override
    public void onUserJoined(Conversation conversation) {
        if (conversation.isGroupChat()) {
            view.updateGroup(conversation);
        }
    }

    @Override
    public void onUserLeft(Conversation conversation) {
        // This handler has no group-chat check; any listed conversation that the event names is
        // removed.
        if (view.getGroups().contains(conversation)) {
            view.removeGroup(conversation);
        }
    }
}
