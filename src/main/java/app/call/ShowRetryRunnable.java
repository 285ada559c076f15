/*
 * Switches the call list into its retry state: stops progress and shimmer, restyles the retry
 * text, brings it in front of sibling views, makes it clickable and turns paging off.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallListFragment;
import com.norrerex.callsdk.R;

public class ShowRetryRunnable implements Runnable {
    public final CallListFragment fragment;

    public ShowRetryRunnable(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.pbUpdate.setVisibility(View.GONE);
        CallListFragment.setShimmerOf(fragment, false);
        fragment.tvRetry.setBackgroundResource(R.color.pm_black_translucent);
        // The retry text is read from resources through the fragment's context, so it follows the
        // device's locale.
        fragment.tvRetry.setText(CallListFragment.contextOf(fragment).getResources().getString(R.string.pm_tap_retry));
        fragment.tvRetry.bringToFront();
        fragment.tvRetry.setClickable(true);
        CallListFragment.setHasMoreOf(fragment, false);
        CallListFragment.updateListVisibility(fragment, false, true);
    }
}
