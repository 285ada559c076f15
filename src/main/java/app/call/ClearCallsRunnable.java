/*
 * Puts the call list into its empty state: hides progress and shimmer, shows the no-call-log view,
 * empties the list, refreshes the adapter and saves the cache.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallListFragment;

public class ClearCallsRunnable implements Runnable {
    public final CallListFragment fragment;

    public ClearCallsRunnable(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.pbUpdate.setVisibility(View.GONE);
        fragment.noCallLogErrorView.setVisibility(View.VISIBLE);
        CallListFragment.setShimmerOf(fragment, false);
        CallListFragment.callListOf(fragment).clear();
        CallListFragment.adapterOf(fragment).notifyDataSetChanged();
        // Saving after the clear stores the emptied list.
        CallListFragment.saveCacheOf(fragment);
    }
}
