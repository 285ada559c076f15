/*
 * Runnable that posts the activity's UI update and then tells the adapter its whole data set
 * changed.
 */
package app.call;

import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistoryRefresher implements Runnable {
    private final CallHistoryActivity activity;

    public CallHistoryRefresher(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallHistoryActivity.postUiUpdate(activity);
        CallHistoryActivity.getAdapter(activity).notifyDataSetChanged();
    }
}
