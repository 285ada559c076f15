/*
 * Runnable that sets the swipe-refresh spinner and the swipe gesture from the same flag, so the
 * gesture is disabled whenever the spinner is hidden.
 */
package app.call;

import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistorySwipeRefresher implements Runnable {
    private final CallHistoryActivity activity;
    private final boolean refreshing;

    public CallHistorySwipeRefresher(CallHistoryActivity activity, boolean refreshing) {
        this.activity = activity;
        this.refreshing = refreshing;
    }

    @Override
    public void run() {
        activity.swipeRefreshLayout.setRefreshing(refreshing);
        activity.swipeRefreshLayout.setEnabled(refreshing);
    }
}
