package com.norrerex.uisdk.cache;

/**
 * One cache entry as read back; the object is null when nothing is stored under the key.
 */
public class Result<T> {
    public final T cachedObject;

    public Result(T cachedObject) {
        this.cachedObject = cachedObject;
    }

    public T getCachedObject() {
        return cachedObject;
    }
}
