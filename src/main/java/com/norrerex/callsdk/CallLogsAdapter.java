/*
 * Turns a mixed list of objects into RecyclerView rows. A null or String entry becomes a loading
 * or retry row, a CallLog a contact-style row, and a LastCallInfo a history row grouped under date
 * headers. getItemViewType picks the type from each item's class, onCreateViewHolder inflates one
 * of two layouts and settles per-type layout once, and onBindViewHolder fills the views from the
 * item at that position. The isCallHistory flag is set only by the second constructor and changes
 * how every ItemViewHolder arranges its views. Clicks go to listener objects built with this
 * adapter and the holder, and the static getters return a given adapter's listeners.
 */
package com.norrerex.callsdk;

import app.call.CallLogItemClickListener;
import app.call.CallLogItemLongClickListener;
import app.call.CallLogItemTapListener;
import app.call.CallLogRetryClickListener;
import app.calls.list.model.CallLog;
import app.calls.list.model.LastCallInfo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrerex.uisdk.interfaces.OnItemClickListener;
import com.norrerex.uisdk.interfaces.OnLongClickListener;
import com.norrerex.uisdk.interfaces.OnRetryClickListener;
import com.norrerex.uisdk.ui.CircularImageView;
import com.norrerex.uisdk.utils.ImageLoader;

import java.util.List;

public class CallLogsAdapter extends RecyclerView.Adapter{

    /**
     * onBindViewHolder switches on these exact values, and onCreateViewHolder treats any value
     * other than 1, 2 or 3 as a progress row.
     */
    private static final int TYPE_PROGRESS = 4;
    private static final int TYPE_CALL = 2;
    private static final int TYPE_CALL_LOG = 1;
    private static final int TYPE_CALL_WITH_HEADER = 3;
    public Context context;
    public List<Object> items;
    public OnItemClickListener itemClickListener;
    public OnLongClickListener longClickListener;
    public OnRetryClickListener retryClickListener;
    public ImageLoader imageLoader;
    /**
     * Stays false unless the second constructor is used. It is passed to each ItemViewHolder only
     * when the holder is created, so changing it later does not re-layout existing holders.
     */
    public boolean isCallHistory = false;

    /**
     * Contact-list constructor: isCallHistory stays false, and this is the only constructor that
     * takes a long-click listener.
     */
    public CallLogsAdapter(Context context, List<Object> items,
                           OnItemClickListener itemClickListener, OnLongClickListener longClickListener,
                           OnRetryClickListener retryClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.longClickListener = longClickListener;
        this.retryClickListener = retryClickListener;
        // One loader serves all item holders, and onViewRecycled uses it through the holder to
        // cancel pending requests.
        imageLoader = new ImageLoader(context);
    }

    /**
     * History constructor: it takes no long-click listener, so longClickListener stays null.
     */
    public CallLogsAdapter(Context context, boolean isCallHistory,
                           List<Object> items, OnItemClickListener itemClickListener, OnRetryClickListener retryClickListener) {
        this.context = context;
        this.isCallHistory = isCallHistory;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.retryClickListener = retryClickListener;
        imageLoader = new ImageLoader(context);
    }

    public static OnItemClickListener getItemClickListener(CallLogsAdapter adapter) {
        return adapter.itemClickListener;
    }

    public static OnLongClickListener getLongClickListener(CallLogsAdapter adapter) {
        return adapter.longClickListener;
    }

    public static OnRetryClickListener getRetryClickListener(CallLogsAdapter adapter) {
        return adapter.retryClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // null and String entries share one row type; the bind step tells loading from retry by
        // the string's value.
        if (items.get(position) == null || items.get(position) instanceof String) {
            return TYPE_PROGRESS;
        } else if (items.get(position) instanceof CallLog) {
            return TYPE_CALL_LOG;
        } else if (items.get(position) instanceof LastCallInfo) {
            // A history row starts a date group when it is first or when its dateLabel differs
            // from the row above. TYPE_CALL_WITH_HEADER marks a group start (header shown) and
            // TYPE_CALL a continuation (header hidden). Example: labels A, A, B give
            // CALL_WITH_HEADER, CALL, CALL_WITH_HEADER.
            if (position == 0) {
                return TYPE_CALL_WITH_HEADER;
            } else {
                // The item above must also be a LastCallInfo, or this cast throws. equals is
                // called on this row's dateLabel, so it must not be null.
                LastCallInfo lastCallInfo = (LastCallInfo) items.get(position);
                LastCallInfo previousLastCall = (LastCallInfo) items.get(position - 1);
                if (!lastCallInfo.dateLabel.equals(previousLastCall.dateLabel)) {
                    return TYPE_CALL_WITH_HEADER;
                }
                return TYPE_CALL;
            }
        }
        // Any other item class also gets the progress type.
        return TYPE_PROGRESS;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when rows are inserted or removed
        // before it.
        return position;
    }


