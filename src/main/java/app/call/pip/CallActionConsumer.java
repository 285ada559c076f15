/*
 * Reacts to call action strings delivered as an RxJava Consumer by driving the VideoService. Open
 * and answer switch to the full window, and answer joins the call first. Close tears down the
 * stored call and stops the service. Received marks the call as ringing. Reject and end finish the
 * call and report an outcome code with a duration to sendCallRequest. Unknown actions and
 * call_invite do nothing.
 */
package app.call.pip;

import android.view.View;

import app.call.CallManager;
import app.calls.list.model.VoiceVideoCallModel;
import app.sdk.call.store.CallInfoStore;

import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.R;
import com.norrerex.callsdk.pip.VideoService;

import io.reactivex.functions.Consumer;

public class CallActionConsumer implements Consumer<CallActionEvent>
{
    public final VideoService service;

    public CallActionConsumer(VideoService service)
    {
        this.service = service;
    }

    @Override
    public void accept(CallActionEvent callActionEvent)
    {
        Logcat.d(VideoService.class, "RxEventBus accept CallAction : " +
                callActionEvent.getAction());

        switch (callActionEvent.getAction())
        {
            case "call_event_open":
                service.helperText.setVisibility(View.GONE);
                VideoService.showFullWindow(service);
                break;

            case "call_event_close":
                CallManager callManager = VideoService.getCallManager(service);
                callManager.getNotificationManager().cancel(9364);
                // The model is read before it is cleared, because declineCall needs its channel
                // name and user id. The ring timeout has cleared and reported it already.
                VoiceVideoCallModel model = CallInfoStore.getCallModel(callManager.context);
                // declineCall runs only when the stored model has a user; the local cleanup below
                // runs either way.
                if (model.user != null)
                {
                    callManager.declineCall(model.channelName, model.user.getId());
                }
                // The ongoing flag is cleared on the model already in hand, and then the stored
                // model is removed by saving null.
                model.isOngoingCall = false;
                CallInfoStore.saveCallModel(callManager.context, null);
                callManager.stopCallAlerts();
                callManager.clearCallData();
                // The service stops only after the alerts and call data have been cleared.
                service.stopSelf();
                break;

            case "call_invite":
                break;

            case "received":
                CallManager caller = VideoService.getCallManager(service);
                CallInfoStore.getCallModel(caller.context).setRinging(true);
                CallInfoStore.saveCallModel(caller.context,
                        CallInfoStore.getCallModel(caller.context));
                service.tvCallStatus.setText(R.string.pm_ringing);
                break;

            case "com.socialengineaddons.messenger.action_answer_call":
                // The call is joined before the full window is shown, matching the order the open
                // action uses for the window.
                VideoService.joinCallOnPickUp(service);
                service.helperText.setVisibility(View.GONE);
                VideoService.showFullWindow(service);
                break;

            // reject
            case "reject":
                VideoService.endCall(service, false);
                // A reject always reports code 2 with a duration of 0.
                VideoService.sendCallRequest(service, "2", 0);
                break;

            case "end":
                // After callEndHandled is set below, a repeated end action falls through with no
                // effect.
                if (!VideoService.getCallManager(service).isCallEndHandled())
                {
                    VideoService.endCall(service, false);
                    // The outcome code is 0 for an outgoing call; for an incoming one it is 1 if
                    // the call is active and 3 if not. For example, an incoming call that was
                    // never active reports 3 with the current duration.
                    VideoService.sendCallRequest(service, (VideoService.isOutgoingCall(service) ? "0" :
                            (VideoService.isCallActive(service) ? "1" : "3")),
                            VideoService.getCallManager(service).callDuration);
                    // Duration is zeroed and callEndHandled set true only after the duration has
                    // been sent.
                    VideoService.getCallManager(service).callDuration = 0;
                    VideoService.getCallManager(service).callEndHandled = true;
                }
        }
    }
}
