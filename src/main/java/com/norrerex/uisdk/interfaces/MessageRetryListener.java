package com.norrerex.uisdk.interfaces;

import com.norrerex.apisdk.model.Message;

/**
 * A tap on the quote of a reply: finds the quoted message again in the list.
 */
public interface MessageRetryListener {
    void onQuoteClick(Message message);
}
