package com.norrerex.apisdk.network.api;

import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.response.CompletionHandler;

/**
 * The REST calls of the UI SDK's screens.
 */
public interface NorrerexApi {

    void getUser(String userId, CompletionHandler<User> handler);
}
