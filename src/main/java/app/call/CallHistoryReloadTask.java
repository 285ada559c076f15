package app.call;

import android.view.View;

import app.calls.list.model.LastCallInfo;

import com.norrerex.callsdk.CallHistoryActivity;

import java.util.List;

/**
 * Puts the loaded items in the list, hides the shimmer and progress bar, leaves the retry state
 * and redraws the list.
 */
public class CallHistoryReloadTask implements Runnable {
    private final CallHistoryActivity activity;
    private final List<LastCallInfo> newItems;

    public CallHistoryReloadTask(CallHistoryActivity activity, List<LastCallInfo> newItems) {
        this.activity = activity;
        this.newItems = newItems;
    }

    @Override
    public void run() {
        CallHistoryActivity.getItemsOf(activity).clear();
        CallHistoryActivity.getItemsOf(activity).addAll(newItems);
        CallHistoryActivity.setShimmerVisible(activity, false);
        activity.pbUpdate.setVisibility(View.GONE);
        CallHistoryActivity.showRetryState(activity, false, false);
        CallHistoryActivity.getAdapter(activity).notifyDataSetChanged();
    }

}
