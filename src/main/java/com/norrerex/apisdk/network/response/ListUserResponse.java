package com.norrerex.apisdk.network.response;

import com.google.gson.annotations.SerializedName;
import com.norrerex.apisdk.model.User;

import java.util.List;

/**
 * A page of users; an array body arrives wrapped under "response".
 */
public class ListUserResponse implements GenericResponse {
    @SerializedName("response")
    public List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
