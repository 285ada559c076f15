package com.norrerex.uisdk.interfaces;

import com.norrerex.apisdk.model.Message;

/**
 * Sends a message whose sending failed once more.
 */
public interface ResendListener {
    void resend(Message message);
}
