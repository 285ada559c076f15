/*
 * Runnable that tells the call list fragment's adapter the row at the position fixed at
 * construction has changed.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;

public class CallListItemChangedTask implements Runnable {
    private final CallListFragment fragment;
    private final int position;

    public CallListItemChangedTask(CallListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        CallListFragment.adapterOf(fragment).notifyItemChanged(position);
    }
}
