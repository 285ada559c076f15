package com.norrerex.apisdk.network.api;

import android.content.Context;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.network.response.CompletionHandler;
import com.norrerex.apisdk.network.services.ApiService;

/**
 * NorrerexApi over the SDK's ApiService, against the configured API url.
 */
public class NorrerexApiClient implements NorrerexApi {

    public final ApiService apiService;
    public final String baseUrl;

    public NorrerexApiClient(Context context) {
        apiService = new ApiService(context);
        baseUrl = Norrerex.getInstance().getApiDefaultUrl();
    }

    @Override
    public void getUser(String userId, CompletionHandler<User> handler) {
        apiService.getResponse(baseUrl + "users/" + userId, null, null, User.class, handler);
    }
}