    @Override
    public int getItemCount() {
        // The caller's list is read directly on every call, so the count and rows follow whatever
        // that list holds at the time.
        return items.size();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View itemView;
        // All three call types use the same row layout. They differ only in header visibility and
        // in what bind writes.
        if (viewType == TYPE_CALL_LOG || viewType == TYPE_CALL_WITH_HEADER || viewType == TYPE_CALL) {
            itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.pm_recent_conversation_list, parent, false);
            // The holder gets the adapter's context, history flag and shared loader. The layout
            // itself is inflated with the parent's context.
            viewHolder = new ItemViewHolder(context, itemView, isCallHistory, imageLoader);
            // Only the first call of a date group shows the date header
            ((ItemViewHolder) viewHolder).tvHeader.setVisibility(viewType == TYPE_CALL_WITH_HEADER ? View.VISIBLE : View.GONE);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pm_list_progress_item, parent, false);
            // Used for TYPE_PROGRESS and any unknown type.
            viewHolder = new ProgressViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // RecyclerView reuses a holder only for the view type it was created with. So the header
        // visibility fixed in onCreateViewHolder stays correct across binds.
        switch (holder.getItemViewType()) {

            case TYPE_CALL_LOG: {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                final CallLog callLog = (CallLog) items.get(position);
                // Besides null and empty, the literal string "null" counts as no URL, and such
                // rows show the name-based avatar instead.
                if (callLog.profileImageUrl != null && !callLog.profileImageUrl.isEmpty() &&
                        !callLog.profileImageUrl.equals("null")) {
                    viewHolder.ivProfile.hideText();
                    imageLoader.setImageUrl(callLog.profileImageUrl, R.drawable.pm_person_image_empty,
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp),
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_50dp), viewHolder.ivProfile);
                } else {
                    // An avatarColor of 0 counts as unset and falls back to colorAccent.
                    viewHolder.ivProfile.showText(callLog.name, callLog.avatarColor == 0 ?
                            R.color.colorAccent : callLog.avatarColor);
                }
                viewHolder.tvTitle.setText(callLog.name);
                // The online dot shows only when the user is online and also allows the status to
                // be shown.
                if (callLog.user.isOnline() && callLog.user.canShowOnlineStatus()) {
                    viewHolder.ivOnlineIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivOnlineIcon.setVisibility(View.GONE);
                }
                // Each field sets its visibility in both branches, because a recycled holder keeps
                // whatever the previous row set.
                if (callLog.dateLabel != null && !callLog.dateLabel.isEmpty()) {
                    viewHolder.tvCallTime.setVisibility(View.VISIBLE);
                    viewHolder.tvCallTime.setText(callLog.dateLabel);
                } else {
                    viewHolder.tvCallTime.setVisibility(View.GONE);
                }

