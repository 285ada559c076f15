package com.norrerex.callsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrerex.callsdk.pip.VideoService;

import app.call.CallManager;

/**
 * The call notification's Answer, Decline and Hang up actions: Answer goes to the call window as
 * its call event, Decline and Hang up as its own buttons would.
 */
public class VoiceVideoCallActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object window = CallManager.getInstance(context.getApplicationContext()).callListUpdater;
        if (!(window instanceof VideoService) || intent.getAction() == null) {
            return;
        }
        VideoService service = (VideoService) window;
        switch (intent.getAction()) {
            case "com.socialengineaddons.messenger.action_answer_call":
                // The window's own answer path: join, then the full window even when minimised.
                CallManager.getInstance(context.getApplicationContext()).joinOngoingCall(intent.getAction());
                break;
            case "com.socialengineaddons.messenger.action_decline_call":
                service.onCallCancelClicked();
                break;
            case "com.socialengineaddons.messenger.action_hang_up_call":
                service.onCallHangupClicked();
                break;
            default:
                break;
        }
    }
}
