/*
 * Shows the current user's recent calls in a single-column RecyclerView, backed by callList, a
 * list that mixes CallLog entries with String markers such as "load_more". onCreateView wires
 * views, adapter and presenter, reads a cached copy, shows a shimmer placeholder while the first
 * page is fetched, and subscribes to two per-user topics. The presenter answers through the
 * CallLogView methods, which change callList and then hand adapter and view updates to runnables
 * posted with runOnUiThread or View.post, usually only while the fragment is attached. The adapter
 * holds the same callList instance, so each change needs a matching adapter notification. Each
 * changed list of calls is written back to the cache.
 */
package com.norrerex.callsdk;

import app.base.util.text.CacheKeyUtils;
import app.call.AddCallsRunnable;
import app.call.CallListItemChangedTask;
import app.call.CallListMoveToTopTask;
import app.call.CallListRefreshTask;
import app.call.CallListRemoveTask;
import app.call.CallListItemClickListener;
import app.call.CallLogLoadCallback;
import app.call.ClearCallsRunnable;
import app.call.DeleteCallLogClickListener;
import app.call.HideErrorRunnable;
import app.call.HideProgressRunnable;
import app.call.LoadMoreRunnable;
import app.call.LoadMoreScrollListener;
import app.call.LoadingStateRunnable;
import app.call.NotifyCallsRunnable;
import app.call.RecentCallLongClickListener;
import app.call.RefreshStateRunnable;
import app.call.RetryNetworkClickListener;
import app.call.RetryRequestRunnable;
import app.call.ShowRetryRunnable;
import app.call.UpdateCallsRunnable;
import app.calls.list.model.CallLog;
import app.call.log.CallLogPresenter;
import app.call.log.CallLogsLoadHandler;
import app.sdk.call.store.CallInfoStore;
import app.call.sdk.util.DeleteCallDialogHelper;
import app.call.sdk.util.DeleteConfirmListener;
import app.call.sdk.util.DialogShowListener;
import app.call.view.CallLogView;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norrerex.apisdk.Norrerex;
import com.norrerex.uisdk.cache.CacheManager;
import com.norrerex.uisdk.interfaces.OnOptionClickListener;
import com.norrerex.uisdk.utils.NorrerexUtils;
import com.norrerex.uisdk.utils.GlobalFunctionsUtil;
import com.norrerex.uisdk.utils.OptionMenuUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallListFragment extends Fragment implements CallLogView, OnOptionClickListener {

    /**
     * Set from getActivity() in onCreateView and replaced by the attached Context in onAttach.
     */
    public Context context;
    /**
     * The adapter receives this same instance in onCreateView. Items are CallLog or String
     * markers, so code that needs a CallLog checks or casts.
     */
    public List<Object> callList;
    public CacheManager cacheManager;
    public String currentUserId;
    public boolean loadingMore = false;
    public boolean dataLoaded = false;
    /**
     * True only when the last full load returned exactly 30 logs; showNoCallLogExistError resets
     * it.
     */
    public boolean hasMore = false;
    public CallLogsAdapter adapter;
    public CallLogPresenter presenter;
    public DeleteCallDialogHelper deleteDialogHelper;
    public OptionMenuUtils optionMenuUtils;

    @BindView(R2.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R2.id.update_progress)
    public ProgressBar pbUpdate;

    @BindView(R2.id.retry)
    public TextView tvRetry;

    @BindView(R2.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R2.id.message_layout)
    public View noCallLogErrorView;

    @BindView(R2.id.error_icon)
    public ImageView ivError;

    @BindView(R2.id.error_message)
    public TextView tvErrorMessage;

    @BindView(R2.id.shimmer_view_container)
    public ShimmerFrameLayout shimmerViewContainer;

    /**
     * Creates a new CallListFragment with the given bundle as its arguments.
     */
    public static CallListFragment newInstance(Bundle bundle) {
        CallListFragment callListFragment = new CallListFragment();
        callListFragment.setArguments(bundle);
        return callListFragment;
    }

    /**
     * If the fragment is detached or has no activity, the runnable is dropped and nothing happens.
     */
    public static void runHideErrorOnUi(CallListFragment fragment) {
        if (fragment.isFragmentActive()) {
            fragment.getActivity().runOnUiThread(new HideErrorRunnable(fragment));
        }
    }

    /**
     * Posts ClearCallsRunnable, the same runnable showNoCallLogExistError posts.
     */
    public static void runShowNoCallLogErrorOnUi(CallListFragment fragment) {
        if (fragment.isFragmentActive()) {
            fragment.getActivity().runOnUiThread(new ClearCallsRunnable(fragment));
        }
    }

    /**
     * Removes the trailing load-more item from the list.
     */
    public static void removeLoadingItem(CallListFragment fragment) {
        fragment.loadingMore = false;
        // Requires a non-empty list. On an empty one, remove(-1) throws IndexOutOfBoundsException.
        fragment.callList.remove(fragment.callList.size() - 1);
        // After removal, size() equals the removed item's old index. For example, 11 entries lose
        // index 10, and position 10 is notified.
        fragment.adapter.notifyItemRemoved(fragment.callList.size());
    }

    /**
     * true defers work to LoadMoreRunnable on the RecyclerView. false puts the "load_more" marker
     * in the last slot and requests the next page at offset size-1, the count of entries before
     * that slot. For example, 31 entries give offset 30.
     */
    public static void scheduleLoad(CallListFragment fragment, boolean showLoadMoreItem) {
        if (showLoadMoreItem) {
            fragment.mRecyclerView.post(new LoadMoreRunnable(fragment));
        } else {
            fragment.replaceLastItem("load_more");
            int offset = fragment.callList.size() - 1;
            fragment.presenter.loadCallLogs(offset);
        }
    }

    // Accessors used by the list's listeners and runnables.
    public static List callListOf(CallListFragment fragment) {
        return fragment.callList;
    }

    public static void applyLoadingFooter(CallListFragment fragment, String item) {
        fragment.replaceLastItem(item);
    }

    public static void fetchCallLogsOf(CallListFragment fragment, boolean showUpdating) {
        fragment.loadRequest(showUpdating);
    }

    public static void updateListVisibility(CallListFragment fragment, boolean loading, boolean showRetry) {
        fragment.refreshList(loading, showRetry);
    }

    public static Context contextOf(CallListFragment fragment) {
        return fragment.context;
    }

    /**
     * Returns the value it stores so a caller can assign and test in one expression; setHasMoreOf
     * works the same way.
     */
    public static boolean setLoadingMoreOf(CallListFragment fragment, boolean loadingMore) {
        fragment.loadingMore = loadingMore;
        return loadingMore;
    }

    public static void setShimmerOf(CallListFragment fragment, boolean show) {
        fragment.showShimmerEffect(show);
    }

    public static CallLogPresenter presenterOf(CallListFragment fragment) {
        return fragment.presenter;
    }

    public static boolean setHasMoreOf(CallListFragment fragment, boolean hasMore) {
        fragment.hasMore = hasMore;
        return hasMore;
    }

    public static boolean isLoadingMoreOf(CallListFragment fragment) {
        return fragment.loadingMore;
    }

    public static boolean isDataLoadedOf(CallListFragment fragment) {
        return fragment.dataLoaded;
    }

    public static OptionMenuUtils optionMenuOf(CallListFragment fragment) {
        return fragment.optionMenuUtils;
    }

    public static CallLogsAdapter adapterOf(CallListFragment fragment) {
        return fragment.adapter;
    }

    public static boolean hasMoreOf(CallListFragment fragment) {
        return fragment.hasMore;
    }

    public static void saveCacheOf(CallListFragment fragment) {
        fragment.saveDataInCache();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        // With a null root, the inflated layout's root LayoutParams are not taken from container.
        View view = inflater.inflate(R.layout.pm_recycler_view, null);
        // Must come before any use of the bound views below.
        ButterKnife.bind(this, view);
        // Created before the adapter below, which is given this exact list.
        callList = new ArrayList<>();
        cacheManager = NorrerexUtils.getInstance().getCacheManagerInstance();
        currentUserId = Norrerex.getInstance().getCurrentUserId();
        optionMenuUtils = new OptionMenuUtils(context);
        optionMenuUtils.setOnOptionClickListener(this);
        optionMenuUtils.setTitle(context.getResources().getString(R.string.pm_call));
        deleteDialogHelper = new DeleteCallDialogHelper(context);

        mRecyclerView.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        //using this to disable blink views on updating model.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // A span count of 1 lays items out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        tvRetry.setText(context.getResources().getString(R.string.pm_tap_retry));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // Starts with retry hidden and the swipe-refresh state set by RefreshStateRunnable with
        // loading false.
        refreshList(false, false);

        ivError.setImageResource(R.drawable.pm_ic_no_call_log);
        tvErrorMessage.setText(context.getResources().getString(R.string.pm_no_call_logs));
        adapter = new CallLogsAdapter(context, callList, new CallListItemClickListener(this), new RecentCallLongClickListener(this), new RetryNetworkClickListener(this));
        mRecyclerView.setAdapter(adapter);

        // The presenter must exist before the cache callback and the fetch below, which both
        // depend on it.
        presenter = new CallLogPresenter(this);

        try {
            // Reads this user's cached logs asynchronously. Any exception from the call is printed
            // and ignored, leaving the network fetch to fill the list.
            cacheManager.getAsync("call_logs_cache" + currentUserId, CallLog.class,
                    new CallLogLoadCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        showShimmerEffect(true);
        // Offset 0 requests the first page. The shimmer stays on until code elsewhere turns it
        // off.
        presenter.repository.fetchRecentCalls(0, new CallLogsLoadHandler(presenter));
        // Each topic maps to the event name it reports; every key is then subscribed on the shared
        // Norrerex instance.
        presenter.subscriptions.put(CacheKeyUtils.builderFor("users/")
                .append(presenter.currentUserId).append("/call/markAsRead").toString(), "call_marked_as_read");
        presenter.subscriptions.put(CacheKeyUtils.builderFor("users/")
                .append(presenter.currentUserId).append("/call/update").toString(), "call_update");
        for (Map.Entry<String, String> entry : presenter.subscriptions.entrySet()) {
            Norrerex.getInstance().addSubscriber(entry.getKey());
        }
        // Added last, once the adapter, presenter and flags it may read are in place.
        mRecyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter made with this view stops taking events with it.
        presenter.unregisterHandlers();
    }

    @Override
    public void onAttach(Context c) {
        // Keeps context on the attached Context. Scrolling happens only if a view already exists
        // from an earlier onCreateView.
        super.onAttach(c);
        this.context = c;
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onOptionClick(int position, String callAction) {

        // position indexes callList directly. A String marker at that index would make this cast
        // throw ClassCastException.
        CallLog callLog = (CallLog) callList.get(position);
        // The helper's builder is shared across calls, so title, message and both buttons are set
        // again on each click, overwriting any previous values.
        DeleteCallDialogHelper dialogHelper = this.deleteDialogHelper;
        DeleteCallLogClickListener deleteListener = new DeleteCallLogClickListener(this, position, callLog);
        String deleteText = dialogHelper.context.getResources().getString(com.norrerex.uisdk.R.string.pm_delete);
        String title = dialogHelper.context.getResources().getString(com.norrerex.uisdk.R.string.pm_delete_calls);
        String message = dialogHelper.context.getResources().getString(com.norrerex.uisdk.R.string.pm_delete_calls_alert);
        // The title is wrapped in an HTML font tag so that it renders in black.
        dialogHelper.builder.setTitle(Html.fromHtml("<font color='#000000'>" + title + "</font>"));
        dialogHelper.builder.setMessage(message);
        // Confirming runs DeleteConfirmListener, which holds the helper and the
        // DeleteCallLogClickListener for this position and log.
        dialogHelper.builder.setPositiveButton(deleteText, new DeleteConfirmListener(dialogHelper, deleteListener));
        dialogHelper.builder.setNegativeButton(dialogHelper.context.getResources().getString(com.norrerex.uisdk.R.string.pm_cancel), null);
        AlertDialog dialog = dialogHelper.builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialogHelper, dialog));
        dialog.show();
    }

    public final boolean isFragmentActive() {
        // Both checks are needed before getActivity().runOnUiThread, which would throw on a null
        // activity.
        return isAdded() && getActivity() != null;
    }

    @OnClick(R2.id.retry)
    public void onRetryClick() {
        loadRequest(false);
    }


    public final void loadRequest(boolean showUpdating) {
        // When no network is available nothing changes, so the retry view keeps its state.
        if (GlobalFunctionsUtil.isNetworkAvailable(context)) {
            tvRetry.setClickable(false);
            // showUpdating is passed as refreshList's showRetry, so it decides whether tvRetry
            // stays visible during the reload.
            refreshList(true, showUpdating);
            // Always reloads from offset 0, so this replaces the list rather than appending to it.
            presenter.repository.fetchRecentCalls(0, new CallLogsLoadHandler(presenter));

        }

    }

    public final void refreshList(boolean loading, boolean showRetry) {
        // Visibility changes at once, while the refresh state is posted so that it applies on the
        // view's own message queue.
        tvRetry.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        swipeRefreshLayout.post(new RefreshStateRunnable(this, loading));
    }

    /**
     * Replaces the last list item with the given marker.
     */
    public final void replaceLastItem(String item) {
        // Requires a non-empty list; the marker overwrites whatever was last, log or marker.
        callList.set(callList.size() - 1, item);
        adapter.notifyItemChanged(this.callList.size() - 1);
    }

    @Override
    public List<Object> getCallList() {
        return callList;
    }

    @Override
    public void showCallLogs(List<CallLog> callLogList) {
        // 30 is the full-page size that allows another page. For example, 30 logs give true, while
        // 29 or 31 give false.
        hasMore = callLogList.size() == 30;

        if (isFragmentActive()) {
            getActivity().runOnUiThread(new HideErrorRunnable(this));
        }
        // The list is replaced in place so the adapter's reference stays valid.
        // UpdateCallsRunnable then refreshes the display.
        callList.clear();
        callList.addAll(callLogList);
        dataLoaded = true;
        if (isFragmentActive()) {
            getActivity().runOnUiThread(new UpdateCallsRunnable(this));
        }

        // Runs even when the fragment is detached, so the cache still gets the new logs.
        saveDataInCache();

    }

    @Override
    public void showNoCallLogExistError() {
        // Clearing hasMore stops further page loads once the server has no logs.
        hasMore = false;
        if (isFragmentActive()) {
            getActivity().runOnUiThread(new ClearCallsRunnable(this));
        }
    }

    @Override
    public void onErrorInCallResponse(String error) {
        if (isFragmentActive()) {
            getActivity().runOnUiThread(new ShowRetryRunnable(this));
        }
    }

    @Override
    public void onErrorInLoadMore(String error) {

        // Load-more failures post RetryRequestRunnable, while full-load failures post
        // ShowRetryRunnable.
        if (isFragmentActive()) {
            getActivity().runOnUiThread(new RetryRequestRunnable(this));
        }

    }

    @Override
    public void refreshCallList() {
        loadRequest(false);
    }

    @Override
    public void notifyAdapter(final int position, final CallLog callLog) {

        // position must be a valid index into callList. The item is replaced now and the adapter
        // is notified later through the RecyclerView post.
        callList.set(position, callLog);

        mRecyclerView.post(new CallListItemChangedTask(this, position));


        saveDataInCache();
    }

    @Override
    public void noMoreResultsFound() {
        if (isFragmentActive()) {
            getActivity().runOnUiThread(new HideProgressRunnable(this));
        }

    }

    @Override
    public void connectionComplete() {
        try {
            // Acts only when retry is showing, that is after an earlier failed load. Any exception
            // is printed and swallowed.
            if (isFragmentActive() && tvRetry.getVisibility() == View.VISIBLE) {
                getActivity().runOnUiThread(new LoadingStateRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateCallLogList() {

        if (isFragmentActive()) {
            getActivity().runOnUiThread(new CallListRefreshTask(this));
        }
    }

    public void onSingleCallLogLoaded(CallLog callLog) {
        // contains compares entries with CallLog.equals, so a log already in the list is ignored.
        // A new one goes to index 0, the top.
        if (isFragmentActive() && !callList.contains(callLog)) {
            callList.add(0, callLog);
            getActivity().runOnUiThread(new NotifyCallsRunnable(this));
        }
    }

    public void removeCallLog(final CallLog callLog) {
        if (isFragmentActive()) {
            getActivity().runOnUiThread(new CallListRemoveTask(this, callLog));
        }
    }

    @Override
    public void updateModelInList(final CallLog callLog) {

        if (isFragmentActive()) {
            getActivity().runOnUiThread(new CallListMoveToTopTask(this, callLog));

            // Whether the menu is visible decides the path for state "3" logs: marked read at
            // once, or counted.
            if (isMenuVisible()) {
                if (callLog.state.equals("3")) {
                    presenter.markCallsAsRead();
                }
            } else if (callLog.state.equals("3")) {
                // Counted while the tab is hidden; showing it marks them read.
                CallInfoStore.setUnreadCount(context, CallInfoStore.getUnreadCount(context) + 1);
            }
        }
    }

    public final void saveDataInCache() {
        // Only CallLog entries are kept, so String markers never reach the cache.
        int size = callList.size();
        List<CallLog> mCallLogList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (callList.get(i) instanceof CallLog) {
                mCallLogList.add((CallLog) callList.get(i));
            }
        }
        // Nothing is written when no CallLog remains, so an emptied list leaves the previous cache
        // entry in place.
        if (mCallLogList.size() > 0) {
            // The whole list is stored as one CallLog wrapping all entries, with no completion
            // callback.
            CallLog mList = new CallLog(mCallLogList);
            cacheManager.putAsync(CacheKeyUtils.builderFor("call_logs_cache")
                    .append(currentUserId).toString(), mList, CallLog.class, null);
        }
    }


    @Override
    public void showLoadMoreCallLogs(List<CallLog> callLogList) {
        if (isFragmentActive()) {
            getActivity().runOnUiThread(new AddCallsRunnable(this, callLogList));
        }
    }

    public final void showShimmerEffect(boolean show) {

        // Showing makes the container visible before the shimmer starts. Hiding stops the
        // animation as well as hiding the view.
        if (show) {
            shimmerViewContainer.setVisibility(View.VISIBLE);
            shimmerViewContainer.startShimmer();
        } else {
            shimmerViewContainer.setVisibility(View.GONE);
            shimmerViewContainer.stopShimmer();
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        // context is null until onAttach or onCreateView sets it. The read is skipped when there
        // is no unread count; for example, a count of 0 makes no call.
        if (context != null && visible && CallInfoStore.getUnreadCount(context) != 0) {
            presenter.markCallsAsRead();
        }
    }
}
