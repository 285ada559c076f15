/*
 * Runnable that hides the activity's no-call-history error view; it changes no list data and
 * touches no other view.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistoryHideErrorTask implements Runnable {
    private final CallHistoryActivity activity;

    public CallHistoryHideErrorTask(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.noCallHistoryErrorView.setVisibility(View.GONE);
    }
}
