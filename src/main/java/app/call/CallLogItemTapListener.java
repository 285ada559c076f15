/*
 * Hands a row tap to the adapter's item click listener, passing the holder's position as read at
 * the moment of the tap.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallLogsAdapter;

public class CallLogItemTapListener implements View.OnClickListener {
    public final CallLogsAdapter adapter;
    public final CallLogsAdapter.ItemViewHolder holder;

    public CallLogItemTapListener(CallLogsAdapter adapter, CallLogsAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // With no item click listener on the adapter, the tap is ignored.
        if(CallLogsAdapter.getItemClickListener(adapter) != null)
            CallLogsAdapter.getItemClickListener(adapter).onItemClick(holder.getAdapterPosition());
    }
}
