/*
 * Turns a call-history response into view updates for CallLogPresenter: a non-empty list
 * subscribes its callers and is shown as the call logs, while an empty or missing list shows the
 * no-call-logs error.
 */
package app.call.log;

import com.norrerex.apisdk.network.response.NorrerexError;
import com.norrerex.apisdk.network.response.CompletionHandler;

import app.calls.list.model.CallLog;
import app.calls.response.CallHistoryResponse;

import java.util.List;

public class CallLogsLoadHandler implements CompletionHandler {

    public final CallLogPresenter owner;

    public CallLogsLoadHandler(CallLogPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Object result, NorrerexError error) {
        CallHistoryResponse callHistoryResponse = (CallHistoryResponse) result;

        if (callHistoryResponse != null) {
            List<CallLog> callLogs = callHistoryResponse.getCalls();

            if (callLogs != null && callLogs.size() > 0) {
                // Callers are subscribed before the list is shown.
                owner.subscribeUsers(callLogs);
                owner.view.showCallLogs(callLogs);
            } else {
                owner.view.showNoCallLogExistError();
            }
        } else {
            // A null result without an error leaves the view unchanged.
            if (error != null) {
                owner.view.onErrorInCallResponse(error.getMessage());
            }
        }
    }
}
