/*
 * Debounced click listener that forwards each click to the activity's onRetryClick; the
 * view-binding argument is accepted but not stored.
 */
package app.call;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.norrerex.callsdk.CallHistoryActivity;
import com.norrerex.callsdk.CallHistoryActivity_ViewBinding;

public class CallHistoryRetryClickListener extends DebouncingOnClickListener {
    private final CallHistoryActivity activity;

    public CallHistoryRetryClickListener(CallHistoryActivity_ViewBinding view, CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.onRetryClick();
    }

}
