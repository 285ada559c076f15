/*
 * Runnable that loads the profile image URL of the current call log's user into the activity, then
 * refreshes the call status with the negation of canCall.
 */
package app.call;

import com.norrerex.callsdk.CallHistoryActivity;

public class CallHistoryProfileUpdater implements Runnable {
    private final CallHistoryActivity activity;

    public CallHistoryProfileUpdater(CallHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CallHistoryActivity.setProfileImage(activity, CallHistoryActivity.getCallLogOf(activity).user.getProfileImageUrl());
        CallHistoryActivity.refreshStatus(activity,
                !CallHistoryActivity.canCall(activity));
    }
}
