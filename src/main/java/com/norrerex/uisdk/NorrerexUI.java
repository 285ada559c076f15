package com.norrerex.uisdk;

/**
 * Display options of the UI SDK's screens that a host app may change; one per process.
 */
public class NorrerexUI {
    public static NorrerexUI instance;

    /**
     * Whether the contacts list shows the strip of online friends above the friends.
     */
    public boolean showOnlineUsers = true;

    public static synchronized NorrerexUI getInstance() {
        if (instance == null) {
            instance = new NorrerexUI();
        }
        return instance;
    }

    public boolean isShowOnlineUsers() {
        return showOnlineUsers;
    }

    // ---- The conversation row's options (ConversationMessageView) ----

    /** The sent, delivered and read icons next to the current user's messages. */
    public boolean showMessageStatus = true;
    /** The date above the first message of each day. */
    public boolean showDateHeader = true;
    /** Heights of the media blocks in pixels. */
    public int gifBlockSize = 450;
    public int stickerBlockSize = 300;
    public int locationBlockSize = 450;
    public int imageBlockSize = 450;
    public int videoBlockSize = 450;
    /** In sp. */
    public int messageTextSize = 16;

    public boolean isShowMessageStatus() {
        return showMessageStatus;
    }

    public boolean isShowDateHeader() {
        return showDateHeader;
    }

    public int getGifBlockSize() {
        return gifBlockSize;
    }

    public int getStickerBlockSize() {
        return stickerBlockSize;
    }

    public int getLocationBlockSize() {
        return locationBlockSize;
    }

    public int getImageBlockSize() {
        return imageBlockSize;
    }

    public int getVideoBlockSize() {
        return videoBlockSize;
    }

    public int getMessageTextSize() {
        return messageTextSize;
    }
}
