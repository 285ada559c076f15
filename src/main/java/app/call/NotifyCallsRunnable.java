/*
 * Hides the error view through the fragment's UI helper, redraws the whole list and saves the
 * current call list to the cache.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;

public class NotifyCallsRunnable implements Runnable {
    public final CallListFragment fragment;

    public NotifyCallsRunnable(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallListFragment.runHideErrorOnUi(fragment);
        CallListFragment.adapterOf(fragment).notifyDataSetChanged();
        CallListFragment.saveCacheOf(fragment);
    }
}
