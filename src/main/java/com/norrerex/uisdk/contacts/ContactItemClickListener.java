package com.norrerex.uisdk.contacts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.norrerex.apisdk.model.User;
import com.norrerex.uisdk.R;

public class ContactItemClickListener implements View.OnClickListener {

    public final ContactAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ContactItemClickListener(ContactAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time, not bind time, so it matches the current data set. A
        // row being removed or refreshed has none (NO_POSITION), and its tap does nothing.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
        User user = adapter.users.get(holder.getAdapterPosition());
        // The flag is toggled before the listener is told, so the callback sees the new state. The
        // checkbox is then set to match the model.
        user.setContactSelected(!user.isContactSelected());
        adapter.itemClickListener.onItemClick(holder.getAdapterPosition());
        ((CheckBox)view.findViewById(R.id.selectUserCheckBox)).setChecked(user.isContactSelected());
    }
}