                if (callLog.state != null && !callLog.state.isEmpty()) {
                    viewHolder.tvCallStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvCallType.setVisibility(View.VISIBLE);
                    viewHolder.tvCallStatus.setText(callLog.statusText);
                    // State "3" is tinted colorPrimary, and every other non-empty state uses the
                    // secondary text color. The same color tints both icons and the status text.
                    int color = callLog.state.equals("3") ?
                            R.color.colorPrimary :
                            R.color.pm_secondary_text_color;
                    Drawable typeIcon = ContextCompat.getDrawable(context, callLog.iconResId);
                    // mutate gives this drawable its own state, so the color filter does not tint
                    // other drawables loaded from the same resource.
                    typeIcon.mutate();
                    typeIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP));
                    // setCompoundDrawables uses these explicit bounds, so the type icon is drawn
                    // 12dp square rather than at its intrinsic size.
                    typeIcon.setBounds(0, 0,
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp),
                            context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp));
                    viewHolder.tvCallType.setCompoundDrawables(typeIcon, null, null, null);

                    Drawable callTypeIcon = ContextCompat.getDrawable(context,
                            callLog.isVoiceCall ?
                                    R.drawable.pm_ic_voice_call
                                    : R.drawable.pm_ic_video_call);
                    callTypeIcon.mutate();
                    callTypeIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP));
                    viewHolder.tvCallStatus.setTextColor(ContextCompat.getColor(context, color));
                    viewHolder.tvCallStatus.setCompoundDrawablesWithIntrinsicBounds(callTypeIcon, null, null, null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // From API 17 the same icon is also set as the start drawable, so it
                        // follows right-to-left layouts.
                        viewHolder.tvCallStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(callTypeIcon, null, null, null);
                    }
                } else {
                    viewHolder.tvCallType.setVisibility(View.GONE);
                    viewHolder.tvCallStatus.setVisibility(View.GONE);
                }
                // New listener objects are created on every bind, each holding this adapter and
                // this holder.
                viewHolder.itemView.setOnClickListener(new CallLogItemClickListener(CallLogsAdapter.this, viewHolder));
                viewHolder.itemView.setOnLongClickListener(new CallLogItemLongClickListener(CallLogsAdapter.this, holder));
                break;
            }

            case TYPE_CALL:
            case TYPE_CALL_WITH_HEADER: {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                LastCallInfo lastCallInfo = (LastCallInfo) items.get(position);
                viewHolder.tvHeader.setText(lastCallInfo.dateLabel);
                // A null durationText shows "0 " followed by the seconds string resource.
                viewHolder.tvCallStatus.setText(lastCallInfo.durationText != null ? lastCallInfo.durationText : "0 " + context.getResources().getString(R.string.pm_second_text));
                // In history rows the title line shows the call's statusText, not a person's name.
                viewHolder.tvTitle.setText(lastCallInfo.statusText);
                // A null or empty timestamp hides the time view; otherwise it is shown with the
                // timestamp text.
                if (lastCallInfo.timestamp == null || lastCallInfo.timestamp.isEmpty()) {
                    viewHolder.tvCallTime.setVisibility(View.GONE);
                } else {
                    viewHolder.tvCallTime.setVisibility(View.VISIBLE);
                    viewHolder.tvCallTime.setText(lastCallInfo.timestamp);
                }
                // The icon is set on every bind but is visible only in history mode, where the
                // holder's constructor made it visible.
                viewHolder.ivCallTypeIcon.setImageResource(lastCallInfo.isVoiceCall ? R.drawable.pm_ic_voice_call : R.drawable.pm_ic_video_call);
                viewHolder.ivCallTypeIcon.setColorFilter(ContextCompat.getColor(context, R.color.pm_title_color), PorterDuff.Mode.SRC_ATOP);
                // History rows get a tap listener only, with no long-click listener.
                viewHolder.itemView.setOnClickListener(new CallLogItemTapListener(CallLogsAdapter.this, viewHolder));
                break;
            }

            case TYPE_PROGRESS:
                final ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                // item may be null here, since null entries also map to TYPE_PROGRESS. A null item
                // or "load_more" shows the spinner, and any other string shows the retry row.
                final String item = (String) items.get(position);
                if (item != null && !item.equals("load_more")) {
                    progressViewHolder.progressBar.setVisibility(View.GONE);
                    progressViewHolder.tvRetry.setVisibility(View.VISIBLE);
                    // The whole row is the retry target. It is made clickable here and set back to
                    // not clickable in the loading branch, so a recycled retry row stops taking
                    // clicks.
                    progressViewHolder.clickTarget.setClickable(true);
                    Drawable retryIcon = ContextCompat.getDrawable(context, R.drawable.pm_ic_retry);
                    retryIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.pm_title_color), PorterDuff.Mode.SRC_ATOP));
                    progressViewHolder.tvRetry.setCompoundDrawablesWithIntrinsicBounds(retryIcon, null, null, null);
                    // The retry click handler is attached only when a retry listener was given.
                    if (retryClickListener != null) {
                        progressViewHolder.clickTarget.setOnClickListener(new CallLogRetryClickListener(CallLogsAdapter.this, holder));
                    }
                } else {
                    progressViewHolder.tvRetry.setVisibility(View.GONE);
                    progressViewHolder.progressBar.setVisibility(View.VISIBLE);
                    // The spinner runs in indeterminate mode, since loading progress is not
                    // measured.
                    progressViewHolder.progressBar.setIndeterminate(true);
                    progressViewHolder.clickTarget.setClickable(false);
                }
                break;
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ItemViewHolder) {
            // Cancels any image request still pending for the holder's profile view before the
            // holder serves another row.
            ItemViewHolder.cancelImageRequest((ItemViewHolder) holder);
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Only delegates to the base class; ids come from getItemId, which returns the position.
        super.setHasStableIds(hasStableIds);
    }


    /**
     * Holder for contact and history rows. Layout changes that depend on isCallHistory are made
     * once here, not on each bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.header_text)
        public TextView tvHeader;
        @BindView(R.id.user_image)
        public CircularImageView ivProfile;
        @BindView(R.id.online_icon)
        public CircularImageView ivOnlineIcon;
        @BindView(R.id.conversationTime)
        public TextView tvCallTime;
        @BindView(R.id.callStatus)
        public TextView tvCallType;
        @BindView(R.id.chatMessage)
        public TextView tvCallStatus;
        @BindView(R.id.user_name)
        public TextView tvTitle;
        @BindView(R.id.icon)
        public ImageView ivCallTypeIcon;

        /**
         * The title's own layout params object, so adding rules to it in history mode changes the
         * title's placement directly.
         */
        public RelativeLayout.LayoutParams titleLayoutParams;
        public ImageLoader imageLoader;
        /**
         * This holds the same view that the base ViewHolder stores.
         */
        public View itemView;

        /**
         * The null check covers a holder whose profile view is not bound.
         */
        public static void cancelImageRequest(ItemViewHolder holder) {
            if (holder.ivProfile != null) {
                holder.imageLoader.cancelRequest(holder.ivProfile);
            }
        }


        public ItemViewHolder(Context context, View itemView, boolean isCallHistory, ImageLoader imageLoader) {
            super(itemView);
            this.itemView = itemView;
            this.imageLoader = imageLoader;
            // Binding must come before the lines below, because they all use the bound fields.
            ButterKnife.bind(this, this.itemView);
            ivOnlineIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.pm_light_green), PorterDuff.Mode.SRC_ATOP));
            // These casts require the title and status views to sit directly in a RelativeLayout
            // in the row layout.
            titleLayoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvCallStatus.getLayoutParams();
            // History mode hides the profile image and places the status text and title after the
            // call-type icon. RIGHT_OF covers older APIs, and END_OF is added from API 17 for
            // right-to-left layouts.
            if (isCallHistory) {
                // Here the type icon is shown and the profile image removed. The bind code sets
                // the icon's image and tint for each history row.
                ivCallTypeIcon.setVisibility(View.VISIBLE);
                ivProfile.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, ivCallTypeIcon.getId());
                titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, ivCallTypeIcon.getId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.addRule(RelativeLayout.END_OF, ivCallTypeIcon.getId());
                    titleLayoutParams.addRule(RelativeLayout.END_OF, ivCallTypeIcon.getId());
                }
            } else {
                // Contact mode keeps the profile image. The status text gets margins of 5dp left,
                // 5dp top and 30dp right, and from API 17 also 5dp start and 30dp end for
                // right-to-left layouts.
                layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.dimen_5dp),
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_5dp),
                        context.getResources().getDimensionPixelSize(R.dimen.dimen_30dp), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.dimen_5dp));
                    layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.dimen_30dp));
                }
                // Sets the gap between the status text and the call icon that bind places at its
                // start.
                tvCallStatus.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.dimen_5dp));
            }
        }

    }

    /**
     * Holder for the loading and retry row. The whole row view is the click target for retry.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public View clickTarget;

        @BindView(R.id.progressBar)
        public ProgressBar progressBar;
        @BindView(R.id.load_more_retry)
        public TextView tvRetry;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            // clickTarget is the row view itself, so the entire row takes retry clicks.
            clickTarget = itemView;
            // The base constructor has already set itemView, so binding can use it.
            ButterKnife.bind(this, this.itemView);
        }

    }
}
