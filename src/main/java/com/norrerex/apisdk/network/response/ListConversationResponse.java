package com.norrerex.apisdk.network.response;

import com.google.gson.annotations.SerializedName;
import com.norrerex.apisdk.model.Conversation;

import java.util.List;

/**
 * A page of conversations; an array body arrives wrapped under "response".
 */
public class ListConversationResponse implements GenericResponse {
    @SerializedName("response")
    public List<Conversation> conversations;

    public List<Conversation> getConversation() {
        return conversations;
    }
}
