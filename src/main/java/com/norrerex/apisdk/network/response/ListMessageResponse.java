package com.norrerex.apisdk.network.response;

import com.google.gson.annotations.SerializedName;
import com.norrerex.apisdk.model.Message;

import java.util.List;

/**
 * A page of a conversation's messages, oldest first; an array body arrives wrapped under
 * "response".
 */
public class ListMessageResponse implements GenericResponse {
    @SerializedName("response")
    public List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}
