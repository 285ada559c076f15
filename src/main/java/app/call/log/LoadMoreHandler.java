/*
 * Handles a further page of call history for CallLogPresenter: callers of a non-empty page are
 * subscribed and the page goes to showLoadMoreCallLogs, while an empty or missing list reports
 * noMoreResultsFound.
 */
package app.call.log;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;

import app.calls.list.model.CallLog;
import app.calls.response.CallHistoryResponse;

import java.util.List;

public class LoadMoreHandler implements CompletionHandler {

    public final CallLogPresenter owner;

    public LoadMoreHandler(CallLogPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object result, NorrerexError error) {
        CallHistoryResponse callHistoryResponse = (CallHistoryResponse) result;

        if (callHistoryResponse != null) {
            List<CallLog> callLogs = callHistoryResponse.getCalls();

            if (callLogs != null && callLogs.size() > 0) {
                owner.subscribeUsers(callLogs);
                owner.view.showLoadMoreCallLogs(callLogs);
            } else {
                owner.view.noMoreResultsFound();
            }
        } else {
            // Only a reported error reaches the view; a null result with no error is dropped
            // without any call.
            if (error != null) {
                owner.view.onErrorInLoadMore(error.getMessage());
            }
        }
    }
}
