package app.calls.list.callbacks;

/**
 * Callbacks for pull-to-refresh and for requesting the next page.
 */
public interface CallListListener {
    void onRefresh();
    void onLoadMore();
}
