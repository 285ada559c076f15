/*
 * Methods the call-log tab's presenter and response handlers call on its screen: getters supply
 * the context and the list behind the rows, and the rest show a first or further page, errors, an
 * empty log or changed rows.
 */
package app.call.view;

import android.content.Context;

import java.util.List;

import app.calls.list.model.CallLog;

/**
 * The call-log tab as its presenter and response handlers drive it.
 */
public interface CallLogView {

    Context getContext();

    List<Object> getCallList();

    void showCallLogs(List<CallLog> callLogs);

    void showNoCallLogExistError();

    void onErrorInCallResponse(String error);

    void showLoadMoreCallLogs(List<CallLog> callLogs);

    void noMoreResultsFound();

    void onErrorInLoadMore(String error);

    void refreshCallList();

    void notifyAdapter(int position, CallLog callLog);

    void updateModelInList(CallLog callLog);

    void connectionComplete();

    void updateCallLogList();
}
