/*
 * Shows cached call logs in the fragment's list, but only until fresh data has loaded. Failures
 * are ignored.
 */
package app.call;

import app.calls.list.model.CallLog;

import android.view.View;

import com.norrerex.callsdk.CallListFragment;
import com.norrerex.uisdk.cache.GetCallback;
import com.norrerex.uisdk.cache.Result;

import java.util.List;

public class CallLogLoadCallback implements GetCallback<CallLog> {
    public final CallListFragment fragment;

    public CallLogLoadCallback(CallListFragment callListFragment) {
        this.fragment = callListFragment;
    }

    @Override
    public void onSuccess(Result<CallLog> result) {
        List<CallLog> list;
        // Nothing changes for a missing cache, a null or empty items list, or once the fragment
        // reports data loaded, so cached rows never replace loaded ones.
        if (result.getCachedObject() == null || (list = result.getCachedObject().items) == null || list.size() <= 0 || CallListFragment.isDataLoadedOf(this.fragment)) {
            return;
        }
        CallListFragment.setShimmerOf(this.fragment, false);
        this.fragment.pbUpdate.bringToFront();
        // The progress bar shows only while the retry banner is GONE; with the banner VISIBLE the
        // bar is set to GONE.
        this.fragment.pbUpdate.setVisibility(this.fragment.tvRetry.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        // The list is replaced rather than appended to, so it holds exactly the cached items
        // before the full redraw.
        CallListFragment.callListOf(this.fragment).clear();
        CallListFragment.callListOf(this.fragment).addAll(list);
        CallListFragment.adapterOf(this.fragment).notifyDataSetChanged();
    }

    @Override
    public void onFailure(Exception exc) {
    }
}
