/*
 * Runnable that puts a user on the activity's current call log, copies the log's sender and
 * receiver block flags onto that user, then redraws the header and call status.
 */
package app.call;

import app.calls.list.model.CallLog;

import com.norrerex.apisdk.model.User;
import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistoryBlockUserTask implements Runnable {
    private final CallHistoryActivity activity;
    private final User user;

    public CallHistoryBlockUserTask(CallHistoryActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void run() {
        CallLog callLog = CallHistoryActivity.getCallLogOf(activity);
        callLog.user = user;
        // The log's block flags overwrite whatever block values the user object arrived with.
        callLog.user.setBlockedBySender(callLog.isSenderBlocked());
        callLog.user.setBlockedByReceiver(callLog.isReceiverBlocked());
        CallHistoryActivity.refreshHeader(activity);
        // refreshStatus receives the negation of canCall, so true is passed when calling is not
        // possible.
        CallHistoryActivity.refreshStatus(activity,
                !CallHistoryActivity.canCall(activity));
    }

}
