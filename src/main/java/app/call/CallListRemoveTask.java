/*
 * Runnable that removes a call log from the fragment's list, redraws it, shows the no-call-log
 * error once the list is empty, and saves the cache.
 */
package app.call;

import app.calls.list.model.CallLog;

import com.norrerex.callsdk.CallListFragment;

public class CallListRemoveTask implements Runnable {
    private final CallListFragment fragment;
    private final CallLog item;

    public CallListRemoveTask(CallListFragment fragment, CallLog item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        CallListFragment.callListOf(fragment).remove(item);
        CallListFragment.adapterOf(fragment).notifyDataSetChanged();
        // The check runs after removal, so removing the only entry shows the error; the cache is
        // saved either way.
        if (CallListFragment.callListOf(fragment).size() == 0) {
            CallListFragment.runShowNoCallLogErrorOnUi(fragment);
        }
        CallListFragment.saveCacheOf(fragment);
    }
}
