/*
 * Runnable that redraws the call list fragment's adapter and then saves the fragment's cache.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;

public class CallListRefreshTask implements Runnable {
    private final CallListFragment fragment;

    public CallListRefreshTask(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallListFragment.adapterOf(fragment).notifyDataSetChanged();
        CallListFragment.saveCacheOf(fragment);
    }
}
