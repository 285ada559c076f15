/*
 * Runnable that moves a call log to the top of the fragment's list, redraws it, hides the error
 * view and saves the cache.
 */
package app.call;

import app.calls.list.model.CallLog;

import com.norrerex.callsdk.CallListFragment;

public class CallListMoveToTopTask implements Runnable {
    private final CallListFragment fragment;
    private final CallLog item;

    public CallListMoveToTopTask(CallListFragment fragment, CallLog item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        // Removing before inserting keeps a single copy of the item, which ends at index 0
        // whatever its old position was.
        CallListFragment.callListOf(fragment).remove(item);
        CallListFragment.callListOf(fragment).add(0, item);
        CallListFragment.adapterOf(fragment).notifyDataSetChanged();
        CallListFragment.runHideErrorOnUi(fragment);
        CallListFragment.saveCacheOf(fragment);
    }
}
