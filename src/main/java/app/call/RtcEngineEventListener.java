/*
 * Receives Agora RTC engine callbacks for a call manager, logs most of them and passes remote
 * video, join, user joined, mute and offline events to the manager's call list updater. The
 * updater is looked up anew on each callback, so one set or cleared later takes effect on the next
 * event. First remote audio and channel leave events stop here after logging.
 */
package app.call;

import com.norrerex.apisdk.utils.Logcat;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Forwards Agora engine callbacks to the call list updater if one is registered. With none, events
 * are only logged or dropped.
 */
public class RtcEngineEventListener extends IRtcEngineEventHandler {
    public final CallManager callManager;

    public RtcEngineEventListener(CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        super.onFirstRemoteAudioFrame(uid, elapsed);
        Logcat.d(CallManager.class, "onFirstRemoteAudioFrame, uid: " + uid + ", elapsed: " + elapsed);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Logcat.d(CallManager.class, "onFirstRemoteVideoDecoded, uid: " + uid);
        if (CallManager.getCallListUpdater(callManager) != null)
            CallManager.getCallListUpdater(callManager).onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // The numeric uid is passed on as a string, so 1234 becomes "1234"; elapsed is not passed
        // on.
        if (CallManager.getCallListUpdater(callManager) != null)
            CallManager.getCallListUpdater(callManager).onJoinChannelSuccess(channel, String.valueOf(uid));
        Logcat.d(CallManager.class, "onJoinChannelSuccess, channel: " + channel + ", uid: " + uid);
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        super.onLeaveChannel(stats);
        String statsText = String.valueOf(stats);
        Logcat.d(CallManager.class, "onLeaveChannel, stats: " + statsText);
        // totalDuration is read from the engine's stats only for logging; no state in the manager
        // is updated here.
        int totalDuration = stats.totalDuration;
        Logcat.d(CallManager.class, "onLeaveChannel, totalDuration: " + totalDuration);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        // Forwarding happens before the log line, unlike onFirstRemoteVideoDecoded, which logs
        // first.
        if (CallManager.getCallListUpdater(callManager) != null)
            CallManager.getCallListUpdater(callManager).onUserJoined(uid, elapsed);
        Logcat.d(CallManager.class, "onUserJoined, uid: " + uid);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        // Mute changes are forwarded without a log line, so they leave no trace when no updater is
        // set.
        if (CallManager.getCallListUpdater(callManager) != null)
            CallManager.getCallListUpdater(callManager).onUserMuteAudio(uid, muted);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        if (CallManager.getCallListUpdater(callManager) != null)
            CallManager.getCallListUpdater(callManager).onUserMuteVideo(uid, muted);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Logcat.d(CallManager.class, "onUserOffline, uid: " + uid);
        if (CallManager.getCallListUpdater(callManager) != null)
            CallManager.getCallListUpdater(callManager).onUserOffline(uid, reason);
    }
}
