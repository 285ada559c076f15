package com.norrerex.apisdk.network.response;

/**
 * Receives the result of one request on the main thread: a result and a null error, or a null
 * result and an error.
 */
public interface CompletionHandler<T> {
    void onComplete(T result, NorrerexError error);
}
