/*
 * Retry callback for the call history list that turns the activity's load-more state off when the
 * network is available; the clicked position is not used.
 */
package app.call;

import com.norrerex.callsdk.CallHistoryActivity;
import com.norrerex.uisdk.interfaces.OnRetryClickListener;
import com.norrerex.uisdk.utils.GlobalFunctionsUtil;

public class CallHistoryRetryListener implements OnRetryClickListener {
    private final CallHistoryActivity activity;

    public CallHistoryRetryListener(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetryClicked(int position) {
        // With no network the click does nothing and the load-more state stays as it was.
        if (GlobalFunctionsUtil.isNetworkAvailable(CallHistoryActivity.getActivityContext(activity))) {
            CallHistoryActivity.setLoadMoreState(activity, false);
        }
    }

}
