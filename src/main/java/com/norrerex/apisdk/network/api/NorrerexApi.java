package com.norrerex.apisdk.network.api;

import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListMessageResponse;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.TotalCountResponse;
import com.norrerex.apisdk.network.response.ListConversationResponse;
import com.norrerex.apisdk.network.services.query.ConversationQuery;
import com.norrerex.apisdk.network.services.query.UserQuery;

/**
 * The REST calls of the UI SDK's screens.
 */
public interface NorrerexApi {

    void getUser(String userId, CompletionHandler<User> handler);

    /** The current user's friends, filtered and paged by the query. */
    void getFriendsList(UserQuery query, CompletionHandler<ListUserResponse> handler);

    /** The users the current user blocked, paged by the query. */
    void getBlockedUsersList(UserQuery query, CompletionHandler<ListUserResponse> handler);

    void getBlocksCount(UserQuery query, CompletionHandler<TotalCountResponse> handler);

    void getFriendsCount(UserQuery query, CompletionHandler<TotalCountResponse> handler);

    /** The current user's conversations, filtered and paged by the query. */
    void getConversationsList(ConversationQuery query, CompletionHandler<ListConversationResponse> handler);

    void getConversation(String conversationId, ConversationQuery query, CompletionHandler<Conversation> handler);

    /** A page of a conversation's messages, oldest first: skip counts from the newest. */
    void getMessages(String conversationId, int skip, int limit, CompletionHandler<ListMessageResponse> handler);

    /** Sends a message of the current user; the answer is the message as the server keeps it. */
    void sendMessage(String conversationId, Message message, CompletionHandler<Message> handler);
}
