package com.norrerex.uisdk.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.norrerex.apisdk.Norrerex;
import com.norrerex.apisdk.model.User;
import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.uisdk.R;
import com.norrerex.uisdk.R2;
import com.norrerex.uisdk.contacts.presenter.ContactsPresenter;
import com.norrerex.uisdk.contacts.view.ContactsView;
import com.norrerex.uisdk.ui.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab: the current user's friends in pages of 50 under a strip of the online ones,
 * with their count; the friends matching a search that the host app's search box passes to
 * searchFriends; or, when the arguments ask for it, the users the current user blocked. Live
 * presence, block and friend events reach the rows through the presenter.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ContactsListFragment extends Fragment implements ContactsView {

    /**
     * Argument: show the blocked users instead of the friends.
     */
    public static final String SHOW_BLOCKED_USERS = "show_blocked_users";

    public Context context;
    public ContactsPresenter presenter;
    /**
     * The friends adapter's rows: the online strip (onlineUsers itself) first while it is in, then
     * the friends. The presenter keeps the strip's place in it, see refreshOnlineUsers.
     */
    public final List<Object> sections = new ArrayList<>();
    public final List<User> onlineUsers = new ArrayList<>();
    public final List<User> searchUsers = new ArrayList<>();
    public final List<User> blockedUsers = new ArrayList<>();
    public int onlineUsersPosition = -1;
    public ContactAdapter friendsAdapter, friendsSearchAdapter, blockedUsersAdapter;
    public boolean showBlockedUsers, showVerticalSearchList;
    public TextView tvCount;

    // Paging of the friends or blocked list (pages of 50), read by PaginationScrollListener: the
    // users loaded (without the strip), the server's count and the last page asked for (0 is the
    // first).
    public int currentDataCount, totalDataCount, pageNumber;
    public boolean isLoadingData;

    @BindView(R2.id.message_layout)
    public View errorView;

    @BindView(R2.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R2.id.update_progress)
    public ProgressBar pbUpdate;

    @BindView(R2.id.retry)
    public TextView tvRetry;

    @BindView(R2.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R2.id.error_icon)
    public ImageView ivError;

    @BindView(R2.id.error_message)
    public TextView tvErrorMessage;

    @BindView(R2.id.shimmer_top_container)
    public ShimmerFrameLayout shimmerTopContainer;

    @BindView(R2.id.shimmer_online_view_container)
    public ShimmerFrameLayout shimmerOnlineContainer;

    @BindView(R2.id.shimmer_header_container)
    public ShimmerFrameLayout shimmerHeaderContainer;

    @BindView(R2.id.shimmer_view_container)
    public ShimmerFrameLayout shimmerMainContainer;

    public static ContactsListFragment newInstance(Bundle bundle) {
        ContactsListFragment fragment = new ContactsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.pm_contacts_list, container, false);
        ButterKnife.bind(this, view);
        tvCount = view.findViewById(R.id.contacts_count);
        showBlockedUsers = getArguments() != null && getArguments().getBoolean(SHOW_BLOCKED_USERS);

        friendsAdapter = newAdapter((List) sections, R.layout.pm_contact_row);
        friendsAdapter.onlineUsersAdapter = newAdapter(onlineUsers, R.layout.pm_online_user_item);
        friendsSearchAdapter = newAdapter(searchUsers, R.layout.pm_contact_row);
        blockedUsersAdapter = newAdapter(blockedUsers, R.layout.pm_contact_row);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(showBlockedUsers ? blockedUsersAdapter : friendsAdapter);
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(this));
        // There is no pull to refresh; the layout's refresh view only holds the list.
        swipeRefreshLayout.setEnabled(false);

        presenter = new ContactsPresenter(this);
        // The blocked list has no strip to count, and a user blocked elsewhere joins it.
        if (showBlockedUsers) {
            presenter.setListOptions(false, true);
        }
        loadUsers();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter made with this view stops taking events with it.
        presenter.unregisterHandlers();
    }

    public final ContactAdapter newAdapter(List<User> users, int rowLayout) {
        ContactAdapter adapter = new ContactAdapter(context, users, rowLayout);
        adapter.itemClickListener = new OpenConversationListener(adapter);
        return adapter;
    }

    /**
     * The first page with its count and, for the friends, the strip; retry does it again.
     */
    public final void loadUsers() {
        tvRetry.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        showShimmerEffect(true);
        isLoadingData = true;
        pageNumber = 0;
        if (showBlockedUsers) {
            hideOnlineUsers();
            presenter.loadBlocksCount();
        } else {
            presenter.loadOnlineFriends();
            presenter.loadFriendsCount();
        }
        presenter.loadUsers(!showBlockedUsers, pageNumber);
    }

    @OnClick(R2.id.retry)
    public void onRetryClick() {
        loadUsers();
    }

    /**
     * The page pageNumber; PaginationScrollListener has counted it and marked the load running.
     */
    public final void loadNextPage(boolean showProgress) {
        pbUpdate.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        presenter.loadMoreUsers(!showBlockedUsers, pageNumber);
    }

    /**
     * The host app's search box: a query shows the friends matching it, an empty one the friends
     * again.
     */
    public void searchFriends(String query) {
        showVerticalSearchList = query != null && !query.isEmpty();
        errorView.setVisibility(View.GONE);
        if (showVerticalSearchList) {
            presenter.searchFriends(query, (List) sections, searchUsers);
        }
        mRecyclerView.setAdapter(showVerticalSearchList ? friendsSearchAdapter : friendsAdapter);
    }

    /**
     * Friends in the strip are other objects than their rows, so any change to a friend may
     * change the strip too.
     */
    public void onFriendsListItemChanged() {
        friendsAdapter.onlineUsersAdapter.notifyDataSetChanged();
    }

    public final ContactAdapter listAdapter() {
        return showBlockedUsers ? blockedUsersAdapter : friendsAdapter;
    }

    public final void showShimmerEffect(boolean show) {
        for (ShimmerFrameLayout shimmer : new ShimmerFrameLayout[]{shimmerTopContainer, shimmerOnlineContainer,
                shimmerHeaderContainer, shimmerMainContainer}) {
            shimmer.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                shimmer.startShimmer();
            } else {
                shimmer.stopShimmer();
            }
        }
    }

    public final void showCount() {
        tvCount.setText(getString(showBlockedUsers ? R.string.pm_blocked_count : R.string.pm_friends_count, totalDataCount));
        tvCount.setVisibility(View.VISIBLE);
    }

    public final void onPageLoaded() {
        isLoadingData = false;
        pbUpdate.setVisibility(View.GONE);
    }

    @Override
    public List<User> getUsers() {
        // The same order as ItemChangedRunnable's, so indices are positions of the shown adapter.
        if (showBlockedUsers) {
            return blockedUsers;
        } else if (showVerticalSearchList) {
            return searchUsers;
        }
        return (List) sections;
    }

    @Override
    public List<Object> getSections() {
        return sections;
    }

    @Override
    public List<User> getOnlineUsers() {
        return onlineUsers;
    }

    @Override
    public int getOnlineUsersPosition() {
        return onlineUsersPosition;
    }

    @Override
    public void setOnlineUsersPosition(int position) {
        onlineUsersPosition = position;
    }

    @Override
    public void addOnlineUsersSection() {
        // The presenter also asks while the strip is empty and then marks it absent, so the strip
        // may already be first; it goes in once.
        if (!sections.contains(onlineUsers)) {
            sections.add(0, onlineUsers);
            friendsAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void onOnlineUsersRemoved() {
        friendsAdapter.notifyItemRemoved(0);
    }

    @Override
    public void hideOnlineUsers() {
        shimmerOnlineContainer.setVisibility(View.GONE);
        shimmerOnlineContainer.stopShimmer();
    }

    @Override
    public void onCountChanged(int count) {
        Logcat.d(ContactsListFragment.class, "Friends shown: " + count);
    }

    @Override
    public void setFriendsCount(int count) {
        totalDataCount = count;
        showCount();
    }

    @Override
    public void setBlocksCount(int count) {
        totalDataCount = count;
        showCount();
    }

    @Override
    public void showUsers(List<User> users) {
        ContactAdapter adapter = listAdapter();
        // The strip, when in, stays first.
        adapter.users.subList(adapter == friendsAdapter && sections.contains(onlineUsers) ? 1 : 0, adapter.users.size()).clear();
        adapter.users.addAll(users);
        adapter.notifyDataSetChanged();
        currentDataCount = users.size();
        onPageLoaded();
        showShimmerEffect(false);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void addUsers(List<User> users) {
        ContactAdapter adapter = listAdapter();
        adapter.users.addAll(users);
        adapter.notifyItemRangeInserted(adapter.users.size() - users.size(), users.size());
        currentDataCount += users.size();
        onPageLoaded();
    }

    @Override
    public void onNoMoreUsers() {
        // The count was more than the server had; nothing more is asked for.
        totalDataCount = currentDataCount;
        onPageLoaded();
    }

    @Override
    public void showEmptyView() {
        showUsers(new ArrayList<>());
        ivError.setImageResource(R.drawable.pm_ic_no_contacts);
        tvErrorMessage.setText(showBlockedUsers ? R.string.pm_no_blocked_users : R.string.pm_no_friends);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String message) {
        Logcat.d(ContactsListFragment.class, "Load failed: " + message);
        onPageLoaded();
        showShimmerEffect(false);
        tvRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadMoreError(String message) {
        Logcat.d(ContactsListFragment.class, "Next page failed: " + message);
        // The same page is asked for again on the next scroll to the end.
        pageNumber -= 1;
        onPageLoaded();
    }

    @Override
    public void showSearchResults(String query) {
        friendsSearchAdapter.notifyDataSetChanged();
        ivError.setImageResource(R.drawable.pm_ic_no_contacts);
        tvErrorMessage.setText(getString(R.string.pm_no_search_results, query));
        errorView.setVisibility(showVerticalSearchList && searchUsers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addFriend(User user) {
        // The blocked list shows no friends. A new friend goes first, below the strip, and is a
        // friend from now on, so the strip takes them when they come online.
        if (!showBlockedUsers) {
            user.friend = true;
            int position = sections.contains(onlineUsers) ? 1 : 0;
            sections.add(position, user);
            friendsAdapter.notifyItemInserted(position);
            Norrerex.getInstance().addSubscriberOnUser(user.getId());
            currentDataCount += 1;
            setFriendsCount(totalDataCount + 1);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void addBlockedUser(User user) {
        blockedUsers.add(0, user);
        blockedUsersAdapter.notifyItemInserted(0);
        currentDataCount += 1;
        setBlocksCount(totalDataCount + 1);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void updateItem(int position, User user) {
        mRecyclerView.post(new ItemChangedRunnable(this, position));
    }

    @Override
    public void updateBlockStatus(int position, User user) {
        mRecyclerView.post(new ItemChangedRunnable(this, position));
    }

    @Override
    public void removeItem(int position, User user) {
        // The presenter has taken the user out of getUsers() already.
        (showBlockedUsers ? blockedUsersAdapter : showVerticalSearchList ? friendsSearchAdapter : friendsAdapter)
                .notifyItemRemoved(position);
        currentDataCount -= 1;
        totalDataCount -= 1;
        showCount();
    }

    @Override
    public void onConnected() {
        // After a failed load a new connection loads again.
        if (tvRetry.getVisibility() == View.VISIBLE) {
            loadUsers();
        }
    }
}
