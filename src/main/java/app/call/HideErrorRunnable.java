/*
 * Hides the fragment's no-call-log error view and changes nothing else on the screen or in the
 * list.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallListFragment;

public class HideErrorRunnable implements Runnable {
    public final CallListFragment fragment;

    public HideErrorRunnable(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.noCallLogErrorView.setVisibility(View.GONE);
    }
}
