package app.call.log;

/**
 * Loads the call-log tab's pages.
 */
public interface CallLogLoader {

    void loadCallLogs(int offset);
}
