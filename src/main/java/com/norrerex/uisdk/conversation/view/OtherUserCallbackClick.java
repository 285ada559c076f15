package com.norrerex.uisdk.conversation.view;

import com.norrerex.apisdk.model.Message;
import com.norrerex.uisdk.interfaces.CallbackListener;

/**
 * Call back, on a call of the other member that the current user missed; the tap works as on
 * the current user's own missed call.
 */
public class OtherUserCallbackClick extends ThisUserCallbackClick {

    public OtherUserCallbackClick(ConversationMessageView view, CallbackListener callbackListener, Message message) {
        super(view, callbackListener, message);
    }
}
