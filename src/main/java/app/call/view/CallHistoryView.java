/*
 * Methods the call-history presenter calls on its screen: getters supply the context, the recent
 * call and the list behind the rows, and the rest show results, the empty state, user changes or a
 * finished connection.
 */
package app.call.view;

import android.content.Context;

import com.norrerex.apisdk.model.User;

import java.util.List;

import app.calls.list.model.CallLog;
import app.calls.list.model.LastCallInfo;

/**
 * The call-history screen as its presenter drives it.
 */
public interface CallHistoryView {

    Context getContext();

    CallLog getRecentCall();

    List<Object> getCalls();

    void showCalls(List<LastCallInfo> calls);

    void showNoCalls();

    void notifyCallsChanged();

    void updateUser(User user);

    void updateForUserBlockUnBlock(boolean userIsSender, boolean block);

    void connectionComplete();
}
