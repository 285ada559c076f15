/*
 * Appends a fetched batch of calls to the fragment's list, drops the loading row, refreshes the
 * adapter and saves the cache.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;

import java.util.List;

public class AddCallsRunnable implements Runnable {
    public final CallListFragment fragment;
    public final List list;

    public AddCallsRunnable(CallListFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        CallListFragment.removeLoadingItem(fragment);
        // Paging stays on only when exactly 30 items arrived; a batch of 29 or 31 sets the
        // more-pages flag to false.
        CallListFragment.setHasMoreOf(fragment, list.size() == 30);
        CallListFragment.callListOf(fragment).addAll(list);
        CallListFragment.adapterOf(fragment).notifyDataSetChanged();
        CallListFragment.saveCacheOf(fragment);
    }
}
