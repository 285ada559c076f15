package com.norrerex.callsdk;

import app.call.CallManager;
import app.call.pip.CallActionEvent;
import app.call.pip.RxEventBus;
import app.calls.list.model.VoiceVideoCallModel;
import app.sdk.call.store.CallInfoStore;

import android.content.Context;
import android.content.Intent;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.utils.CoreFunctionsUtil;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.interfaces.NorrerexCallEventHandler;
import com.norrerex.callsdk.pip.CallActivity;
import com.google.firebase.messaging.RemoteMessage;

/**
 * A class that defines the call operations available in the SDK, using
 * {@link CallManager} as a helper class.
 */
public class NorrerexCall {

    /**
     * Holds a single handler, and adding another replaces it.
     */
    public NorrerexCallEventHandler eventHandler;
    /**
     * Created lazily by getInstance, without locking.
     */
    public static NorrerexCall instance;
    public static final String VOICE_CALL = "voice";
    public static final String VIDEO_CALL = "video";

    /**
     * Handles the call event notifications received from FCM.
     *
     * @param remoteMessage The notification callback that you received from the FCM services
     */
    public void handleCallNotifications(RemoteMessage remoteMessage) {
        // actionType must be present, because switching on a null String throws
        // NullPointerException.
        String actionType = remoteMessage.getData().get("actionType");

        Logcat.d(NorrerexCall.class, "handleCallNotifications");
        VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(
                Norrerex.getInstance().getContext());
        Logcat.d(NorrerexCall.class, "setupCallView, voiceVideoCallModel: " +
                voiceVideoCallModel.toString());
        System.out.println("handleCallNotifications: -  map:- " + remoteMessage.getData());
        switch (actionType) {
            case "invite":
                Logcat.d(NorrerexCall.class, "handleCallNotifications CALL_EVENT_INVITE");
                User user = new User();
                user.setId(remoteMessage.getData().get("userId"));
                user.setDisplayName(remoteMessage.getData().get("displayName"));
                user.setProfileImageUrl(remoteMessage.getData().get("profileImageUrl"));

                // An invite is ignored when it comes from the current user or when a call is
                // already ongoing.
                if (!Norrerex.getInstance().getCurrentUserId().equals(remoteMessage.getData().get("userId")) && voiceVideoCallModel.isOngoingCall == false) {
                    receiveIncomingCall(Norrerex.getInstance().getContext(),
                            remoteMessage.getData().get("callId")
                            , remoteMessage.getData().get("type"), user);
                }
                break;
            case "received": {
                RxEventBus.getInstance().callEventsSubject.onNext(new CallActionEvent("received"));
            }
            break;
            case "accept": {
                // Once the call has started, an accept changes nothing. Before that it posts a
                // "call_event_close" event.
                if (voiceVideoCallModel.isCallStarted) return;
                RxEventBus.getInstance().callEventsSubject.onNext(new CallActionEvent("call_event_close"));
                break;
            }
            case "reject": {
                // Only events whose callId matches the stored channel name, ignoring case, are
                // forwarded. A missing callId throws NullPointerException.
                if (!remoteMessage.getData().get("callId").equalsIgnoreCase(CallInfoStore.getCallModel(
                        Norrerex.getInstance().getContext()).channelName)) return;

                // The posted event carries the action type itself, "reject" or "end".
                RxEventBus.getInstance().callEventsSubject.onNext(new CallActionEvent(actionType));
                break;
            }
            case "end": {

                if (!remoteMessage.getData().get("callId").equalsIgnoreCase(CallInfoStore.getCallModel(
                        Norrerex.getInstance().getContext()).channelName)) return;

                RxEventBus.getInstance().callEventsSubject.onNext(new CallActionEvent(actionType));
                break;
            }
        }
    }

    /**
     * Receive the incoming call by starting the call activity
     *
     * @param context      The app context that you used to start the activity
     * @param channelName  The channel name of the incoming call
     * @param callType     The type of the incoming call
     * @param callerDetail The data of the user who made the call
     */
    public void receiveIncomingCall(Context context, String channelName, String callType, User callerDetail) {
        CallManager callManager = CallManager.getInstance(context);
        try {
            VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(callManager.context);

            // The call screen opens only when the phone is idle and none of the three stored call
            // flags is set.
            if (callManager.isPhoneIdle() && !voiceVideoCallModel.isOngoingCall && !voiceVideoCallModel.isRinging && !voiceVideoCallModel.isCallToneRinging) {
                // Duration restarts at 0, and the timestamp marks when this incoming call arrived.
                callManager.callDuration = 0;
                callManager.callTimeStamp = CoreFunctionsUtil.getCurrentTimeStamp();
                // The earlier call is cleared only here, so the check above and the busy path
                // below see the call that is on.
                CallInfoStore.setCallModel(callManager.context, null);
                // store the model of the incoming call
                CallInfoStore.setCallModel(callManager.context, new VoiceVideoCallModel(false, callType, channelName, callerDetail));

                Intent callingIntent = new Intent(callManager.context, CallActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because this context need not be an Activity.
                callingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callManager.context.startActivity(callingIntent);
                callManager.startTimeout();
            } else {
                // A repeated invite for the stored channel is dropped. Any other channel gets
                // updateCallStatusAsync with the stored caller's user id.
                if (channelName.equalsIgnoreCase(CallInfoStore.getCallModel(callManager.context).
                        channelName))
                    return;
                callManager.updateCallStatusAsync(channelName, true, CallInfoStore.getCallModel(callManager.context).user.getId());
            }
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Returns the singleton instance, creating it on first use.
     *
     * @return the NorrerexCall instance
     */
    public static NorrerexCall getInstance() {
        if (instance == null)
            instance = new NorrerexCall();
        return instance;
    }

    /**
     * Creates the singleton, then initializes the RTC engine through CallManager using the
     * Norrerex context.
     */
    public static void initializeCallSDK() {
        getInstance();
        CallManager.getInstance(Norrerex.getInstance().getContext()).initRtcEngine();
    }

    /**
     * Sets the handler that receives the call event callbacks.
     *
     * @param handler Provides the callbacks of call events.
     */
    public void addCallEventHandler(NorrerexCallEventHandler handler) {
        // Replaces any earlier handler, and passing null clears it.
        eventHandler = handler;
    }

    public NorrerexCallEventHandler getOnCallEventHandler() {
        return eventHandler;
    }

    /*
     * Starts a call of the given type with the given user.
     */
    public void initiateCall(String type, User callPartner) {
        CallManager.getInstance(Norrerex.getInstance().getContext()).
                startCall(type, callPartner);
    }
}
