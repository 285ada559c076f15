package app.call;

public class CallStatusCheckRunnable implements Runnable {
    public final CallManager engine;

    @Override
    public void run() {
        // Starts vibration only when a vibrator exists; otherwise the run does nothing.
        if (CallManager.getVibrator(this.engine) != null)
            CallManager.startVibrationFor(this.engine, CallManager.getContext(this.engine));
    }

    public CallStatusCheckRunnable(CallManager engine) {
        this.engine = engine;
    }
}
