/*
 * Turns each NorrerexApi call into one ApiService request against baseUrl. The reads go through
 * getResponse, with a parameter map and the class the answer is parsed into, and sendMessage goes
 * through sendPostRequest. The caller's CompletionHandler is handed straight to ApiService for the
 * result. Every call except getUser sends the current user's id as a userId parameter, looked up
 * at call time, so a later change of user affects the next request.
 */
package com.norrerex.apisdk.network.api;

import android.content.Context;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.Conversation;
import com.norrerex.apisdk.model.Message;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.response.ListMessageResponse;
import com.norrerex.apisdk.network.response.ListUserResponse;
import com.norrerex.apisdk.network.response.TotalCountResponse;
import com.norrerex.apisdk.network.response.ListConversationResponse;
import com.norrerex.apisdk.network.services.ApiService;
import com.norrerex.apisdk.network.services.query.ConversationQuery;
import com.norrerex.apisdk.network.services.query.UserQuery;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NorrerexApi over the SDK's ApiService, against the configured API url.
 */
public class NorrerexApiClient implements NorrerexApi {

    /**
     * Set once in the constructor and shared by every call of this client.
     */
    public final ApiService apiService;
    public final String baseUrl;

    public NorrerexApiClient(Context context) {
        apiService = new ApiService(context);
        // The configured url is copied here once, and each path is appended with no separator, so
        // the value is expected to end with '/'.
        baseUrl = Norrerex.getInstance().getApiDefaultUrl();
    }

    @Override
    public void getUser(String userId, CompletionHandler<User> handler) {
        // getUser is the only call without a userId parameter; the requested id goes in the path
        // instead.
        apiService.getResponse(baseUrl + "users/" + userId, null, null, User.class, handler);
    }

    @Override
    public void getFriendsList(UserQuery query, CompletionHandler<ListUserResponse> handler) {
        // All four user-list and count calls build their parameters through withUserId(UserQuery).
        apiService.getResponse(baseUrl + "friends", withUserId(query), null, ListUserResponse.class, handler);
    }

    @Override
    public void getBlockedUsersList(UserQuery query, CompletionHandler<ListUserResponse> handler) {
        apiService.getResponse(baseUrl + "blocks", withUserId(query), null, ListUserResponse.class, handler);
    }

    @Override
    public void getBlocksCount(UserQuery query, CompletionHandler<TotalCountResponse> handler) {
        apiService.getResponse(baseUrl + "blocks/count", withUserId(query), null, TotalCountResponse.class, handler);
    }

    @Override
    public void getFriendsCount(UserQuery query, CompletionHandler<TotalCountResponse> handler) {
        apiService.getResponse(baseUrl + "friends/count", withUserId(query), null, TotalCountResponse.class, handler);
    }

    /**
     * As for conversations, the current user goes with the query as userId.
     */
    Map<String, Object> withUserId(UserQuery query) {
        // Copying keeps the put below from changing the caller's query, and LinkedHashMap keeps
        // the query's key order. A userId already in the query is replaced by the current user.
        Map<String, Object> params = new LinkedHashMap<>(query.params);
        params.put("userId", Norrerex.getInstance().getCurrentUserId());
        return params;
    }

    @Override
    public void getConversationsList(ConversationQuery query, CompletionHandler<ListConversationResponse> handler) {
        apiService.getResponse(baseUrl + "conversations", withUserId(query), null, ListConversationResponse.class, handler);
    }

    @Override
    public void getConversation(String conversationId, ConversationQuery query, CompletionHandler<Conversation> handler) {
        apiService.getResponse(baseUrl + "conversations/" + conversationId, withUserId(query), null, Conversation.class, handler);
    }

    /**
     * Sign-in is not rebuilt, so the server learns the current user from a userId parameter.
     */
    Map<String, Object> withUserId(ConversationQuery query) {
        Map<String, Object> params = new LinkedHashMap<>(query.params);
        params.put("userId", Norrerex.getInstance().getCurrentUserId());
        return params;
    }

    @Override
    public void getMessages(String conversationId, int skip, int limit, CompletionHandler<ListMessageResponse> handler) {
        // For example, skip 20 and limit 20 ask for the second page of 20 counted back from the
        // newest message.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userId", Norrerex.getInstance().getCurrentUserId());
        params.put("skip", skip);
        params.put("limit", limit);
        apiService.getResponse(baseUrl + "conversations/" + conversationId + "/messages", params, null,
                ListMessageResponse.class, handler);
    }

    /**
     * What a message holds of its own; an attachment goes as the url it was uploaded to.
     */
    @Override
    public void sendMessage(String conversationId, Message message, CompletionHandler<Message> handler) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userId", Norrerex.getInstance().getCurrentUserId());
        // The conversation comes from the path argument, not from message.conversationId. Location
        // fields and quotedMessage are not part of this map.
        params.put("type", message.type);
        params.put("body", message.body);
        params.put("url", message.url);
        params.put("thumbnailUrl", message.thumbnailUrl);
        // The long is boxed to Long in the map, and it is put even for messages that are not
        // audio.
        params.put("duration", message.duration);
        apiService.sendPostRequest(baseUrl + "conversations/" + conversationId + "/messages", params, Message.class, handler);
    }
}
