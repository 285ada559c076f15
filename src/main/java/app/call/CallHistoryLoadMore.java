/*
 * Runnable that appends a "load_more" marker to the activity's item list, tells the adapter about
 * the insert, then passes the marker's index to the presenter.
 */
package app.call;

import app.call.log.CallHistoryLoader;

import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistoryLoadMore implements Runnable {
    private final CallHistoryActivity activity;

    public CallHistoryLoadMore(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallHistoryActivity.getItemsOf(activity).add("load_more");
        // For a list of 5 items the marker lands at index 5, which both the adapter and the
        // presenter receive.
        CallHistoryActivity.getAdapter(activity).notifyItemInserted(CallHistoryActivity.getItemsOf(activity).size() - 1);
        CallHistoryActivity.getPresenter(activity).onIndexSelected(CallHistoryActivity.getItemsOf(activity).size() - 1);
    }

}
