package app.call;

import android.view.View;

import com.norrerex.callsdk.CallHistoryActivity;

/**
 * Hides the shimmer and progress bar, leaves the retry state and redraws the list.
 */
public class CallHistoryReloadTask implements Runnable {
    private final CallHistoryActivity activity;

    public CallHistoryReloadTask(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallHistoryActivity.setShimmerVisible(activity, false);
        activity.pbUpdate.setVisibility(View.GONE);
        CallHistoryActivity.showRetryState(activity, false, false);
        CallHistoryActivity.getAdapter(activity).notifyDataSetChanged();
    }

}
