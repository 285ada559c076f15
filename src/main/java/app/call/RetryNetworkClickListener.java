/*
 * Retries loading the call list when a retry row is tapped, but only if the network is available;
 * the row position is not used.
 */
package app.call;

import com.norrerex.callsdk.CallListFragment;
import com.norrerex.uisdk.interfaces.OnRetryClickListener;
import com.norrerex.uisdk.utils.GlobalFunctionsUtil;

public class RetryNetworkClickListener implements OnRetryClickListener {
    public final CallListFragment fragment;

    public RetryNetworkClickListener(CallListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRetryClicked(int position) {
        if (GlobalFunctionsUtil.isNetworkAvailable(CallListFragment.contextOf(fragment)))
            CallListFragment.scheduleLoad(fragment, false);
    }
}
