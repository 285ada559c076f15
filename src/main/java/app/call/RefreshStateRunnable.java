/*
 * Applies one flag to both the refresh spinner and the layout's enabled state: true shows it and
 * enables it, false hides it and disables pulling.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;

public class RefreshStateRunnable implements Runnable {
    public final boolean isRefreshing;
    public final CallListFragment fragment;

    public RefreshStateRunnable(CallListFragment callListFragment, boolean isRefreshing) {
        this.fragment = callListFragment;
        this.isRefreshing = isRefreshing;
    }

    @Override
    public void run() {
        this.fragment.swipeRefreshLayout.setRefreshing(this.isRefreshing);
        this.fragment.swipeRefreshLayout.setEnabled(this.isRefreshing);
    }
}
