package com.norrerex.apisdk.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A conversation, one-to-one or a group, as the conversation events carry it. Two conversations
 * are equal when their ids are, so an id-only Conversation finds one in a list.
 */
public class Conversation {
    @SerializedName("id")
    public String id;
    @SerializedName("isGroup")
    public boolean group;
    @SerializedName("title")
    public String title;
    /** Whether the current user is an admin of it. */
    @SerializedName("isAdmin")
    public boolean admin;
    /** Sent with include=membersList. */
    @SerializedName("members")
    public List<Member> members;
    @SerializedName("lastMessage")
    public Message lastMessage;
    /** ISO-8601 time of the last message, or of the creation while there is none. */
    @SerializedName("updatedAt")
    public String updatedAt;

    /** Ids of the members typing now; local state. */
    public transient List<String> typingUserIds = new ArrayList<>();
    /** The members by user id, made from members on first use. */
    public transient Map<String, Member> membersListMap;

    public Conversation() {
    }

    public Conversation(String id) {
        this.id = id;
    }

    public String getConversationId() {
        return id;
    }

    public boolean isGroupChat() {
        return group;
    }

    /**
     * updatedAt in milliseconds; 0 when it is missing or unreadable.
     */
    public long getTimeStamp() {
        if (updatedAt == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(updatedAt).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The message becomes the last one, and its time the conversation's.
     */
    public void addMessageInChat(Message message) {
        lastMessage = message;
        if (message.createdAt != null) {
            updatedAt = message.createdAt;
        }
    }

    public void checkForTyping(String userId, boolean isTyping) {
        typingUserIds.remove(userId);
        if (isTyping) {
            typingUserIds.add(userId);
        }
    }

    /**
     * Marks the member an admin; isUpdateSelf tells that the member is the current user.
     */
    public void checkForAdminUpdate(String userId, boolean isUpdateSelf) {
        Member member = getMembersListMap().get(userId);
        if (member != null) {
            member.setAdmin(true);
        }
        if (isUpdateSelf) {
            admin = true;
        }
    }

    public Map<String, Member> getMembersListMap() {
        if (membersListMap == null) {
            membersListMap = new LinkedHashMap<>();
            if (members != null) {
                for (Member member : members) {
                    membersListMap.put(member.getUserId(), member);
                }
            }
        }
        return membersListMap;
    }

    public void setMembersListMap(Map<String, Member> membersListMap) {
        this.membersListMap = membersListMap;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Conversation && id != null && id.equals(((Conversation) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
