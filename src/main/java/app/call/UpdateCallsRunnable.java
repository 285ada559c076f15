/*
 * Ends the loading display: stops the shimmer, hides the progress bar, updates list visibility and
 * redraws every row of the adapter.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallListFragment;

public class UpdateCallsRunnable implements Runnable {
    public final CallListFragment fragment;

    public UpdateCallsRunnable(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallListFragment.setShimmerOf(fragment, false);
        fragment.pbUpdate.setVisibility(View.GONE);
        CallListFragment.updateListVisibility(fragment, false, false);
        CallListFragment.adapterOf(fragment).notifyDataSetChanged();
    }
}
