package com.norrerex.uisdk.interfaces;

import com.norrerex.apisdk.model.Message;

/**
 * The call back button of a missed-call row: calls the other member again, with the missed
 * call's type.
 */
public interface CallbackListener {
    void onCallBack(Message message);
}
