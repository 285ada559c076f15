/*
 * Sends clicks on the bound retry view to the fragment's onRetryClick; the ButterKnife base class
 * debounces them, so rapid repeat taps yield one call.
 */
package app.call;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.norrerex.callsdk.CallListFragment;
import com.norrerex.callsdk.CallListFragment_ViewBinding;

public class RetryViewClickListener extends DebouncingOnClickListener {
    public final CallListFragment fragment;

    public RetryViewClickListener(CallListFragment_ViewBinding fragment_viewBinding, CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        this.fragment.onRetryClick();
    }
}
