/*
 * Scroll listener that drives paging for the call history list: on each scroll it checks whether
 * the last item is visible and, when more pages exist and no load is running, starts one.
 */
package app.call;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistoryScrollListener extends RecyclerView.OnScrollListener {
    private final CallHistoryActivity activity;

    public CallHistoryScrollListener(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The cast requires the RecyclerView to use a LinearLayoutManager; any other layout
        // manager throws ClassCastException here.
        int lastVisiblePosition = ((LinearLayoutManager) activity.mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // For 20 items a load starts only when position 19 is visible, hasMore is true and
        // isRefreshing is false; the size check keeps an empty list from matching the -1 that
        // findLastVisibleItemPosition returns when nothing is shown.
        if (CallHistoryActivity.getItemsOf(activity).size() > 0
                && CallHistoryActivity.hasMore(activity) && !CallHistoryActivity.isRefreshing(activity)
                && lastVisiblePosition == CallHistoryActivity.getItemsOf(activity).size() - 1) {
            Logcat.d(CallHistoryActivity.class, "Scroll Condition True");
            // Setting refreshing first makes later scroll events fail the condition, so one scroll
            // burst cannot start a second load.
            CallHistoryActivity.setRefreshing(activity, true);
            CallHistoryActivity.setLoadMoreState(activity, true);
        }
    }
}
