package app.call.log;

/**
 * Loads the call-history screen's calls.
 */
public interface CallHistoryLoader {

    void onIndexSelected(int positionInList);
}
