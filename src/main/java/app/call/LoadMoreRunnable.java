/*
 * Starts loading the next page. It appends a "load_more" placeholder row, tells the adapter about
 * the insert, then fetches recent calls into a LoadMoreHandler.
 */
package app.call;

import app.call.log.CallLogPresenter;
import app.call.log.LoadMoreHandler;

import com.norrerex.callsdk.CallListFragment;

public class LoadMoreRunnable implements Runnable {
    public final CallListFragment fragment;

    public LoadMoreRunnable(CallListFragment callListFragment) {
        this.fragment = callListFragment;
    }

    @Override
    public void run() {
        CallListFragment.callListOf(this.fragment).add("load_more");
        CallListFragment.adapterOf(this.fragment).notifyItemInserted(CallListFragment.callListOf(this.fragment).size() - 1);
        CallLogPresenter presenter = CallListFragment.presenterOf(this.fragment);
        // The offset is the placeholder's index, which equals the count of rows before it; 20 rows
        // plus the placeholder give 20.
        int position = CallListFragment.callListOf(this.fragment).size() - 1;
        presenter.repository.fetchRecentCalls(position, new LoadMoreHandler(presenter));
    }
}
