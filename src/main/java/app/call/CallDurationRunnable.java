/*
 * Keeps the call manager's duration equal to the uptime elapsed since the call's start time by
 * recomputing it on each run.
 */
package app.call;

import android.os.SystemClock;

public class CallDurationRunnable implements Runnable {
    public final CallManager callManager;

    @Override
    public void run() {
        // Updates the elapsed call time and reschedules itself
        CallManager.setCallDuration(callManager, SystemClock.uptimeMillis() - CallManager.getCallStartTime(callManager));

        CallManager.getCallHandler(callManager).postDelayed(this, 0L);
    }

    public CallDurationRunnable(CallManager callManager) {
        this.callManager = callManager;
    }
}
