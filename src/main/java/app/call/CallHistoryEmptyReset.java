/*
 * Runnable that puts the call history screen into its empty state by hiding the progress bar and
 * shimmer, showing the no-history view and emptying the item list.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistoryEmptyReset implements Runnable {
    private final CallHistoryActivity activity;

    public CallHistoryEmptyReset(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pbUpdate.setVisibility(View.GONE);
        activity.noCallHistoryErrorView.setVisibility(View.VISIBLE);
        CallHistoryActivity.setShimmerVisible(activity, false);
        CallHistoryActivity.getItemsOf(activity).clear();
        // The adapter is notified after clear so it stops drawing rows that are no longer in the
        // list.
        CallHistoryActivity.getAdapter(activity).notifyDataSetChanged();
    }

}
