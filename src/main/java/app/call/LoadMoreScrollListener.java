/*
 * On every scroll, starts a page load when the final row is visible, more pages exist and no load
 * is already running.
 */
package app.call;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norrerex.apisdk.utils.Logcat;
import com.norrerex.callsdk.CallListFragment;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final CallListFragment fragment;

    public LoadMoreScrollListener(CallListFragment callListFragment) {
        this.fragment = callListFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int lastVisiblePosition = ((LinearLayoutManager) this.fragment.mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // Returns on an empty list, no more pages, a load in progress, or a last visible index
        // other than the final row. With 20 rows, only index 19 triggers.
        if (CallListFragment.callListOf(this.fragment).size() <= 0 || !CallListFragment.hasMoreOf(this.fragment) || CallListFragment.isLoadingMoreOf(this.fragment) || lastVisiblePosition != CallListFragment.callListOf(this.fragment).size() - 1) {
            return;
        }
        Logcat.d(CallListFragment.class, "Scroll Condition True");
        // The flag is set before scheduling so further onScrolled calls in the same fling don't
        // start a second load.
        CallListFragment.setLoadingMoreOf(this.fragment, true);
        CallListFragment.scheduleLoad(this.fragment, true);
    }
}
