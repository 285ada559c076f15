/*
 * Handles a tap on a contact's profile area by passing that row's user, display name and profile
 * color to the adapter's profile callback.
 */
package com.norrerex.uisdk.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrerex.apisdk.model.User;

public class ContactProfileClickListener implements View.OnClickListener {

    public final ContactAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ContactProfileClickListener(ContactAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Does nothing unless a profile callback is set and the holder still has a position in the
        // adapter.
        if(adapter.contactProfileClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            User user = adapter.users.get(holder.getAdapterPosition());
            adapter.contactProfileClickListener.onProfileClick(user.getDisplayName(), user.getProfileColor(),
                    null, user);
        }
    }
}
