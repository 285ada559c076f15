/*
 * Debounced click listener that forwards each click to the activity's onVideoCallClick; the
 * view-binding argument is accepted but not kept.
 */
package app.call;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.norrerex.callsdk.CallHistoryActivity;
import com.norrerex.callsdk.CallHistoryActivity_ViewBinding;

public class CallHistoryVideoCallClickListener extends DebouncingOnClickListener {
    public final CallHistoryActivity activity;

    public CallHistoryVideoCallClickListener(CallHistoryActivity_ViewBinding view, CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.onVideoCallClick();
    }

}
