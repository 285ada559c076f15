/*
 * Removes the list's loading row and sets the fragment's more-pages flag to false, leaving the
 * loaded items untouched.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;

public class HideProgressRunnable implements Runnable {
    public final CallListFragment fragment;

    public HideProgressRunnable(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallListFragment.removeLoadingItem(fragment);
        CallListFragment.setHasMoreOf(fragment, false);
    }
}
