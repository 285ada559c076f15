/*
 * Carries one user between the server's JSON, the screens and Android parcels. Fields with a
 * SerializedName are filled from those JSON keys, and the flags without one are set by callers
 * through the setters. Identity rests on id alone, because equals and hashCode read nothing else.
 * A parcel round trip works only because the Parcel constructor reads every field back in exactly
 * the order and with the same types that writeToParcel writes them.
 */
package com.norrerex.apisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it, plus local state the screens set (block flags, selection, admin).
 * Two users are equal when their ids are, so an id-only User finds a user in a list.
 */
public class User implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("displayName")
    public String displayName;
    @SerializedName("profileImageUrl")
    public String profileImageUrl;
    @SerializedName("isOnline")
    public boolean online;
    @SerializedName("isFriend")
    public boolean friend;
    /** ISO-8601 text such as 2026-12-16T10:00:00.000Z. */
    @SerializedName("lastSeen")
    public String lastSeen;
    /** Video call settings: a label such as "960 x 720" and the size to encode. */
    @SerializedName("configuration")
    public String configuration;
    /**
     * Boxed so that a missing size stays null rather than 0, and writeValue and readValue carry
     * that null across a parcel.
     */
    @SerializedName("video_resolution_width")
    public Integer videoResolutionWidth;
    @SerializedName("video_resolution_height")
    public Integer videoResolutionHeight;

    /**
     * These flags have no SerializedName key; callers set them through the setters below, and each
     * one goes into the parcel as a single byte.
     */
    public boolean blockedBySender;
    public boolean blockedByReceiver;
    public boolean deletedUser;
    public boolean contactSelected;
    public boolean admin;

    public User() {
    }

    public User(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isFriend() {
        return friend;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getConfiguration() {
        return configuration;
    }

    public Integer getVideo_resolution_width() {
        return videoResolutionWidth;
    }

    public Integer getVideo_resolution_height() {
        return videoResolutionHeight;
    }

    /**
     * Background for the initials when there is no photo; derived from the id so a user keeps
     * one color, and dark enough for white text.
     */
    public int getProfileColor() {
        // Masking with 0x7F7F7F caps each of the red, green and blue bytes at 0x7F, which keeps
        // the color dark, and the OR adds full alpha. For example, a hash of 0x12ABCDEF masks to
        // 0x2B4D6F, giving 0xFF2B4D6F. Negative hashes mask the same way, and a null id gives
        // opaque black.
        return 0xFF000000 | ((id == null ? 0 : id.hashCode()) & 0x7F7F7F);
    }

    /**
     * A block in either direction hides the online state.
     */
    public boolean canShowOnlineStatus() {
        return !blockedBySender && !blockedByReceiver;
    }

    public boolean isBlockedBySender() {
        return blockedBySender;
    }

    public void setBlockedBySender(boolean blockedBySender) {
        this.blockedBySender = blockedBySender;
    }

    public boolean isBlockedByReceiver() {
        return blockedByReceiver;
    }

    public void setBlockedByReceiver(boolean blockedByReceiver) {
        this.blockedByReceiver = blockedByReceiver;
    }

    public void setDeletedUser(boolean deletedUser) {
        this.deletedUser = deletedUser;
    }

    public boolean isContactSelected() {
        return contactSelected;
    }

    public void setContactSelected(boolean contactSelected) {
        this.contactSelected = contactSelected;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    @Override
    public boolean equals(Object obj) {
        // A null id never matches, so users without an id are never found by a list lookup.
        return obj instanceof User && id != null && id.equals(((User) obj).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * The read order must match writeToParcel.
     */
    public User(Parcel parcel) {
        id = parcel.readString();
        displayName = parcel.readString();
        profileImageUrl = parcel.readString();
        lastSeen = parcel.readString();
        configuration = parcel.readString();
        // readValue returns the boxed Integer, or null when writeValue was given null.
        videoResolutionWidth = (Integer) parcel.readValue(Integer.class.getClassLoader());
        videoResolutionHeight = (Integer) parcel.readValue(Integer.class.getClassLoader());
        // Any nonzero byte reads as true, and these seven reads must stay in the same order as the
        // seven writeByte calls.
        online = parcel.readByte() != 0;
        friend = parcel.readByte() != 0;
        blockedBySender = parcel.readByte() != 0;
        blockedByReceiver = parcel.readByte() != 0;
        deletedUser = parcel.readByte() != 0;
        contactSelected = parcel.readByte() != 0;
        admin = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The five strings come first and may be null, since writeString and readString carry null
        // through.
        parcel.writeString(id);
        parcel.writeString(displayName);
        parcel.writeString(profileImageUrl);
        parcel.writeString(lastSeen);
        parcel.writeString(configuration);
        parcel.writeValue(videoResolutionWidth);
        parcel.writeValue(videoResolutionHeight);
        parcel.writeByte((byte) (online ? 1 : 0));
        parcel.writeByte((byte) (friend ? 1 : 0));
        parcel.writeByte((byte) (blockedBySender ? 1 : 0));
        parcel.writeByte((byte) (blockedByReceiver ? 1 : 0));
        parcel.writeByte((byte) (deletedUser ? 1 : 0));
        parcel.writeByte((byte) (contactSelected ? 1 : 0));
        parcel.writeByte((byte) (admin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static CREATOR to rebuild a User from a parcel, and newArray
     * supplies typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
