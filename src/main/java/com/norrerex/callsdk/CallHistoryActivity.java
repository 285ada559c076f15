/*
 * An activity that shows the call history with one contact. It has a header with the contact's
 * name, avatar and online or last-seen status, plus voice, video and message buttons. The CallLog
 * passed in the intent drives the header and the blocked flags. CallListPresenter loads the list
 * and answers through the CallHistoryView callbacks, which hand work to helper Runnables on the UI
 * thread. The shared items list is the one the adapter draws. Static pass-throughs at the end
 * expose this instance's fields and methods to those helpers.
 */
package com.norrerex.callsdk;

import app.base.util.text.CacheKeyUtils;
import app.call.CallHistoryBlockUserTask;
import app.call.CallHistoryEmptyReset;
import app.call.CallHistoryHideErrorTask;
import app.call.CallHistoryItemClickListener;
import app.call.CallHistoryLoadMore;
import app.call.CallHistoryProfileUpdater;
import app.call.CallHistoryRefresher;
import app.call.CallHistoryReloadTask;
import app.call.CallHistoryRetryListener;
import app.call.CallHistoryScrollListener;
import app.call.CallHistorySwipeRefresher;
import app.call.CallManager;
import app.call.view.CallHistoryView;
import app.call.log.CallHistoryLoader;
import app.call.log.CallListPresenter;
import app.calls.list.model.CallLog;
import app.calls.list.model.LastCallInfo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.uisdk.conversation.ConversationUtils;
import com.norrerex.uisdk.ui.CircularImageView;
import com.norrerex.uisdk.utils.GlobalFunctionsUtil;
import com.norrerex.uisdk.utils.ImageLoader;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallHistoryActivity extends AppCompatActivity implements CallHistoryView {

    @BindView(R.id.mRecyclerView)
    public RecyclerView mRecyclerView;

    @BindView(R.id.tvErrorMessage)
    public TextView tvErrorMessage;

    @BindView(R.id.ivError)
    public ImageView ivError;

    @BindView(R.id.tvRetry)
    public TextView tvRetry;

    @BindView(R.id.ivMessage)
    public AppCompatImageView ivMessage;

    @BindView(R.id.ivVoiceCall)
    public AppCompatImageView ivVoiceCall;

    @BindView(R.id.ivVideoCall)
    public AppCompatImageView ivVideoCall;

    @BindView(R.id.noCallHistoryErrorView)
    public View noCallHistoryErrorView;

    @BindView(R.id.pbUpdate)
    public ProgressBar pbUpdate;

    @BindView(R.id.toolBar)
    public Toolbar toolbar;

    @BindView(R.id.headerView)
    public View headerView;

    @BindView(R.id.callOptionsView)
    public View callOptionsView;

    @BindView(R.id.tvTitle)
    public TextView tvTitle;

    @BindView(R.id.tvSubTitle)
    public TextView tvSubTitle;

    @BindView(R.id.ivProfile)
    public CircularImageView ivProfile;

    @BindView(R.id.swipeRefreshLayout)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.shimmer_view_container)
    public ShimmerFrameLayout shimmerViewContainer;

    public Context context;
    /**
     * Backs the adapter and getCalls(). It holds plain Objects, and the last slot can hold the
     * "load_more" marker string.
     */
    public List<Object> items;

    public ImageLoader imageLoader;
    public CallLogsAdapter adapter;
    public CallLog callLog;
    public CallHistoryLoader presenter;
    public CallManager callManager;

    /**
     * Stored and read only through setRefreshing and isRefreshing.
     */
    public boolean refreshing = false;
    /**
     * True only when the last loaded page held exactly 30 entries, taken as a sign that more may
     * follow.
     */
    public boolean hasMore = false;
    /**
     * Starts as the inverse of callLog.senderBlocked and later changes on non-sender block events.
     * When false, the call and message buttons are hidden.
     */
    public boolean canCall = true;
    /**
     * Starts from callLog.receiverBlocked and later changes on sender block events. When true, the
     * call and message buttons are hidden.
     */
    public boolean blocked = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pm_recycler_view);
        ButterKnife.bind(this);

        context = this;
        items = new ArrayList<>();

        callManager = CallManager.getInstance(context);
        imageLoader = new ImageLoader(context);

        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        headerView.setVisibility(View.VISIBLE);
        callOptionsView.setVisibility(View.VISIBLE);

        tvSubTitle.setSelected(true);

        // Sizes the avatar to 75% of the theme's action bar height. For example, 56dp at density 3
        // is 168 px, which gives a 126 px square. If the attribute does not resolve, the layout's
        // own size stays.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivProfile.getLayoutParams();
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            lp.width = (int) (actionBarHeight * 0.75);
            lp.height = lp.width;
        }

        ivVoiceCall.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        ivVideoCall.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
        ivMessage.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);

        mRecyclerView.setHasFixedSize(true);

        // Turns off change animations so that single-row updates, such as swapping in the
        // load-more marker, redraw in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // A span count of 1 makes the grid behave as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(layoutManager);

        tvRetry.setText(context.getResources().getString(R.string.pm_tap_retry));
        tvRetry.setTag("retry_request");

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Starts with the retry bar hidden and no swipe progress. The error text and icon set
        // below only matter once the empty view is shown.
        showRetry(false, false);

        ivError.setImageResource(R.drawable.pm_ic_no_call_history);
        tvErrorMessage.setText(context.getResources().getString(R.string.pm_no_call_history));

        adapter = new CallLogsAdapter(context, true, this.items,
                new CallHistoryItemClickListener(this),
                new CallHistoryRetryListener(this));

        mRecyclerView.setAdapter(adapter);

        presenter = new CallListPresenter(this);
        // The "call_log_model" extra must be present: the next lines dereference it and would
        // throw NullPointerException on null.
        callLog = getIntent().getParcelableExtra("call_log_model");

        blocked = callLog.receiverBlocked;
        canCall = !callLog.senderBlocked;

        // Shows the placeholder shimmer before the first load, so the screen is not blank while
        // the presenter works.
        setShimmer(true);
        ((CallListPresenter) presenter).loadCallList();

        // Subscribe to call update events of this user
        CallListPresenter callListPresenter = (CallListPresenter) presenter;
        // Adds the key built from "users/", the presenter's current user id and "/call/update",
        // tagged "call_update". The loop then subscribes every key in the map, including any the
        // presenter added earlier.
        callListPresenter.subscriptions.put(CacheKeyUtils.builderFor("users/").append(callListPresenter.currentUserId)
                .append("/call/update").toString(), "call_update");
        for (Map.Entry<String, String> entry : callListPresenter.subscriptions.entrySet()) {
            Norrerex.getInstance().addSubscriber(entry.getKey());
        }
        mRecyclerView.addOnScrollListener(new CallHistoryScrollListener(this));

        // Zero resources suppress the enter transition animation.
        overridePendingTransition(0, 0);
        updateHeaderInfo();
        // Passes the inverse of canCall, so the title is centred from the start when calls are not
        // allowed.
        updateStatusText(!canCall);
    }

    @Override
    public void onBackPressed() {
        // Handlers are unregistered here and again in onDestroy, so leaving by Back runs
        // unregisterHandlers twice.
        super.onBackPressed();
        ((CallListPresenter) presenter).unregisterHandlers();
        GlobalFunctionsUtil.hideKeyboard(context);
    }

    @Override
    protected void onDestroy() {
        // However the screen goes, its presenter stops hearing events.
        super.onDestroy();
        ((CallListPresenter) presenter).unregisterHandlers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GlobalFunctionsUtil.hideKeyboard(context);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // After Home triggers onBackPressed, the item still goes to the superclass, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public List<Object> getCalls() {
        return items;
    }

    @Override
    public CallLog getRecentCall() {
        return callLog;
    }

    @Override
    public void updateForUserBlockUnBlock(boolean userIsSender, boolean block) {
        if (userIsSender) {
            blocked = block;
        } else {
            canCall = !block;
        }

        runOnUiThread(new CallHistoryProfileUpdater(this));
    }

    /**
     * Acts only when the retry bar is visible, that is, after an earlier failure. It relabels the
     * bar "Connecting..." and reloads while keeping the bar visible with progress. The shimmer
     * returns only when nothing is listed yet. Any exception is printed and swallowed.
     */
    @Override
    public void connectionComplete() {
        try {
            if (!isFinishing() && tvRetry.getVisibility() == View.VISIBLE) {
                tvRetry.setText(context.getResources().getString(R.string.pm_connecting) + "...");
                tvRetry.setBackgroundResource(R.color.pm_connected);
                tvRetry.setTag("retry_request");

                retryLoad(true);

                if (items.size() == 0) {
                    setShimmer(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateUser(User updatedUser) {
        if (!isFinishing()) {
            runOnUiThread(new CallHistoryBlockUserTask(this, updatedUser));
        }
    }

    @Override
    public void notifyCallsChanged() {
        if (!isFinishing()) {
            this.runOnUiThread(new CallHistoryRefresher(this));
        }
    }

    @Override
    public void showCalls(List<LastCallInfo> newItems) {
        // Computed even when the activity is finishing. For example, 30 items gives true and 29
        // gives false.
        hasMore = (newItems.size() == 30);

        if (!isFinishing()) {
            runOnUiThread(new CallHistoryHideErrorTask(this));
        }

        // The loaded items replace the current contents instead of being appended, on the UI
        // thread with the redraw.
        if (!isFinishing()) {
            runOnUiThread(new CallHistoryReloadTask(this, newItems));
        }
    }

    @Override
    public void showNoCalls() {
        // An empty result always ends paging.
        hasMore = false;
        if (!isFinishing()) {
            runOnUiThread(new CallHistoryEmptyReset(this));
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @OnClick(R.id.ivMessage)
    public void onMessageClick() {
        ConversationUtils.startConversationActivity(context, callLog.user);
    }

    @OnClick(R.id.ivVideoCall)
    public void onVideoCallClick() {
        callManager.startCall("video", callLog.user);
    }

    @OnClick(R.id.ivVoiceCall)
    public void onVoiceCallClick() {
        callManager.startCall("voice", callLog.user);
    }

    @OnClick(R.id.tvRetry)
    public void onRetryClick() {
        retryLoad(false);
    }

    /**
     * A null, empty or literal "null" URL falls back to the title's text drawn on the avatar. A
     * callLog.avatarColor of 0 counts as unset and uses R.color.colorAccent instead.
     */
    public final void loadProfileImage(String profileImageUrl) {
        if (profileImageUrl == null || profileImageUrl.isEmpty() || profileImageUrl.equals("null")) {
            ivProfile.showText(tvTitle.getText().toString(),
                    (callLog.avatarColor == 0) ? R.color.colorAccent : callLog.avatarColor);
        } else {
            ivProfile.hideText();
            imageLoader.setImageUrl(profileImageUrl, R.drawable.pm_person_image_empty, ivProfile);
        }
    }

    /**
     * The tag is reset to "retry_request" on every call. The progress state goes through a post on
     * the swipe layout, so it applies after that view's pending layout.
     */
    public final void showRetry(boolean showProgress, boolean showRetry) {
        if (showRetry) {
            tvRetry.setVisibility(View.VISIBLE);
        } else {
            tvRetry.setVisibility(View.GONE);
        }
        tvRetry.setTag("retry_request");

        swipeRefreshLayout.post(new CallHistorySwipeRefresher(this, showProgress));
    }

    /**
     * Does nothing without a network connection. The argument becomes the retry bar's visibility
     * while progress is always requested. connectionComplete passes true and keeps the bar; a tap
     * passes false and hides it. The bar is left unclickable, so repeated taps cannot start
     * overlapping loads.
     */
    public final void retryLoad(boolean showProgress) {
        if (GlobalFunctionsUtil.isNetworkAvailable(context)) {
            tvRetry.setClickable(false);
            showRetry(true, showProgress);
            ((CallListPresenter) presenter).loadCallList();
        }
    }

    public final void updateTitleLayout(boolean centerTitle) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        // A value of 0 removes the CENTER_VERTICAL rule, letting the title sit above the subtitle
        // again.
        lp.addRule(RelativeLayout.CENTER_VERTICAL, (centerTitle) ? RelativeLayout.TRUE : 0);
        tvTitle.setLayoutParams(lp);

        tvSubTitle.setVisibility((centerTitle) ? View.GONE : View.VISIBLE);
    }

    public final void setShimmer(boolean show) {
        if (show) {
            shimmerViewContainer.setVisibility(View.VISIBLE);
            shimmerViewContainer.startShimmer();
        } else {
            shimmerViewContainer.setVisibility(View.GONE);
            shimmerViewContainer.stopShimmer();
        }
    }

    public final void updateHeaderInfo() {
        tvTitle.setText(callLog.user.getDisplayName());
        loadProfileImage(callLog.user.getProfileImageUrl());
    }

    /**
     * The argument only sets the first title layout. When calls are allowed, "online" or the
     * last-seen text fills the subtitle and the method returns. In every other case the subtitle
     * is cleared and the title centred. The online string's first letter is lowercased, so
     * "Online" becomes "online", which assumes the resource is not empty.
     */
    public final void updateStatusText(boolean isBlocked) {
        updateTitleLayout(isBlocked);
        if (canCall && !blocked) {
            ivVoiceCall.setVisibility(View.VISIBLE);
            ivVideoCall.setVisibility(View.VISIBLE);
            ivMessage.setVisibility(View.VISIBLE);

            if (callLog.user.isOnline()) {
                String online = context.getResources().getString(R.string.pm_online);
                String res = Character.toLowerCase(online.charAt(0)) + online.substring(1);
                tvSubTitle.setText(res);
                return;
            } else if (callLog.user.getLastSeen() != null) {
                tvSubTitle.setText(callLog.user.getLastSeen());
                return;
            }
        } else {
            ivVoiceCall.setVisibility(View.GONE);
            ivVideoCall.setVisibility(View.GONE);
            ivMessage.setVisibility(View.GONE);
        }
        tvSubTitle.setText("");
        updateTitleLayout(true);
    }

    /**
     * When scrolled down, the load-more helper is posted to the list. Otherwise the last item
     * becomes the "load_more" marker, only that row is redrawn, and the presenter gets that index.
     * Items must not be empty, or set(-1) throws IndexOutOfBoundsException.
     */
    public static void setLoadMoreState(final CallHistoryActivity activity, boolean isScrolledDown) {
        if (isScrolledDown) {
            activity.mRecyclerView.post(new CallHistoryLoadMore(activity));
        } else {
            activity.items.set(activity.items.size() - 1, "load_more");
            activity.adapter.notifyItemChanged(activity.items.size() - 1);
            activity.presenter.onIndexSelected(activity.items.size() - 1);
        }
    }

    /**
     * The same hide-error step that showCalls runs, skipped once the activity is finishing.
     */
    public static void postUiUpdate(final CallHistoryActivity activity) {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new CallHistoryHideErrorTask(activity));
        }
    }

    public static Context getActivityContext(CallHistoryActivity activity) {
        return activity.context;
    }

    public static void setProfileImage(CallHistoryActivity activity, String profileImageUrl) {
        activity.loadProfileImage(profileImageUrl);
    }

    public static void showRetryState(CallHistoryActivity activity, boolean showProgress, boolean showRetry) {
        activity.showRetry(showProgress, showRetry);
    }

    public static void refreshHeader(CallHistoryActivity activity) {
        activity.updateHeaderInfo();
    }

    public static void refreshStatus(CallHistoryActivity activity, boolean isBlocked) {
        activity.updateStatusText(isBlocked);
    }

    public static boolean canCall(CallHistoryActivity activity) {
        return activity.canCall;
    }

    /**
     * Returns the value just stored, so a caller can use it inline.
     */
    public static boolean setRefreshing(CallHistoryActivity activity, boolean refreshing) {
        activity.refreshing = refreshing;
        return refreshing;
    }

    public static void setShimmerVisible(CallHistoryActivity activity, boolean show) {
        activity.setShimmer(show);
    }

    public static boolean isRefreshing(CallHistoryActivity activity) {
        return activity.refreshing;
    }

    public static CallHistoryLoader getPresenter(CallHistoryActivity activity) {
        return activity.presenter;
    }

    public static CallLogsAdapter getAdapter(CallHistoryActivity activity) {
        return activity.adapter;
    }

    public static boolean hasMore(CallHistoryActivity activity) {
        return activity.hasMore;
    }

    public static List<Object> getItemsOf(CallHistoryActivity activity) {
        return activity.items;
    }

    public static CallLog getCallLogOf(CallHistoryActivity activity) {
        return activity.callLog;
    }
}
