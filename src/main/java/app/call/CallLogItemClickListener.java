/*
 * Relays a tap on a call-log row to the adapter's item click listener, if one is set, along with
 * the row's position.
 */
package app.call;

import android.view.View;

import com.norrerex.callsdk.CallLogsAdapter;

public class CallLogItemClickListener implements View.OnClickListener {
    public final CallLogsAdapter adapter;
    public final CallLogsAdapter.ItemViewHolder holder;

    public CallLogItemClickListener(CallLogsAdapter adapter, CallLogsAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The position is read when the click happens, not when the row was bound, so it follows
        // rows that moved after binding.
        if(CallLogsAdapter.getItemClickListener(adapter) != null)
            CallLogsAdapter.getItemClickListener(adapter).onItemClick(holder.getAdapterPosition());
    }
}
