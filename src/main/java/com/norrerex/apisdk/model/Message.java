package com.norrerex.apisdk.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message of a conversation, as the message events carry it.
 */
public class Message {
    @SerializedName("id")
    public String id;
    @SerializedName("conversationId")
    public String conversationId;
    @SerializedName("ownerId")
    public String ownerId;
    @SerializedName("body")
    public String body;
    /** The kind of message as the server numbers it; 0 when not sent. */
    @SerializedName("contentType")
    public int contentType;
    /** ISO-8601 text such as 2026-12-16T10:00:00.000Z. */
    @SerializedName("createdAt")
    public String createdAt;

    public String getConversationId() {
        return conversationId;
    }

    public int getContentType() {
        return contentType;
    }

    // ---- What the conversation row (ConversationMessageView) reads ----

    /** A mention in a body as the server keeps it: @[userId]. */
    static final Pattern MENTION = Pattern.compile("@\\[([^\\]]+)]");

    /**
     * text, link, sticker, gif, image, video, audio, location, meta (a missed call), or
     * unread_message_id for the list's own marker of the first unread message.
     */
    @SerializedName("type")
    public String type;
    /** The file of a sticker, gif, image, video or audio message. */
    @SerializedName("url")
    public String url;
    @SerializedName("thumbnailUrl")
    public String thumbnailUrl;
    /** Length of an audio message in milliseconds. */
    @SerializedName("duration")
    public long duration;
    /** 1 sent, 2 delivered, 3 read by the other member; 0 while not sent yet. */
    @SerializedName("status")
    public int status;
    /** meta_call_voice_missed or meta_call_video_missed for a missed call; the body tells it. */
    @SerializedName("metaType")
    public String metaType;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("locationTitle")
    public String locationTitle;
    @SerializedName("locationDescription")
    public String locationDescription;
    /** A map image of the location. */
    @SerializedName("mapUrl")
    public String mapUrl;
    /** A photo of the place, shown instead of the map when there is one. */
    @SerializedName("locationImageUrl")
    public String locationImageUrl;
    /** The message this one replies to. */
    @SerializedName("quotedMessage")
    public Message quotedMessage;

    // Local state of a shown message.
    /** The local file of a message being sent from this device. */
    public transient String filePath;
    public transient boolean messageSendingFailed;
    public transient boolean downloading;
    /** Percent of the attachment downloaded. */
    public transient int downloadProgress;
    public transient boolean musicLoaded;
    public transient boolean songPlaying;
    public transient String typingText;
    public transient boolean quotedMessageClicked;
    /** The owner among the members, set by processBody; null when the owner is no member. */
    public transient User ownerModel;
    /** Mentions by their shown name ("@Ben Carter"): {"start", "end", "userId", "displayName"}. */
    public transient Map<String, JSONObject> taggedMemberClickableMap;

    public String getOwnerId() {
        return ownerId;
    }

    public String getBody() {
        return body;
    }

    public String getAttachmentType() {
        return type;
    }

    /** The attachment's file, whatever its kind. */
    public String getAttachmentImageUrl() {
        return url;
    }

    public String getGifStickerUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMessageStatus() {
        return status;
    }

    /** Never null: every row compares it. */
    public String getMetaMessageType() {
        return metaType == null ? "" : metaType;
    }

    /** The text of a meta message (a missed call); null for others. */
    public String getMetaMessage() {
        return metaType == null || metaType.isEmpty() ? null : body;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getLocationImageUrl() {
        return locationImageUrl;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public boolean isQuotedMessage() {
        return quotedMessage != null;
    }

    public String getQuotedMessageBody() {
        return quotedMessage.body == null ? "" : quotedMessage.body;
    }

    /** The quoted owner's name once processBody ran; empty when unknown. */
    public String getQuotedMessageOwner() {
        User owner = quotedMessage.ownerModel;
        return owner == null || owner.getDisplayName() == null ? "" : owner.getDisplayName();
    }

    /** The thumbnail of a quoted video, or the quoted image, gif or sticker itself. */
    public String getQuotedMessageImage() {
        if (quotedMessage.thumbnailUrl != null && !quotedMessage.thumbnailUrl.isEmpty()) {
            return quotedMessage.thumbnailUrl;
        }
        String kind = quotedMessage.type;
        return "image".equals(kind) || "gif".equals(kind) || "sticker".equals(kind) ? quotedMessage.url : null;
    }

    public boolean isQuotedMessageClicked() {
        return quotedMessageClicked;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isMessageSendingFailed() {
        return messageSendingFailed;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public boolean isMusicLoaded() {
        return musicLoaded;
    }

    public void setMusicLoaded(boolean musicLoaded) {
        this.musicLoaded = musicLoaded;
    }

    public boolean isSongPlaying() {
        return songPlaying;
    }

    public void setSongPlaying(boolean songPlaying) {
        this.songPlaying = songPlaying;
    }

    public String getTypingText() {
        return typingText;
    }

    public User getMessageOwnerModel() {
        return ownerModel;
    }

    public Map<String, JSONObject> getTaggedMemberClickableMap() {
        return taggedMemberClickableMap;
    }

    /**
     * createdAt in milliseconds; 0 when it is missing or unreadable.
     */
    public long getCreatedTimeStamp() {
        if (createdAt == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(createdAt).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Finds the owner (and the quoted owner) among the members and names the mentions: each
     * @[userId] of a member becomes @Name, with its place kept in taggedMemberClickableMap.
     * Once named the body holds no @[...] of members, so a row bound again changes nothing.
     */
    public void processBody(Map<String, Member> members) {
        Member owner = members.get(ownerId);
        ownerModel = owner == null ? null : owner.getUser();
        if (quotedMessage != null) {
            quotedMessage.processBody(members);
        }
        if (body == null || !body.contains("@[")) {
            return;
        }
        Matcher matcher = MENTION.matcher(body);
        StringBuilder named = new StringBuilder();
        int end = 0;
        while (matcher.find()) {
            Member member = members.get(matcher.group(1));
            named.append(body, end, matcher.start());
            end = matcher.end();
            if (member == null) {
                named.append(matcher.group());
                continue;
            }
            String name = "@" + member.getUser().getDisplayName();
            if (taggedMemberClickableMap == null) {
                taggedMemberClickableMap = new LinkedHashMap<>();
            }
            try {
                taggedMemberClickableMap.put(name, new JSONObject().put("start", named.length())
                        .put("end", named.length() + name.length()).put("userId", member.getUserId())
                        .put("displayName", member.getUser().getDisplayName()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            named.append(name);
        }
        body = named.append(body.substring(end)).toString();
    }
}
