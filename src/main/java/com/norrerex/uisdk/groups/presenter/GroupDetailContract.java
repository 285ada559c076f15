package com.norrerex.uisdk.groups.presenter;

/**
 * What a group detail view asks of its presenter.
 */
public interface GroupDetailContract {
    /** The group to show; set before loadConversation. */
    void setConversationId(String conversationId);

    /** The group with its members. */
    void loadConversation();

    /** Follows a member's presence and profile events. */
    void subscribeUser(String id);

    /** Stops all events to the presenter and its view. */
    void unsubscribe();
}
