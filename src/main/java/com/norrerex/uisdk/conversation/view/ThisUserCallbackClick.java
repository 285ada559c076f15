/*
 * Keeps its row view, listener and message, and forwards the message unchanged to the callback
 * listener on a click. OtherUserCallbackClick reuses this behaviour as it is.
 */
package com.norrerex.uisdk.conversation.view;

import android.view.View;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.interfaces.CallbackListener;

/**
 * Call again, on a missed call the current user made.
 */
public class ThisUserCallbackClick implements View.OnClickListener {
    public final ConversationMessageView view;
    public final CallbackListener callbackListener;
    public final Message message;

    public ThisUserCallbackClick(ConversationMessageView view, CallbackListener callbackListener, Message message) {
        this.view = view;
        this.callbackListener = callbackListener;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        callbackListener.onCallBack(message);
    }
}
