package com.norrerex.uisdk.richlink;

/**
 * Receives the result of RichLinkView.fetchMetaData on the main thread.
 */
public interface RichLinkListener {
    void onSuccess(RichLinkMeta meta);

    void onError(Exception e);
}
