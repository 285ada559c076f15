/*
 * Holds the mutable state of one voice or video call: type, channel, peer user, and flags for
 * direction, progress, ringing and audio or video controls. Both constructors start from the same
 * defaults, every flag false except video enabled. The four-argument one then sets direction,
 * type, channel and user. toString prints every field except user.
 */
package app.calls.list.model;

import com.norrerex.apisdk.model.User;

public class VoiceVideoCallModel {
    public String callType;
    public User user;
    public String channelName;
    /**
     * The flags are public and written directly; only isRinging has a setter.
     */
    public boolean isOutgoingCall, isOngoingCall, isCallStarted, isCallPickedUp, isRinging, isCallToneRinging, isSpeakerOn, isMicroPhoneMuted, isVideoEnabled;

    public VoiceVideoCallModel() {
        this.isOutgoingCall = false;
        this.isOngoingCall = false;
        this.isCallStarted = false;
        this.isCallPickedUp = false;
        this.isRinging = false;
        this.isCallToneRinging = false;
        this.isSpeakerOn = false;
        this.isMicroPhoneMuted = false;
        this.isVideoEnabled = true;
    }

    public VoiceVideoCallModel(boolean isOutgoingCall, String callType, String channelName, User user) {
        this.isOutgoingCall = false;
        this.isOngoingCall = false;
        this.isCallStarted = false;
        this.isCallPickedUp = false;
        this.isRinging = false;
        this.isCallToneRinging = false;
        this.isSpeakerOn = false;
        this.isMicroPhoneMuted = false;
        this.isVideoEnabled = true;
        // This assignment replaces the false default set above with the caller's direction.
        this.isOutgoingCall = isOutgoingCall;
        this.callType = callType;
        this.channelName = channelName;
        this.user = user;
    }

    public void setRinging(boolean isRinging) {
        this.isRinging = isRinging;
    }

    @Override
    public String toString() {
        return "VoiceVideoCallModel{callType='" + this.callType + "', channelName='" + this.channelName + "', isOutgoingCall=" + this.isOutgoingCall + ", isOngoingCall=" + this.isOngoingCall + ", isCallStarted=" + this.isCallStarted + ", isCallPickedUp=" + this.isCallPickedUp + ", isRinging=" + this.isRinging + ", isCallToneRinging=" + this.isCallToneRinging + ", isSpeakerOn=" + this.isSpeakerOn + ", isMicroPhoneMuted=" + this.isMicroPhoneMuted + ", isVideoEnabled=" + this.isVideoEnabled + '}';
    }
}
