package com.norrerex.apisdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A member of a conversation: the user and the member's role.
 */
public class Member {
    @SerializedName("userId")
    public String userId;
    @SerializedName("isAdmin")
    public boolean admin;
    @SerializedName("user")
    public User user;

    public String getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
