package app.call;

import android.os.SystemClock;

public class CallDurationRunnable implements Runnable {
    public final CallManager engine;

    @Override
    public void run() {
        // Updates the elapsed call time and reschedules itself
        CallManager.setCallDuration(engine, SystemClock.uptimeMillis() - CallManager.getElapsedTime(engine));

        // A zero delay makes it run again at once, until it is removed from the call handler.
        CallManager.getCallHandler(engine).postDelayed(this, 0L);
    }

    public CallDurationRunnable(CallManager engine) {
        this.engine = engine;
    }
}
