/*
 * Callback interface for conversation events: an admin added, a conversation deleted or updated, a
 * message received, messages deleted, typing changes, and members joining or leaving. Every method
 * has an empty default body, so an implementer gets nothing for the events it does not override.
 */
package com.norrerex.apisdk.network.mqtt;

import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Message;

import org.json.JSONArray;

/**
 * Conversation events; every method is optional, so implementers override only what they show.
 */
public interface NorrerexConversationEventHandler {
    default void onConversationAdminAdded(String conversationId, String userId, boolean isUpdateSelf) {
    }

    default void onConversationDeleted(Conversation conversation) {
    }

    default void onConversationUpdated(Conversation conversation) {
    }

    default void onMessageReceived(Message message) {
    }

    /**
     * The deleted ids arrive as an org.json array, not a typed list, together with the
     * conversation they were in.
     */
    default void onMessagesDeleted(JSONArray messageIds, Conversation conversation) {
    }

    default void onTypingStatusUpdated(String conversationId, String userId, boolean isTyping) {
    }

    default void onUserJoined(Conversation conversation) {
    }

    default void onUserLeft(Conversation conversation) {
    }
}
