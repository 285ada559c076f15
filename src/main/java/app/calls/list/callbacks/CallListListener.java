package app.calls.list.callbacks;

/**
 * Callbacks for the network coming back and for the network being lost.
 */
public interface CallListListener {
    void onNetworkAvailable();
    void onNetworkLost();
}
