/*
 * Relays a long press on a call-log row to the adapter's long click listener with the row's
 * current position.
 */
package app.call;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrerex.callsdk.CallLogsAdapter;

public class CallLogItemLongClickListener implements View.OnLongClickListener {
    public final CallLogsAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public CallLogItemLongClickListener(CallLogsAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        // A row being removed has no position (NO_POSITION); its long press opens no menu.
        if(CallLogsAdapter.getLongClickListener(adapter) != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION)
            CallLogsAdapter.getLongClickListener(adapter).onLongClick(holder.getAdapterPosition());
        // Returning true consumes the long press even when no listener is set, so Android does not
        // also deliver a click for the same touch.
        return true;
    }
}
