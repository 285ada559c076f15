/*
 * Switches the retry banner to a "connecting..." text with the connected colour, then refetches
 * call logs.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;
import com.norrerex.callsdk.R;

public class LoadingStateRunnable implements Runnable {
    public final CallListFragment fragment;

    public LoadingStateRunnable(CallListFragment callListFragment) {
        this.fragment = callListFragment;
    }

    @Override
    public void run() {
        fragment.tvRetry.setText(CallListFragment.contextOf(this.fragment).getResources().getString(R.string.pm_connecting) + "...");
        fragment.tvRetry.setBackgroundResource(R.color.pm_connected);
        CallListFragment.fetchCallLogsOf(this.fragment, true);
        // Shimmer placeholders appear only for an empty list, so existing rows stay visible while
        // refetching.
        if (CallListFragment.callListOf(this.fragment).size() == 0) {
            CallListFragment.setShimmerOf(this.fragment, true);
        }
    }
}
