/*
 * Passes a click on a retry row to the adapter's retry click listener along with that row's
 * current adapter position.
 */
package app.call;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrerex.callsdk.CallLogsAdapter;

public class CallLogRetryClickListener implements View.OnClickListener {
    public final CallLogsAdapter adapter;
    /**
     * Typed as the base ViewHolder, so any kind of row holder can carry this listener.
     */
    public final RecyclerView.ViewHolder holder;

    public CallLogRetryClickListener(CallLogsAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        CallLogsAdapter.getRetryClickListener(adapter).onRetryClicked(holder.getAdapterPosition());
    }
}
