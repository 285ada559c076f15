package com.norrerex.uisdk.contacts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerex.apisdk.model.User;
import com.norrerex.uisdk.R;
import com.norrerex.uisdk.interfaces.OnItemClickListener;
import com.norrerex.uisdk.interfaces.OnLongClickListener;
import com.norrerex.uisdk.ui.CircularImageView;
import com.norrerex.uisdk.ui.WrapContentLinearLayoutManager;
import com.norrerex.uisdk.utils.ImageLoader;

import java.util.List;

/**
 * Rows of users: photo or initials, online dot, name, a "Blocked" label for users the current
 * user blocked and, while selection is on, a check box. In the friends list the online strip
 * (a list of users, shown by onlineUsersAdapter) may stand first in users; every other entry is a
 * User, so the listeners read users at their row's position.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_USER = 1;
    private static final int TYPE_ONLINE_USERS = 2;

    public final Context context;
    public final List<User> users;
    /**
     * pm_contact_row, or pm_online_user_item for the strip.
     */
    public final int rowLayout;
    public final ImageLoader imageLoader;
    public OnItemClickListener itemClickListener;
    // Optional, set by a host app.
    public OnLongClickListener itemLongClickListener;
    public OnContactProfileClickListener contactProfileClickListener;
    public boolean selectionEnabled;
    public ContactAdapter onlineUsersAdapter;

    public ContactAdapter(Context context, List<User> users, int rowLayout) {
        this.context = context;
        this.users = users;
        this.rowLayout = rowLayout;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Read as Object: the strip's entry is not a User.
        return ((List<?>) users).get(position) instanceof List ? TYPE_ONLINE_USERS : TYPE_USER;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_ONLINE_USERS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pm_online_users_strip, parent, false);
            OnlineUsersViewHolder holder = new OnlineUsersViewHolder(view);
            holder.list.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.list.setAdapter(onlineUsersAdapter);
            return holder;
        }
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof OnlineUsersViewHolder) {
            // The strip may stay in the list while empty; it then takes no room.
            List<?> onlineUsers = (List<?>) ((List<?>) users).get(position);
            ((OnlineUsersViewHolder) viewHolder).content.setVisibility(onlineUsers.isEmpty() ? View.GONE : View.VISIBLE);
            return;
        }
        UserViewHolder holder = (UserViewHolder) viewHolder;
        User user = users.get(position);
        if (user.getProfileImageUrl() != null && !user.getProfileImageUrl().isEmpty()) {
            holder.ivProfile.hideText();
            imageLoader.setImageUrl(user.getProfileImageUrl(), R.drawable.pm_person_image_empty, holder.ivProfile);
        } else {
            imageLoader.cancelRequest(holder.ivProfile);
            holder.ivProfile.setImageDrawable(null);
            holder.ivProfile.showText(user.getDisplayName(), user.getProfileColor());
        }
        holder.tvName.setText(user.getDisplayName());
        holder.ivOnline.setVisibility(user.isOnline() && user.canShowOnlineStatus() ? View.VISIBLE : View.GONE);
        if (holder.tvStatus != null) {
            holder.tvStatus.setVisibility(user.isBlockedBySender() ? View.VISIBLE : View.GONE);
        }
        if (holder.checkBox != null) {
            holder.checkBox.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(user.isContactSelected());
            holder.checkBox.setOnClickListener(new ContactItemClickListener(this, holder));
        }
        // Set on every bind, so a recycled holder never reports its previous row.
        holder.itemView.setOnClickListener(new ContactSelectionClickListener(this, holder));
        holder.itemView.setOnLongClickListener(new ContactLongClickListener(this, holder));
        holder.ivProfile.setOnClickListener(new ContactProfileClickListener(this, holder));
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final CircularImageView ivProfile;
        public final ImageView ivOnline;
        public final TextView tvName;
        // Only in pm_contact_row.
        public final TextView tvStatus;
        public final CheckBox checkBox;

        public UserViewHolder(View itemView) {
            super(itemView);
            ivProfile = itemView.findViewById(R.id.profile_image);
            ivOnline = itemView.findViewById(R.id.online_icon);
            tvName = itemView.findViewById(R.id.user_name);
            tvStatus = itemView.findViewById(R.id.user_status);
            checkBox = itemView.findViewById(R.id.selectUserCheckBox);
        }
    }

    public static class OnlineUsersViewHolder extends RecyclerView.ViewHolder {
        public final View content;
        public final RecyclerView list;

        public OnlineUsersViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.online_users_content);
            list = itemView.findViewById(R.id.online_users_list);
        }
    }
}
