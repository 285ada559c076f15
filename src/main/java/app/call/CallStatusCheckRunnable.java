/*
 * Starts vibration through the call manager, using its context, but only when the manager holds a
 * vibrator; otherwise a run does nothing.
 */
package app.call;

public class CallStatusCheckRunnable implements Runnable {
    public final CallManager callManager;

    @Override
    public void run() {
        if (CallManager.getVibrator(this.callManager) != null)
            CallManager.startVibrationFor(this.callManager, CallManager.getContext(this.callManager));
    }

    public CallStatusCheckRunnable(CallManager callManager) {
        this.callManager = callManager;
    }
}
