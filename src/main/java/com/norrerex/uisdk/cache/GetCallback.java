package com.norrerex.uisdk.cache;

/**
 * Receives a cache read on the main thread. A missing key is a success with a null object; only a
 * stored value that cannot be read back is a failure.
 */
public interface GetCallback<T> {
    void onSuccess(Result<T> result);

    void onFailure(Exception exc);
}
