/*
 * Sets the list's loading footer to the retry_request state, the only thing a run of this task
 * does.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;

public class RetryRequestRunnable implements Runnable {
    public final CallListFragment fragment;

    public RetryRequestRunnable(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CallListFragment.applyLoadingFooter(fragment, "retry_request");
    }
}
