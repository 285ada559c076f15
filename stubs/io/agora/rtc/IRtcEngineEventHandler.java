// Stand-in for the RTC engine's event handler (no audio, video or network), written for this
// project: only the callbacks that app.call.RtcEngineEventListener overrides, all empty.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics reported on leaving a channel. */
    public static class RtcStats {
        /** Seconds between joining and leaving the channel. */
        public int totalDuration;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) { }
    public void onLeaveChannel(RtcStats stats) { }
    public void onUserJoined(int uid, int elapsed) { }
    public void onUserOffline(int uid, int reason) { }
    public void onUserMuteAudio(int uid, boolean muted) { }
    public void onUserMuteVideo(int uid, boolean muted) { }
    public void onFirstRemoteAudioFrame(int uid, int elapsed) { }
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { }
}
