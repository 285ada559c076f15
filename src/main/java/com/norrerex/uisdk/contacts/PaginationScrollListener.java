package com.norrerex.uisdk.contacts;

import android.support.v7.widget.RecyclerView;

import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.uisdk.ui.WrapContentLinearLayoutManager;

public class PaginationScrollListener extends RecyclerView.OnScrollListener {

    public final ContactsListFragment fragment;

    public PaginationScrollListener(ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) fragment.mRecyclerView.getLayoutManager();
        // The index of the last visible item, compared below with the last loaded index.
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        // Loads only when data exists, more remains, no load is running, and the last loaded row
        // is visible. Example: pages of 50, total 180: current 100 and 150 load, 180 does not.
        if (fragment.currentDataCount > 0
                && fragment.currentDataCount < fragment.totalDataCount
                && !fragment.isLoadingData
                && lastVisiblePosition == fragment.currentDataCount - 1) {
            Logcat.d(ContactsListFragment.class, "Scroll Condition True");
            // Set before the request so further scroll events can't ask for the same page again.
            fragment.isLoadingData = true;
            fragment.pageNumber += 1;
            fragment.loadNextPage(true);
        }
    }
}
