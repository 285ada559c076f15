// Stand-in for the RTC engine (no audio, video or network), written for this project. Settings
// are only recorded in fields. Engines of one process that join the same channel name see each
// other: their handlers get the join, leave and mute callbacks, posted on the main looper.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class RtcEngine {
    /** Joined engines per channel name, for the whole process. Guarded by RtcEngine.class. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static int lastAssignedUid = 1000000;

    private final IRtcEngineEventHandler handler;
    public final String appId;

    public boolean videoEnabled;
    public boolean localVideoEnabled = true;
    public boolean localAudioMuted;
    public boolean speakerphoneEnabled;
    public boolean previewing;
    public boolean frontCamera = true;
    public VideoEncoderConfiguration videoEncoderConfiguration;
    public VideoCanvas localCanvas;
    public final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    /** The joined channel, or null. */
    public String channel;
    public int uid;
    private long joinedAt;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    /** Any app id is accepted: there is no server to check it against. */
    public static synchronized RtcEngine create(Context context, String appId,
            IRtcEngineEventHandler handler) {
        return new RtcEngine(appId, handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        videoEncoderConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphoneEnabled = enabled;
        return 0;
    }

    /** Peers in the channel get onUserMuteAudio. */
    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        int me = uid;
        for (RtcEngine peer : peers()) {
            peer.report(h -> h.onUserMuteAudio(me, muted));
        }
        return 0;
    }

    /** Peers in the channel get onUserMuteVideo(uid, !enabled). */
    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        int me = uid;
        for (RtcEngine peer : peers()) {
            peer.report(h -> h.onUserMuteVideo(me, !enabled));
        }
        return 0;
    }

    /** Uid 0 assigns one. Returns -17 (join rejected) while already in a channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return -17;
            }
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            if (uid == 0) {
                do {
                    uid = ++lastAssignedUid;
                } while (uidTaken(members, uid));
            }
            this.uid = uid;
            channel = channelName;
            joinedAt = SystemClock.elapsedRealtime();
            others = new ArrayList<>(members);
            members.add(this);
        }
        int me = uid;
        report(h -> h.onJoinChannelSuccess(channelName, me, 0));
        for (RtcEngine other : others) {
            introduce(other, this);
            introduce(this, other);
        }
        return 0;
    }

    /** Peers get onUserOffline(uid, 0), this handler onLeaveChannel. No-op outside a channel. */
    public int leaveChannel() {
        List<RtcEngine> others;
        synchronized (RtcEngine.class) {
            if (channel == null) {
                return 0;
            }
            others = peers();
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            channel = null;
        }
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        int me = uid;
        report(h -> h.onLeaveChannel(stats));
        for (RtcEngine other : others) {
            other.report(h -> h.onUserOffline(me, 0));
        }
        return 0;
    }

    /** The other engines in this engine's channel. */
    private List<RtcEngine> peers() {
        synchronized (RtcEngine.class) {
            List<RtcEngine> members = channel == null ? null : CHANNELS.get(channel);
            List<RtcEngine> result = members == null ? new ArrayList<>() : new ArrayList<>(members);
            result.remove(this);
            return result;
        }
    }

    private static boolean uidTaken(List<RtcEngine> members, int uid) {
        for (RtcEngine member : members) {
            if (member.uid == uid) {
                return true;
            }
        }
        return false;
    }

    /** Tells the viewer's handler that the source is in its channel, with its audio and video. */
    private static void introduce(RtcEngine viewer, RtcEngine source) {
        int uid = source.uid;
        viewer.report(h -> h.onUserJoined(uid, 0));
        if (!source.localAudioMuted) {
            viewer.report(h -> h.onFirstRemoteAudioFrame(uid, 0));
        }
        if (source.videoEnabled && source.localVideoEnabled) {
            VideoEncoderConfiguration config = source.videoEncoderConfiguration;
            int width = config == null ? 640 : config.dimensions.width;
            int height = config == null ? 360 : config.dimensions.height;
            viewer.report(h -> h.onFirstRemoteVideoDecoded(uid, width, height, 0));
        }
    }

    /** Posts a callback to this engine's handler on the main looper. */
    private void report(Consumer<IRtcEngineEventHandler> callback) {
        IRtcEngineEventHandler h = handler;
        if (h != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(h));
        }
    }
}
