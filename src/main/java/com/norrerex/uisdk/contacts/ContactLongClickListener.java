/*
 * Forwards a long press on a contact row to the adapter's long-click callback, with the row's
 * adapter position read at press time.
 */
package com.norrerex.uisdk.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ContactLongClickListener implements View.OnLongClickListener{

    public final ContactAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ContactLongClickListener(ContactAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.itemLongClickListener != null) {
            adapter.itemLongClickListener.onLongClick(holder.getAdapterPosition());
        }
        // True marks the press as handled, even when no callback is set.
        return true;
    }
}
