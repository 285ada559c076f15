/*
 * Checks the stored call model and, if the call has not started, cancels the call notification and
 * posts a close event on the call event bus; either way it then unschedules the manager's timeout
 * task.
 */
package app.call;

import app.calls.list.model.VoiceVideoCallModel;
import app.call.pip.CallActionEvent;
import app.call.pip.RxEventBus;
import app.sdk.call.store.CallInfoStore;

import com.norrerex.apisdk.utils.Logcat;

public class CallTimeoutRunnable implements Runnable {
    public final CallManager callManager;

    public CallTimeoutRunnable(CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void run() {
        VoiceVideoCallModel voiceVideoCallModel = CallInfoStore.getCallModel(CallManager.getContext(callManager));

        Logcat.d(CallManager.class, "callRunnableCode, voiceVideoCallModel: " + voiceVideoCallModel.toString());
        if (!voiceVideoCallModel.isCallStarted) {
            callManager.cancelCallNotification(true);
            RxEventBus rxEventBus = RxEventBus.getInstance();
            rxEventBus.callEventsSubject.onNext(new CallActionEvent("call_event_close"));
        }

        // This runs on both branches, so pending posts of the timeout task are dropped even when
        // the call has already started.
        CallManager.getTimeoutHandler(callManager).removeCallbacks(CallManager.getTimeoutTask(callManager));
    }
}
