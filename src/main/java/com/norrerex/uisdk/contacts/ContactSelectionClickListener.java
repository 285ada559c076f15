/*
 * Handles a tap on a contact row in one of two modes, chosen by the adapter's selectionEnabled
 * flag. With selection on, it flips the user's selected flag, reports the position and syncs the
 * row's checkbox; with it off, it only reports the position.
 */
package com.norrerex.uisdk.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.norrerex.apisdk.model.User;
import com.norrerex.uisdk.R;

public class ContactSelectionClickListener implements View.OnClickListener {

    public final ContactAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ContactSelectionClickListener(ContactAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // A row being removed or refreshed has no position (NO_POSITION); its tap does nothing.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        // The flag is read on each tap, so switching modes needs no rebinding of rows.
        if (adapter.selectionEnabled) {
            User user = adapter.users.get(holder.getAdapterPosition());
            user.setContactSelected(!user.isContactSelected());
            // The callback runs after the flag flips, so it sees the new selection state.
            adapter.itemClickListener.onItemClick(holder.getAdapterPosition());
            ((CheckBox) view.findViewById(R.id.selectUserCheckBox))
                    .setChecked(user.isContactSelected());
        } else {
            adapter.itemClickListener.onItemClick(holder.getAdapterPosition());
        }
    }
}
