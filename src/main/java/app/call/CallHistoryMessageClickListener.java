/*
 * Debounced click listener that forwards each click to the activity's onMessageClick; the
 * view-binding argument is accepted but not kept.
 */
package app.call;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.norrerex.callsdk.CallHistoryActivity;
import com.norrerex.callsdk.CallHistoryActivity_ViewBinding;

public class CallHistoryMessageClickListener extends DebouncingOnClickListener {
    public final CallHistoryActivity activity;

    public CallHistoryMessageClickListener(CallHistoryActivity_ViewBinding view, CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doClick(View v) {
        activity.onMessageClick();
    }

}
