package app.calls.list.callbacks;

/**
 * The RTC engine's channel and remote-user events, as the call window takes them.
 */
public interface CallListUpdater {
    void onUserOffline(int uid, int reason);
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
    void onUserJoined(int uid, int elapsed);
    void onUserMuteVideo(int uid, boolean muted);
    void onUserMuteAudio(int uid, boolean muted);
    void onJoinChannelSuccess(String channel, String uid);
}
